/*
 * Dresses the Vecna dead body in its victim's player skin and picks wide or slim geometry to
 * match. Each call resolves the victim's UUID, then looks the skin up through the client's player
 * list, the loaded world and finally the local player, falling back to a stock wide texture. Hits
 * go into two static maps keyed by UUID, one for the texture and one for the slim flag. These maps
 * are always filled together and shared by every instance; preloadSkin can fill them early and
 * clearCache empties both.
 */
package org.lorderia.strangerthings.client.model;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1657;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_640;
import net.minecraft.class_742;
import net.minecraft.class_8685;

import org.lorderia.strangerthings.client.render.VecnaDeadBodyRenderer;
import org.lorderia.strangerthings.entity.VecnaDeadBodyEntity;

import software.bernie.geckolib.model.GeoModel;

@Environment(EnvType.CLIENT)
public class VecnaDeadBodyModel extends GeoModel<VecnaDeadBodyEntity> {

    private static final class_2960 MODEL_WIDE = class_2960.method_60655("strangerthings", "geo/deadbody.geo.json");
    private static final class_2960 MODEL_SLIM = class_2960.method_60655("strangerthings", "geo/deadbody_slim.geo.json");

    private static final class_2960 ANIMATION = class_2960.method_60655("strangerthings", "animations/deadbody.animation.json");

    private static final class_2960 DEFAULT_TEXTURE = class_2960.method_60656("textures/entity/player/wide/steve.png");

    /**
     * Static, so entries outlive any one entity or model instance until clearCache runs; only
     * successful lookups are stored, so an unresolved skin is retried on every call.
     */
    private static final Map<UUID, class_2960> textureCache = new ConcurrentHashMap<>();
    private static final Map<UUID, Boolean> slimSkinCache = new ConcurrentHashMap<>();

    @Override
    public class_2960 getModelResource(VecnaDeadBodyEntity entity) {
        UUID victimUUID = resolveVictimUUID(entity);

        // Slim geometry needs a cached true flag; a null UUID, or one whose skin hasn't been
        // resolved yet, gets the wide model, for example on a frame where the model is asked for
        // before the texture lookup has filled the cache.
        if (victimUUID != null) {
            Boolean isSlim = slimSkinCache.get(victimUUID);
            if (isSlim != null && isSlim) {
                return MODEL_SLIM;
            }
        }

        return MODEL_WIDE;
    }

    @Override
    public class_2960 getTextureResource(VecnaDeadBodyEntity entity) {
        UUID victimUUID = resolveVictimUUID(entity);

        // A null from the skin lookup means none of the three sources had a texture, so the
        // default wide texture is used.
        if (victimUUID != null) {
            class_2960 texture = getSkinTextureForPlayer(victimUUID);
            if (texture != null) {
                return texture;
            }
        }

        return DEFAULT_TEXTURE;
    }

    @Override
    public class_2960 getAnimationResource(VecnaDeadBodyEntity entity) {
        return ANIMATION;
    }

    @Override
    public class_1921 getRenderType(VecnaDeadBodyEntity animatable, class_2960 texture) {
        return class_1921.method_23580(texture);
    }

