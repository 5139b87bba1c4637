/*
 * Builds three keys for The Abyss: a level key and a dimension-options key that both use the id
 * strangerthings:abyss, and a type key on strangerthings:abyss_type. bootstrapType registers the
 * type under the type key with the settings labelled below. The level key is the only one the
 * other files here read; AbyssTerrainPainter compares it against each loaded world.
 */
package org.lorderia.strangerthings.world.dimension;

import java.util.OptionalLong;

import net.minecraft.class_1937;
import net.minecraft.class_2874;
import net.minecraft.class_2960;
import net.minecraft.class_3481;
import net.minecraft.class_5321;
import net.minecraft.class_5363;
import net.minecraft.class_6019;
import net.minecraft.class_7891;
import net.minecraft.class_7924;

/**
 * Runtime dimension references for The Abyss.
 */
public class AbyssDimension {

    /**
     * AbyssTerrainPainter checks each loaded world against this key and leaves every other
     * dimension untouched.
     */
    public static final class_5321<class_1937> ABYSS_LEVEL_KEY =
            class_5321.method_29179(class_7924.field_41223, class_2960.method_60655("strangerthings", "abyss"));

    /**
     * Shares its id with ABYSS_LEVEL_KEY but is built on a different class_7924 field, so the two
     * keys stay distinct.
     */
    public static final class_5321<class_5363> ABYSS_KEY =
            class_5321.method_29179(class_7924.field_41224, class_2960.method_60655("strangerthings", "abyss"));

    public static final class_5321<class_2874> ABYSS_TYPE_KEY =
            class_5321.method_29179(class_7924.field_41241, class_2960.method_60655("strangerthings", "abyss_type"));

    /**
     * Registers the Abyss dimension type.
     */
    public static void bootstrapType(class_7891<class_2874> context) {
        // minY 0 with height 384 spans block rows 0 through 383. The unlabelled trailing arguments
        // match the Upside Down type, apart from 0.5f, which is 0.03f there.
        context.method_46838(ABYSS_TYPE_KEY, new class_2874(
                OptionalLong.of(6000), // fixedTime
                false, // hasSkylight
                false, // hasCeiling
                true,  // ultrawarm
                true,  // natural
                1.0,   // coordinateScale
                false, // bedWorks
                false, // respawnAnchorWorks
                0,     // minY
                384,   // height
                384,   // logicalHeight
                class_3481.field_25588,
                class_2960.method_60655("strangerthings", "abyss"),
                0.5f,
                new class_2874.class_7512(false, false, class_6019.method_35017(0, 7), 0)
        ));
    }
}
