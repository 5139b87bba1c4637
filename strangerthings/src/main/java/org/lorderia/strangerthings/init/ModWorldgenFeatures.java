/*
 * Registers an AbyssFloatingRocksFeature and a MindFlayerCorpseFeature in class_7923.field_41144
 * from static fields, both constructed with class_3111.field_24893. The registration happens when
 * the class initializes; register() only logs, and calling it forces that initialization.
 */
package org.lorderia.strangerthings.init;

import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_3031;
import net.minecraft.class_3111;
import net.minecraft.class_7923;

import org.lorderia.strangerthings.StrangerThingsMod;
import org.lorderia.strangerthings.world.feature.AbyssFloatingRocksFeature;
import org.lorderia.strangerthings.world.feature.MindFlayerCorpseFeature;

public final class ModWorldgenFeatures {
    public static final class_3031<class_3111> ABYSS_FLOATING_ROCKS = class_2378.method_10230(
        class_7923.field_41144,
        class_2960.method_60655("strangerthings", "abyss_floating_rocks"),
        new AbyssFloatingRocksFeature(class_3111.field_24893)
    );

    public static final class_3031<class_3111> MIND_FLAYER_CORPSE = class_2378.method_10230(
        class_7923.field_41144,
        class_2960.method_60655("strangerthings", "mind_flayer_corpse"),
        new MindFlayerCorpseFeature(class_3111.field_24893)
    );

    /**
     * Private, so the class holds only static registrations and cannot be instantiated from
     * outside.
     */
    private ModWorldgenFeatures() {
    }

    public static void register() {
        StrangerThingsMod.LOGGER.info("Registering worldgen features for {}", "strangerthings");
    }
}
