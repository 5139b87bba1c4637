/*
 * Points GeckoLib at the demogorgon's geometry, texture and animation files on the client, always
 * the same three identifiers whatever entity is being drawn.
 */
package org.lorderia.strangerthings.client.model;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;

import org.lorderia.strangerthings.entity.DemogorgonEntity;

import software.bernie.geckolib.model.GeoModel;

@Environment(EnvType.CLIENT)
public class DemogorgonModel extends GeoModel<DemogorgonEntity> {

    /**
     * Paths are relative to the strangerthings namespace, so the geo file must sit under geo/ and
     * the texture under textures/entity/ in that namespace's assets.
     */
    private static final class_2960 MODEL = class_2960.method_60655("strangerthings", "geo/demogorgon.geo.json");
    private static final class_2960 TEXTURE = class_2960.method_60655("strangerthings", "textures/entity/demogorgon.png");
    private static final class_2960 ANIMATION = class_2960.method_60655("strangerthings", "animations/demogorgon.animation.json");

    @Override
    public class_2960 getModelResource(DemogorgonEntity object) {
        return MODEL;
    }

    @Override
    public class_2960 getTextureResource(DemogorgonEntity object) {
        return TEXTURE;
    }

    @Override
    public class_2960 getAnimationResource(DemogorgonEntity animatable) {
        return ANIMATION;
    }
}