    private class_2960 getSkinTextureForPlayer(UUID playerUUID) {
        if (playerUUID == null) {
            return null;
        }

        // A cached texture returns at once without touching the client; the slim flag was stored
        // alongside it.
        class_2960 cached = textureCache.get(playerUUID);
        if (cached != null) {
            return cached;
        }

        class_310 client = class_310.method_1551();
        if (client.method_1562() != null) {
            class_640 playerEntry = client.method_1562().method_2871(playerUUID);
            if (playerEntry != null) {
                class_8685 skinTextures = playerEntry.method_52810();
                if (skinTextures != null && skinTextures.comp_1626() != null) {
                    class_2960 skinTexture = skinTextures.comp_1626();
                    textureCache.put(playerUUID, skinTexture);

                    // The slim flag comes from comparing the skin's model type with one enum
                    // constant; any other model type counts as wide.
                    boolean isSlim = skinTextures.comp_1629() == class_8685.class_7920.field_41122;
                    slimSkinCache.put(playerUUID, isSlim);

                    return skinTexture;
                }
            }
        }

        // Second source: a player entity in the loaded world, used when the player list has no
        // entry or no texture for this UUID.
        if (client.field_1687 != null) {
            class_1657 player = client.field_1687.method_18470(playerUUID);
            if (player instanceof class_742 clientPlayer) {
                class_8685 skinTextures = clientPlayer.method_52814();
                if (skinTextures != null && skinTextures.comp_1626() != null) {
                    class_2960 skinTexture = skinTextures.comp_1626();
                    textureCache.put(playerUUID, skinTexture);

                    boolean isSlim = skinTextures.comp_1629() == class_8685.class_7920.field_41122;
                    slimSkinCache.put(playerUUID, isSlim);

                    return skinTexture;
                }
            }
        }

        // Last resort, reached only when the UUID is the local player's own.
        if (client.field_1724 != null && playerUUID.equals(client.field_1724.method_5667())) {
            class_8685 skinTextures = client.field_1724.method_52814();
            if (skinTextures != null && skinTextures.comp_1626() != null) {
                class_2960 skinTexture = skinTextures.comp_1626();
                textureCache.put(playerUUID, skinTexture);

                boolean isSlim = skinTextures.comp_1629() == class_8685.class_7920.field_41122;
                slimSkinCache.put(playerUUID, isSlim);

                return skinTexture;
            }
        }

        return null;
    }
    /**
     * Picks the victim in priority order: the UUID the renderer currently holds, then the entity's
     * stored victim, then the local player for a body whose isVisionFloat is true and that has
     * neither; null if all fail.
     */
    private UUID resolveVictimUUID(VecnaDeadBodyEntity entity) {
        UUID victimUUID = VecnaDeadBodyRenderer.getCurrentVictimUUID();

        if (victimUUID == null && entity != null) {
            victimUUID = entity.getVictimUUID().orElse(null);
        }

        if (victimUUID == null && entity != null && entity.isVisionFloat()) {
            class_310 client = class_310.method_1551();
            if (client.field_1724 != null) {
                victimUUID = client.field_1724.method_5667();
            }
        }

        return victimUUID;
    }

    /**
     * Fills the caches ahead of rendering and skips UUIDs already cached; unlike the render-time
     * lookup it tries only the player list and the world, never the local-player branch, and
     * returns nothing.
     */
    public static void preloadSkin(UUID playerUUID) {
        if (playerUUID == null || textureCache.containsKey(playerUUID)) {
            return;
        }

        class_310 client = class_310.method_1551();
        if (client.method_1562() != null) {
            class_640 playerEntry = client.method_1562().method_2871(playerUUID);
            if (playerEntry != null) {
                class_8685 skinTextures = playerEntry.method_52810();
                if (skinTextures != null && skinTextures.comp_1626() != null) {
                    textureCache.put(playerUUID, skinTextures.comp_1626());

                    boolean isSlim = skinTextures.comp_1629() == class_8685.class_7920.field_41122;
                    slimSkinCache.put(playerUUID, isSlim);
                    return;
                }
            }
        }

        if (client.field_1687 != null) {
            class_1657 player = client.field_1687.method_18470(playerUUID);
            if (player instanceof class_742 clientPlayer) {
                class_8685 skinTextures = clientPlayer.method_52814();
                if (skinTextures != null && skinTextures.comp_1626() != null) {
                    textureCache.put(playerUUID, skinTextures.comp_1626());

                    boolean isSlim = skinTextures.comp_1629() == class_8685.class_7920.field_41122;
                    slimSkinCache.put(playerUUID, isSlim);
                }
            }
        }
    }

    public static void clearCache() {
        // Both maps are cleared together so the texture and slim entries stay paired.
        textureCache.clear();
        slimSkinCache.clear();
    }
}
