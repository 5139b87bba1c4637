/*
 * Holds three keys for the Upside Down: a level key and a dimension-options key on
 * strangerthings:upside_down, and a type key on upside_down_type. bootstrapType registers the type
 * settings under the type key.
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

public class UpsideDownDimension {
    
    /**
     * UpsideDownWaterSweep compares each loaded world's key with this one before clearing water.
     */
    public static final class_5321<class_1937> UPSIDE_DOWN_LEVEL_KEY = class_5321.method_29179(
        class_7924.field_41223,
        class_2960.method_60655("strangerthings", "upside_down")
    );
    
    public static final class_5321<class_5363> UPSIDE_DOWN_KEY = class_5321.method_29179(
        class_7924.field_41224,
        class_2960.method_60655("strangerthings", "upside_down")
    );
    
    /**
     * Its own path keeps the type key apart from the two keys above.
     */
    public static final class_5321<class_2874> UPSIDE_DOWN_TYPE_KEY = class_5321.method_29179(
        class_7924.field_41241,
        class_2960.method_60655("strangerthings", "upside_down_type")
    );
    
    public static void bootstrapType(class_7891<class_2874> context) {
        // Differs from the Abyss type in fixedTime 18000 rather than 6000, ultrawarm false,
        // bedWorks true and minY -64. Height 384 therefore spans y -64 to 319.
        context.method_46838(UPSIDE_DOWN_TYPE_KEY, new class_2874(
                OptionalLong.of(18000), // fixedTime
                false, // hasSkylight
                false, // hasCeiling
                false, // ultrawarm
                true, // natural
                1.0, // coordinateScale
                true, // bedWorks
                false, // respawnAnchorWorks
                -64, // minY
                384, // height
                384, // logicalHeight
                class_3481.field_25588,
                class_2960.method_60655("strangerthings", "upside_down"),
                0.03f, // very low ambient light = very dark
                new class_2874.class_7512(false, false, class_6019.method_35017(0, 7), 0) // monster settings
        ));
    }
}
