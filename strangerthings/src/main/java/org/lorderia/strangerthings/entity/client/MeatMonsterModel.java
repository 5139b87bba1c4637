/*
 * Points GeckoLib at the geometry, texture and animation files in the strangerthings namespace
 * used to draw every MeatMonsterEntity; the annotation keeps it on the client.
 */
package org.lorderia.strangerthings.entity.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;

import org.lorderia.strangerthings.entity.MeatMonsterEntity;

import software.bernie.geckolib.model.GeoModel;

@Environment(EnvType.CLIENT)
public class MeatMonsterModel extends GeoModel<MeatMonsterEntity> {
    @Override
    public class_2960 getModelResource(MeatMonsterEntity animatable) {
        return class_2960.method_60655("strangerthings", "geo/meat_monster.geo.json");
    }

    @Override
    public class_2960 getTextureResource(MeatMonsterEntity animatable) {
        // One fixed texture is returned regardless of the entity passed in.
        return class_2960.method_60655("strangerthings", "textures/entity/meat_monster.png");
    }

    @Override
    public class_2960 getAnimationResource(MeatMonsterEntity animatable) {
        return class_2960.method_60655("strangerthings", "animations/meat_monster.animation.json");
    }
}
