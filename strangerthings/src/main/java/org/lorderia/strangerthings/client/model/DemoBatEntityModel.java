/*
 * Supplies GeckoLib with the geometry, texture and animation files for the demo bat on the client.
 * Each lookup returns one fixed identifier in the strangerthings namespace.
 */
package org.lorderia.strangerthings.client.model;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;

import org.lorderia.strangerthings.entity.DemoBatEntity;

import software.bernie.geckolib.model.GeoModel;

@Environment(EnvType.CLIENT)
public class DemoBatEntityModel extends GeoModel<DemoBatEntity> {

    /**
     * Built once when the class loads and shared by every instance; the getters ignore the entity
     * passed in, so all bats render with the same files.
     */
    private static final class_2960 MODEL = class_2960.method_60655("strangerthings", "geo/demobat.geo.json");
    private static final class_2960 TEXTURE = class_2960.method_60655("strangerthings", "textures/entity/demo_bat.png");
    private static final class_2960 ANIMATION = class_2960.method_60655("strangerthings", "animations/demobat.animation.json");

    @Override
    public class_2960 getModelResource(DemoBatEntity object) {
        return MODEL;
    }

    @Override
    public class_2960 getTextureResource(DemoBatEntity object) {
        return TEXTURE;
    }

    @Override
    public class_2960 getAnimationResource(DemoBatEntity animatable) {
        return ANIMATION;
    }
}
