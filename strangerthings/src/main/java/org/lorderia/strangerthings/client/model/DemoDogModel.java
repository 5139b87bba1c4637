/*
 * Maps every demodog to one fixed set of client-side assets, a geometry file, a texture and an
 * animation file, each under the strangerthings namespace.
 */
package org.lorderia.strangerthings.client.model;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;

import org.lorderia.strangerthings.entity.DemoDogEntity;

import software.bernie.geckolib.model.GeoModel;

/**
 * GeckoLib model for the Demodogs.
 */
@Environment(EnvType.CLIENT)
public class DemoDogModel extends GeoModel<DemoDogEntity> {

    /**
     * These constants are resolved once; the three getters return them unchanged and never read
     * their argument, so no demodog can look different from another through this model.
     */
    private static final class_2960 MODEL = class_2960.method_60655("strangerthings", "geo/demodog.geo.json");
    private static final class_2960 TEXTURE = class_2960.method_60655("strangerthings", "textures/entity/demodog.png");
    private static final class_2960 ANIMATION = class_2960.method_60655("strangerthings", "animations/demodog.animation.json");

    @Override
    public class_2960 getModelResource(DemoDogEntity animatable) {
        return MODEL;
    }

    @Override
    public class_2960 getTextureResource(DemoDogEntity animatable) {
        return TEXTURE;
    }

    @Override
    public class_2960 getAnimationResource(DemoDogEntity animatable) {
        return ANIMATION;
    }
}
