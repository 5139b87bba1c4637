/*
 * Sets up the mod's client side once at startup: dimension effects, cutout layers, block and item
 * tints, entity renderers, packet receivers, render hooks and two tick listeners. Most feature
 * logic sits in the handlers it calls, but this class holds the per-tick input logic for
 * telekinesis, rift charging and possession, which turns key state into packets at each
 * START_CLIENT_TICK. That logic shares state with TelekinesisClientState, which the mode packet
 * fills and join and disconnect clear. It also shares the static riftChargeBlock, which holds the
 * block being charged from the first held use tick until release. findTelekinesisTarget picks the
 * entity named in a grab request.
 */
package org.lorderia.strangerthings.client;

import java.util.Comparator;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.blockrenderlayer.v1.BlockRenderLayerMap;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.ColorProviderRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.DimensionRenderingRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.minecraft.class_1163;
import net.minecraft.class_1309;
import net.minecraft.class_1921;
import net.minecraft.class_1933;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_322;
import net.minecraft.class_3965;
import net.minecraft.class_5294;

import org.lorderia.strangerthings.StrangerThingsMod;
import org.lorderia.strangerthings.client.network.CinematicSyncClientHandler;
import org.lorderia.strangerthings.client.network.CorpseDemoClientHandler;
import org.lorderia.strangerthings.client.network.MindFlayerSummonClientHandler;
import org.lorderia.strangerthings.client.network.MindFlayerVideoClientHandler;
import org.lorderia.strangerthings.client.network.RiftAnimationClientHandler;
import org.lorderia.strangerthings.client.network.TelekinesisClientHandler;
import org.lorderia.strangerthings.client.network.UpsideDownScanClientHandler;
import org.lorderia.strangerthings.client.network.VecnaBuildupSoundClientHandler;
import org.lorderia.strangerthings.client.network.VecnaCurseClientHandler;
import org.lorderia.strangerthings.client.network.VecnaKillClientHandler;
import org.lorderia.strangerthings.client.network.VecnaParticleClientHandler;
import org.lorderia.strangerthings.client.network.VisualDisguiseClientHandler;
import org.lorderia.strangerthings.client.network.VoidFadeClientHandler;
import org.lorderia.strangerthings.client.network.WillsPossessionClientHandler;
import org.lorderia.strangerthings.client.render.AbyssDimensionEffects;
import org.lorderia.strangerthings.client.render.CorpseDemoRenderer;
import org.lorderia.strangerthings.client.render.DemoBatRenderer;
import org.lorderia.strangerthings.client.render.DemoDogRenderer;
import org.lorderia.strangerthings.client.render.DemogorgonRenderer;
import org.lorderia.strangerthings.client.render.FallbackRiftPortalRenderer;
import org.lorderia.strangerthings.client.render.HivemindNumberRenderer;
import org.lorderia.strangerthings.client.render.MindFlayerAtmosphereRenderer;
import org.lorderia.strangerthings.client.render.MindFlayerVideoRenderer;
import org.lorderia.strangerthings.client.render.SyncProgressRenderer;
import org.lorderia.strangerthings.client.render.TelekinesisRenderer;
import org.lorderia.strangerthings.client.render.UpsideDownDimensionEffects;
import org.lorderia.strangerthings.client.render.UpsideDownScanRenderer;
import org.lorderia.strangerthings.client.render.VecnaDeadBodyRenderer;
import org.lorderia.strangerthings.client.render.VecnaStalkerRenderer;
import org.lorderia.strangerthings.client.screen.UpsideDownSyncScreen;
import org.lorderia.strangerthings.compat.ImmersivePortalsCompat;
import org.lorderia.strangerthings.entity.DemoDogEntity;
import org.lorderia.strangerthings.entity.DemogorgonEntity;
import org.lorderia.strangerthings.entity.MeatMonsterEntity;
import org.lorderia.strangerthings.entity.client.MeatFlayerRenderer;
import org.lorderia.strangerthings.entity.client.MeatMonsterRenderer;
import org.lorderia.strangerthings.init.ModBlocks;
import org.lorderia.strangerthings.init.ModEntities;
import org.lorderia.strangerthings.init.ModItems;
import org.lorderia.strangerthings.network.MonsterNumberSyncPayload;
import org.lorderia.strangerthings.network.RiftChargePayload;
import org.lorderia.strangerthings.network.SyncProgressPayload;
import org.lorderia.strangerthings.network.SyncPromptPayload;
import org.lorderia.strangerthings.network.TelekinesisActivatePayload;
import org.lorderia.strangerthings.network.TelekinesisInputPayload;
import org.lorderia.strangerthings.network.TelekinesisModePayload;
import org.lorderia.strangerthings.network.WillsActionPayload;
import org.lorderia.strangerthings.world.dimension.AbyssDimension;
import org.lorderia.strangerthings.world.dimension.UpsideDownDimension;

