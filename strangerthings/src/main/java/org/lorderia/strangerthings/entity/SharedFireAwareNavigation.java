package org.lorderia.strangerthings.entity;

import net.minecraft.class_13;
import net.minecraft.class_1308;
import net.minecraft.class_14;
import net.minecraft.class_1409;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3481;
import net.minecraft.class_7;
import net.minecraft.class_9316;

/**
 * Shared fire-aware navigation logic.
 */
public class SharedFireAwareNavigation {

    /**
     * Check if a block state is a fire-related block that mobs should avoid.
     */
    public static boolean isFireBlock(class_2680 state) {
        // The tag check comes first, and the explicit blocks still count if the tag lacks them.
        return state.method_26164(class_3481.field_21952) || // Is in fire tag
               state.method_27852(class_2246.field_10036) || // FIRE
               state.method_27852(class_2246.field_22089) || // SOUL_FIRE
               state.method_27852(class_2246.field_10164) || // LAVA
               state.method_27852(class_2246.field_17350) || // CAMPFIRE
               state.method_27852(class_2246.field_23860);   // SOUL_CAMPFIRE
    }

    /**
     * Check if there's fire within a given radius of a position.
     */
    public static boolean isFireNearby(class_1937 world, class_2338 center, int horizontalRange, int verticalRange) {
        // Scans a box of (2h+1)² × (2v+1) positions and stops at the first fire; h=2, v=1 reads up
        // to 75 block states. Negative ranges scan nothing and return false.
        for (int x = -horizontalRange; x <= horizontalRange; x++) {
            for (int y = -verticalRange; y <= verticalRange; y++) {
                for (int z = -horizontalRange; z <= horizontalRange; z++) {
                    class_2338 check = center.method_10069(x, y, z);
                    if (isFireBlock(world.method_8320(check))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Fire-aware navigation that avoids fire blocks.
     */
    public static class FireAwareMobNavigation extends class_1409 {

        public FireAwareMobNavigation(class_1308 entity, class_1937 world) {
            super(entity, world);
            this.method_6354(true);
        }

        @Override
        protected class_13 method_6336(int range) {
            // A new fire-aware node maker replaces the default each time a navigator is built, so
            // every path search uses the fire checks.
            this.field_6678 = new FireAwareLandPathNodeMaker();
            this.field_6678.method_15(true);
            return new class_13(this.field_6678, range);
        }
    }

    /**
     * Pathfinding node maker that treats fire blocks as impassable.
     */
    public static class FireAwareLandPathNodeMaker extends class_14 {

        @Override
        public class_7 method_17(class_9316 context, int x, int y, int z) {
            class_2338 pos = new class_2338(x, y, z);
            class_2680 state = context.method_57623(pos);

            // Checked before super, so a fire block is rejected whatever the default
            // classification would be.
            if (isFireBlock(state)) {
                return class_7.field_22; // Treat as impassable
            }

            class_7 type = super.method_17(context, x, y, z);
            // Nodes the default maker gives as field_3 are refused as well, so paths never include
            // them.
            if (type == class_7.field_3) {
                return class_7.field_22; // Treat these nodes as impassable too
            }
            return type;
        }
    }
}
