/*
 * Tells GeckoLib which geometry, texture and animation files in the strangerthings namespace draw
 * a MeatFlayerEntity; the Environment annotation keeps it client-only.
 */
package org.lorderia.strangerthings.entity.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;

import org.lorderia.strangerthings.entity.MeatFlayerEntity;

import software.bernie.geckolib.model.GeoModel;

@Environment(EnvType.CLIENT)
public class MeatFlayerModel extends GeoModel<MeatFlayerEntity> {

    @Override
    public class_2960 getModelResource(MeatFlayerEntity animatable) {
        return class_2960.method_60655("strangerthings", "geo/meatflayer.geo.json");
    }

    @Override
    public class_2960 getTextureResource(MeatFlayerEntity entity) {
        // The same texture is returned whatever the entity's state, so every MeatFlayer looks
        // alike.
        return class_2960.method_60655("strangerthings", "textures/entity/meaty_texture8.png");
    }

    @Override
    public class_2960 getAnimationResource(MeatFlayerEntity entity) {
        return class_2960.method_60655("strangerthings", "animations/meatflayer.animation.json");
    }
}