/**
 * Fabric client mod entry point.
 */
@Environment(EnvType.CLIENT)
public class StrangerthingsClient implements ClientModInitializer {

    // Track which block Wills is charging a rift on (client side)
    private static class_2338 riftChargeBlock = null;

    /**
     * Runs once at client start. END_CLIENT_TICK listeners below run in the order written inside
     * their lambda. The START_CLIENT_TICK input listener is registered separately, so input is
     * read at the start of a tick, before that tick's end-of-tick updates.
     */
    @Override
    public void onInitializeClient() {
        // Register Upside Down dimension effects.
        class_2960 udEffectsId = UpsideDownDimension.UPSIDE_DOWN_LEVEL_KEY.method_29177();
        // The effects object is registered under the identifier that method_29177 takes from the
        // level key, and the log line reports that same id.
        class_5294 udEffects = new UpsideDownDimensionEffects();
        DimensionRenderingRegistry.registerDimensionEffects(udEffectsId, udEffects);
        // An empty cloud renderer replaces the default clouds, so nothing is drawn for clouds in
        // this dimension; the Abyss gets the same treatment below.
        DimensionRenderingRegistry.registerCloudRenderer(UpsideDownDimension.UPSIDE_DOWN_LEVEL_KEY, (context) -> {});
        StrangerThingsMod.LOGGER.info("Registered Upside Down dimension effects {}", udEffectsId);

        // Register Abyss dimension effects.
        class_2960 abyssEffectsId = AbyssDimension.ABYSS_LEVEL_KEY.method_29177();
        class_5294 abyssEffects = new AbyssDimensionEffects();
        DimensionRenderingRegistry.registerDimensionEffects(abyssEffectsId, abyssEffects);
        DimensionRenderingRegistry.registerCloudRenderer(AbyssDimension.ABYSS_LEVEL_KEY, (context) -> {});
        StrangerThingsMod.LOGGER.info("Registered Abyss dimension effects {}", abyssEffectsId);

        // Register cutout render layers for the unlit torches and lanterns.
        BlockRenderLayerMap.INSTANCE.putBlock(ModBlocks.UNLIT_TORCH, class_1921.method_23581());
        BlockRenderLayerMap.INSTANCE.putBlock(ModBlocks.UNLIT_WALL_TORCH, class_1921.method_23581());
        BlockRenderLayerMap.INSTANCE.putBlock(ModBlocks.UNLIT_LANTERN, class_1921.method_23581());
        BlockRenderLayerMap.INSTANCE.putBlock(ModBlocks.UNLIT_SOUL_LANTERN, class_1921.method_23581());

        // Register item colors for spawn eggs
        ColorProviderRegistry.ITEM.register((stack, layer) -> -1,
            ModItems.DEMOGORGON_SPAWN_EGG,
            ModItems.DEMODOG_SPAWN_EGG,
            ModItems.DEMO_BAT_SPAWN_EGG
        );

        // Register entity renderers
        EntityRendererRegistry.register(
            ModEntities.DEMO_BAT,
            DemoBatRenderer::new
        );

        EntityRendererRegistry.register(
            ModEntities.DEMOGORGON,
            DemogorgonRenderer::new
        );

        EntityRendererRegistry.register(
            ModEntities.DEMODOG,
            DemoDogRenderer::new
        );

        EntityRendererRegistry.register(
            ModEntities.VECNA_DEAD_BODY,
            VecnaDeadBodyRenderer::new
        );

        EntityRendererRegistry.register(
            ModEntities.VECNA_STALKER,
            VecnaStalkerRenderer::new
        );

        EntityRendererRegistry.register(
            ModEntities.MEAT_MONSTER,
            MeatMonsterRenderer::new
        );

        EntityRendererRegistry.register(
            ModEntities.MEATFLAYER,
            MeatFlayerRenderer::new
        );

        // Register fallback rift entity renderer.
        EntityRendererRegistry.register(
            ModEntities.FALLBACK_RIFT,
            FallbackRiftPortalRenderer::new
        );

        // Register Vecna curse client packet handling
        VecnaKillClientHandler.register();
        VecnaCurseClientHandler.register();

        // Register Vecna particle effects particle handling
        VecnaParticleClientHandler.register();

        // Register Mind Flayer summoning sequence handler
        MindFlayerSummonClientHandler.register();

        // Register Vecna buildup sound handler
        VecnaBuildupSoundClientHandler.register();

        // Register Mind Flayer video playback handler
        MindFlayerVideoClientHandler.register();

        // Register corpse demo flashback handler
        CorpseDemoClientHandler.register();

        // Register cinematic sync handler
        CinematicSyncClientHandler.register();
        // Register upside down scan handler
        UpsideDownScanClientHandler.register();
        // Register visual disguise handler
        VisualDisguiseClientHandler.register();
        // Register telekinesis handler
        TelekinesisClientHandler.register();
        // Register rift open animation handler
        RiftAnimationClientHandler.register();
        // Register music escape handler
        org.lorderia.strangerthings.client.MusicEscapeClientHandler.registerClient();
        // Register lair boulder handler
        org.lorderia.strangerthings.client.LairBoulderClientHandler.registerClient();
        // Register walkman handler
        org.lorderia.strangerthings.client.WalkmanClientHandler.registerClient();
        // Register rift portal particle handler
        org.lorderia.strangerthings.client.RiftPortalParticleHandler.register();

        // Initialize rift portal stack client animation manager
        RiftClientAnimationManager.register();

        // Initialize fallback rift stack client animation manager.
        FallbackRiftClientAnimationManager.register();

        // Immersive Portals compatibility
        if (ImmersivePortalsCompat.isLoaded()) {
            // Registered only when Immersive Portals is present, so the controller is never
            // touched without that mod.
            AbyssStackPortalRenderController.register();
        }

        // Register void fade screen effect handler (client side)
        VoidFadeClientHandler.register();
        // VoidFadeRenderer is also ticked from the END_CLIENT_TICK listener below.
        VoidFadeRenderer.register();
        // Register sync progress HUD renderer
        SyncProgressRenderer.register();

        // Register client networking receivers for prompt/progress
        ClientPlayNetworking.registerGlobalReceiver(SyncPromptPayload.ID, (payload, context) -> context.client().execute(() -> context
            .client()
            .method_1507(new UpsideDownSyncScreen())));

        // The update is deferred through client().execute so it runs as a task on the client
        // thread, and the four payload fields are passed to SyncProgressRenderer unchanged.
        ClientPlayNetworking.registerGlobalReceiver(SyncProgressPayload.ID, (payload, context) -> context.client().execute(() -> {
            SyncProgressRenderer.updateProgress(payload.chunksProcessed(), payload.chunksTotal(), payload.blocksChanged(), payload.finished());
        }));

        // Register Wills possession render-hand hider
        PossessionRenderHandler.register();

        // Register keybindings (Wills possession, etc.)
        ModKeybinds.register();

        // Reset client-side state on join/disconnect
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            // Join and disconnect both wipe telekinesis state and reset the render guard, so
            // enabled ids and grab flags from one server do not carry into the next. Only join
            // triggers the version check.
            TelekinesisClientState.clear();
            ClientRenderSafetyGuard.reset();
            VersionCheckHandler.onJoinServer();
        });
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            TelekinesisClientState.clear();
            ClientRenderSafetyGuard.reset();
        });

        // Telekinesis mode sync
        ClientPlayNetworking.registerGlobalReceiver(TelekinesisModePayload.ID, (payload, context) ->
            context.client().execute(() ->
                TelekinesisClientState.setModeEnabled(payload.playerId(), payload.enabled())
            )
        );

        // Register hivemind number sync
        ClientPlayNetworking.registerGlobalReceiver(MonsterNumberSyncPayload.ID, (payload, context) ->
            context.client().execute(() -> HivemindNumberRenderer.setEnabled(payload.enabled()))
        );

        // Register Mind Flayer video render event
        MindFlayerVideoRenderer.registerRenderEvent();
        // Register corpse demo flashback render event
        CorpseDemoRenderer.registerRenderEvent();
        // Register upside down scan render event
        UpsideDownScanRenderer.registerRenderEvent();

        // Client tick handlers
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Runs at the end of every client tick in this listed order, with the render safety
            // guard first.
            ClientRenderSafetyGuard.tick(client);
            VecnaCurseEffects.tick();
            MindFlayerAtmosphereRenderer.tick();
            MindFlayerVideoRenderer.tick();
            CorpseDemoRenderer.tick();
            UpsideDownScanRenderer.tick();
            org.lorderia.strangerthings.client.render.TelekinesisRenderer.tick();
            org.lorderia.strangerthings.client.MusicEscapeClientHandler.tick();
            org.lorderia.strangerthings.client.WalkmanClientHandler.tick();
            VoidFadeRenderer.tick();
            org.lorderia.strangerthings.client.render.FlamethrowerParticleHelper.tick();
        });

        // Register leaf and grass tinting
        registerUpsideDownLeafTinting();

        // Client tick for possession input and telekinesis
        ClientTickEvents.START_CLIENT_TICK.register(client -> {
            // Nothing below runs while field_1724 is null, so no key clicks are consumed before a
            // player exists.
            if (client.field_1724 == null) return;

            // This check sits outside the mode block, so the toggle key sends input code 2 even
            // when telekinesis mode is off.
            if (ModKeybinds.TOGGLE_TELEKINESIS.method_1436()) {
                ClientPlayNetworking.send(new TelekinesisInputPayload(2));
            }

            // The grab, charge and release block runs only while the player's own id is in the set
            // filled by TelekinesisModePayload.
            if (TelekinesisClientState.isModeEnabled(client.field_1724.method_5628())) {
                boolean isCasting = TelekinesisRenderer.isCasting(client.field_1724.method_5628());
                // method_1434 reads whether use is held right now rather than consuming a click,
                // so the branches below fire on every tick the key stays down or up.
                boolean useKeyPressed = client.field_1690.field_1904.method_1434();

                // Releasing use clears both gates before canGrab is computed, so a release
                // followed by a press on the next tick already allows a new grab.
                if (!useKeyPressed) {
                    TelekinesisClientState.setRequireReleaseBeforeGrab(false);
                    TelekinesisClientState.setActivationRequestPending(false);
                }

                // Example: after a grab request is sent, activationRequestPending is true, so
                // holding use on later ticks sends nothing more until the key is released.
                boolean canGrab = !TelekinesisClientState.requiresReleaseBeforeGrab()
                    && !TelekinesisClientState.isActivationRequestPending();

                // Three cases follow. If use is held and a grab is allowed, a rift charge is
                // started or continued, or a grab is requested. If use is released and not
                // casting, any charge is finished. If use is released while casting, code 3 is
                // sent.
                if (useKeyPressed && !isCasting && canGrab) {
                    // Use key pressed and not already casting, and not blocked by drop cooldown
                    if (riftChargeBlock != null) {
                        // Already aiming at a block — continue charging rift
                        class_239 hitResult = client.field_1724.method_5745(20.0, 1.0f, false);
                        // While charging, the stored block is always resent and only the side
                        // follows the current aim. -1 means the ray of reach 20 hits no block this
                        // tick.
                        int sideId = -1;
                        // Only a hit whose type equals field_1332 counts; any other result leaves
                        // sideId at -1.
                        if (hitResult instanceof class_3965 blockHit && hitResult.method_17783() == class_239.class_240.field_1332) {
                            sideId = blockHit.method_17780().ordinal();
                        }
                        ClientPlayNetworking.send(new RiftChargePayload(riftChargeBlock, false, sideId));
                    } else {
                        // Entities are tried before blocks, and the cone search has no
                        // line-of-sight test, so an entity in the cone takes priority over the
                        // block being looked at.
                        class_1309 target = findTelekinesisTarget(client, 15.0);
                        if (target != null) {
                            // Aiming at an entity -> telekinesis grab
                            ClientPlayNetworking.send(new TelekinesisActivatePayload(target.method_5628()));
                            // Marks the request as in flight so later held ticks do not resend it.
                            TelekinesisClientState.setActivationRequestPending(true);
                        } else {
                            // Not aiming at an entity -> check if aiming at a block for rift charging
                            class_239 hitResult = client.field_1724.method_5745(20.0, 1.0f, false);
                            if (hitResult instanceof class_3965 blockHit && hitResult.method_17783() == class_239.class_240.field_1332) {
                                class_2338 blockPos = blockHit.method_17777();
                                int sideId = blockHit.method_17780().ordinal();
                                // Storing the block sends later held ticks to the continue branch
                                // above until use is released.
                                riftChargeBlock = blockPos;
                                ClientPlayNetworking.send(new RiftChargePayload(blockPos, false, sideId));
                            }
                        }
                    }
                } else if (!useKeyPressed && !isCasting) {
                    if (riftChargeBlock != null) {
                        // On release, the same block is sent with true and no side, then the
                        // stored block is cleared so the next press starts a fresh target search.
                        ClientPlayNetworking.send(new RiftChargePayload(riftChargeBlock, true));
                        riftChargeBlock = null;
                    }
                } else if (!useKeyPressed && isCasting) {
                    // This is sent on every tick that use is up while still casting, not only
                    // once.
                    ClientPlayNetworking.send(new TelekinesisInputPayload(3));
                }

                // method_1436 consumes one queued click per call, so each press of field_1886
                // yields one code-0 packet on one tick.
                if (isCasting && client.field_1690.field_1886.method_1436()) {
                    ClientPlayNetworking.send(new TelekinesisInputPayload(0));
                }

                // Sending code 1 also sets requireReleaseBeforeGrab, so use must be released
                // before another grab; the release branch above clears the flag.
                if (isCasting && client.field_1690.field_1871.method_1436()) {
                    ClientPlayNetworking.send(new TelekinesisInputPayload(1));
                    TelekinesisClientState.setRequireReleaseBeforeGrab(true);
                }
            }

            // Possession key suppression (runs outside the telekinesis block)
            if (PossessionClientState.isPossessing()) {
                // While possessing, field_1832 is forced off with method_23481(false) every tick
                // and its queued clicks are drained, so neither holding nor tapping it acts.
                client.field_1690.field_1832.method_23481(false);
                // Consume pending clicks of this key so they don't trigger its action
                while (client.field_1690.field_1832.method_1436()) {}
                // Lock inventory and hotbar selection so the player can't switch items
                PossessionClientState.lockInventorySelection();
            }

            // One key toggles possession: it sends 0 when not possessing and 2 when possessing,
            // judged from the client state at this moment.
            if (ModKeybinds.POSSESS.method_1436()) {
                int action = PossessionClientState.isPossessing() ? 2 : 0;
                ClientPlayNetworking.send(new WillsActionPayload(action));
            }

            // field_1871 and field_1886 are also read with method_1436 in the telekinesis block,
            // which runs first. If casting and possessing coincide, that block consumes the click
            // and this check misses it.
            if (PossessionClientState.isPossessing() && client.field_1690.field_1871.method_1436()) {
                ClientPlayNetworking.send(new WillsActionPayload(1));
            }

            if (PossessionClientState.isPossessing() && client.field_1690.field_1886.method_1436()) {
                // Trigger attack overlay animation on the possessed mob
                class_1309 possessed = PossessionClientState.getPossessedEntity();
                // The animation starts locally at once, ahead of the packet. Only these three
                // entity types have it; any other possessed entity just gets the code-3 packet.
                if (possessed instanceof DemogorgonEntity demogorgon) {
                    demogorgon.startPossessedAttackAnimation();
                } else if (possessed instanceof DemoDogEntity demodog) {
                    demodog.startPossessedAttackAnimation();
                } else if (possessed instanceof MeatMonsterEntity meatMonster) {
                    meatMonster.startPossessedAttackAnimation();
                }
                ClientPlayNetworking.send(new WillsActionPayload(3));
            }
        });

        // Register Wills possession client handler
        WillsPossessionClientHandler.register();
    }

    /**
     * Uses a default range of 30; the tick handler calls the two-argument form with 15.
     */
    private static class_1309 findTelekinesisTarget(class_310 client) {
        return findTelekinesisTarget(client, 30.0);
    }

    private static class_1309 findTelekinesisTarget(class_310 client, double maxRange) {
        // Returns null without a player or world, and the caller treats that as no entity being
        // aimed at.
        if (client.field_1724 == null || client.field_1687 == null) return null;

        double targetingCone = 0.5;
        class_243 eyePos = client.field_1724.method_33571();
        class_243 lookVec = client.field_1724.method_5828(1.0f).method_1029();

        // The query box is a cube with sides of 2 × maxRange around the eyes, not a sphere. A
        // corner entity can therefore be up to about 1.73 × maxRange away, roughly 26 for a range
        // of 15.
        class_238 searchBox = new class_238(
            eyePos.field_1352 - maxRange,
            eyePos.field_1351 - maxRange,
            eyePos.field_1350 - maxRange,
            eyePos.field_1352 + maxRange,
            eyePos.field_1351 + maxRange,
            eyePos.field_1350 + maxRange
        );

        // Keeps entities other than the player itself that pass method_5805 and fail method_7325.
        List<class_1309> entities = client.field_1687.method_8390(
            class_1309.class,
            searchBox,
            entity -> entity != client.field_1724 && entity.method_5805() && !entity.method_7325()
        );

        // Pick the closest entity inside the view cone, favouring ones nearer the crosshair
        return entities.stream()
            .filter(entity -> {
                // The cone test aims at a point raised by half of method_17682 above the entity's
                // position, but the ranking below uses the unraised position.
                class_243 toEntity = entity.method_19538().method_1031(0.0, entity.method_17682() / 2.0f, 0.0)
                    .method_1020(eyePos)
                    .method_1029();

                double dot = lookVec.method_1026(toEntity);
                // For unit vectors, a dot above 0.5 means the entity lies within 60 degrees of the
                // look direction.
                return dot > targetingCone;
            })
            .min(Comparator.comparingDouble(entity -> {
                class_243 toEntity = entity.method_19538().method_1020(eyePos);
                double distance = toEntity.method_1033();
                class_243 toEntityNorm = toEntity.method_1029();
                double dot = lookVec.method_1026(toEntityNorm);
                // Score is distance × (2 − dot), so the multiplier runs from 1 dead ahead to 1.5
                // at the cone edge. Example: 10 blocks at dot 1.0 scores 10, and 6 blocks at dot
                // 0.6 scores 8.4, so the nearer, off-center entity wins.
                return distance * (2.0 - dot);
            }))
            .orElse(null);
    }

    /**
     * Registers foliage tinting for the leaf blocks and grass tinting for the grass blocks,
     * using the biome colors where a world position is available and default colors otherwise.
     */
    private void registerUpsideDownLeafTinting() {
        // Leaf blocks that use the biome foliage color.
        class_2248[] leaves = {
            class_2246.field_10503,
            class_2246.field_10539,
            class_2246.field_9988,
            class_2246.field_10335,
            class_2246.field_10098,
            class_2246.field_10035,
            class_2246.field_37551,
            class_2246.field_28673,
            class_2246.field_28674,
            class_2246.field_10597
        };

        // One provider serves all ten leaf blocks. It takes the foliage color from
        // class_1163.method_4966 when both world and position are present, and otherwise returns a
        // fixed fallback color.
        var provider = (class_322) (state, world, pos, tintIndex) -> {
            if (world != null && pos != null) {
                int biomeColor = class_1163.method_4966(world, pos);
                return biomeColor;
            }
            return 0x48B518;
        };
        ColorProviderRegistry.BLOCK.register(provider, leaves);

        // Grass blocks: register grass color so any biome grass is affected.
        class_2248[] grass = {
            class_2246.field_10219,
            class_2246.field_10479,
            class_2246.field_10214,
            class_2246.field_10112,
            class_2246.field_10313
        };

        // Same pattern for the grass array with method_4962, falling back to
        // class_1933.method_8377(0.5, 1.0). state and tintIndex are ignored, so every tinted layer
        // of these blocks gets the same color.
        var grassProvider = (class_322) (state, world, pos, tintIndex) -> {
            if (world != null && pos != null) {
                int biomeColor = class_1163.method_4962(world, pos);
                return biomeColor;
            }
            return class_1933.method_8377(0.5, 1.0);
        };
        ColorProviderRegistry.BLOCK.register(grassProvider, grass);
    }
}
