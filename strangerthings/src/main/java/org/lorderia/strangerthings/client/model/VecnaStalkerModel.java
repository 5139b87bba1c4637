/*
 * Resolves the client-side assets for the Vecna stalker, returning the same geometry, texture and
 * animation identifiers for every entity.
 */
package org.lorderia.strangerthings.client.model;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;

import org.lorderia.strangerthings.entity.VecnaStalkerEntity;

import software.bernie.geckolib.model.GeoModel;

/**
 * GeckoLib model for Vecna Stalker entity.
 */
@Environment(EnvType.CLIENT)
public class VecnaStalkerModel extends GeoModel<VecnaStalkerEntity> {

    /**
     * Namespace shared by all three identifiers below; changing it moves every lookup to another
     * asset namespace at once.
     */
    private static final String MOD_ID = "strangerthings";

    private static final class_2960 MODEL = class_2960.method_60655(MOD_ID, "geo/vecna.geo.json");
    private static final class_2960 TEXTURE = class_2960.method_60655(MOD_ID, "textures/entity/vecna.png");
    private static final class_2960 ANIMATION = class_2960.method_60655(MOD_ID, "animations/vecna.animation.json");

    /**
     * The argument is never read; each call returns the same constant built at class load.
     */
    @Override
    public class_2960 getModelResource(VecnaStalkerEntity animatable) {
        return MODEL;
    }

    @Override
    public class_2960 getTextureResource(VecnaStalkerEntity animatable) {
        return TEXTURE;
    }

    @Override
    public class_2960 getAnimationResource(VecnaStalkerEntity animatable) {
        return ANIMATION;
    }
}
