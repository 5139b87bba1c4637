package org.lorderia.strangerthings.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_243;

/**
 * Client-side utility for checking if coordinates are in the Vecna's Lair area.
 */
@Environment(EnvType.CLIENT)
public final class VecnaLairClientUtil {

    // Lair area in the overworld: X 299936-300244, Z -64-414
    private static final int LAIR_MARGIN = 64;

    private VecnaLairClientUtil() {
        // Utility class
    }

    /**
     * Check if a Vec3d position is within the Vecna's Lair area in the overworld.
     */
    public static boolean isInVecnaLair(class_1937 world, class_243 pos) {
        if (pos == null) return false;
        // Height is ignored; only the x and z coordinates decide.
        return isInVecnaLair(world, pos.field_1352, pos.field_1350);
    }

    /**
     * Check if a BlockPos is within the Vecna's Lair area in the overworld.
     */
    public static boolean isInVecnaLair(class_1937 world, class_2338 pos) {
        if (pos == null) return false;
        return isInVecnaLair(world, pos.method_10263(), pos.method_10260());
    }

    /**
     * Check if x, z coordinates are within the Vecna's Lair area in the overworld.
     */
    public static boolean isInVecnaLair(class_1937 world, double x, double z) {
        if (world == null) return false;
        // Other dimensions return false even at matching coordinates.
        if (!world.method_27983().equals(
                class_1937.field_25179)) return false;

        double minX = 299936.0;
        double maxX = 300244.0;
        double minZ = -64.0;
        double maxZ = 414.0;

        // Bounds are inclusive, a span of 308 on X and 478 on Z. Block 300244 counts, but a Vec3d
        // at x 300244.5 does not.
        return x >= minX && x <= maxX && z >= minZ && z <= maxZ;
    }
}
