/*
 * On each server chunk load, TickDiagnostics times the sweep under the label UpsideDownWaterSweep.
 * The sweep stops at once if the config enables water or the world is not the Upside Down level.
 * Otherwise it visits all 4096 positions in every non-null, non-method_38292 section. Blocks
 * matched by isWaterBlock or isWaterDependentBlock become field_10124's default state, and other
 * blocks with field_12508 set true get it set to false.
 */
package org.lorderia.strangerthings.world.dimension;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_2818;
import net.minecraft.class_2826;
import net.minecraft.class_3218;
import net.minecraft.class_5321;

import org.lorderia.strangerthings.config.StrangerThingsConfig;
import org.lorderia.strangerthings.util.TickDiagnostics;

/**
 * Removes water in the Upside Down dimension unless the config allows it.
 */
public class UpsideDownWaterSweep {

    /**
     * The config is read inside each load rather than here, so a setting change applies to chunks
     * loaded afterwards.
     */
    public static void register() {
        ServerChunkEvents.CHUNK_LOAD.register((world, chunk) -> {
            TickDiagnostics.measure("UpsideDownWaterSweep", () -> sweepWaterFromChunk(world, chunk));
        });
    }

    private static void sweepWaterFromChunk(class_3218 world, class_2818 chunk) {
        // Checked before the dimension key, so with water enabled no world is examined at all.
        if (StrangerThingsConfig.isUpsideDownWaterEnabled()) {
            return;
        }

        class_5321<class_1937> upsideDownLevel = UpsideDownDimension.UPSIDE_DOWN_LEVEL_KEY;
        if (!world.method_27983().equals(upsideDownLevel)) {
            return;
        }

        int sectionCount = chunk.method_32890();
        for (int sectionIdx = 0; sectionIdx < sectionCount; sectionIdx++) {
            class_2826 section = chunk.method_38259(sectionIdx);
            if (section == null || section.method_38292()) {
                continue;
            }

            for (int x = 0; x < 16; x++) {
                for (int y = 0; y < 16; y++) {
                    for (int z = 0; z < 16; z++) {
                        class_2680 state = section.method_12254(x, y, z);
                        if (isWaterBlock(state) || isWaterDependentBlock(state)) {
                            // Replacement is tested first, so a block that matches both groups is
                            // removed rather than just dried.
                            section.method_12256(x, y, z, class_2246.field_10124.method_9564(), false);
                        } else if (isWaterlogged(state)) {
                            // Keeps every other property of the state and changes only
                            // field_12508.
                            class_2680 driedState = state.method_11657(class_2741.field_12508, false);
                            section.method_12256(x, y, z, driedState, false);
                        }
                    }
                }
            }
        }
    }

    private static boolean isWaterBlock(class_2680 state) {
        return state.method_27852(class_2246.field_10382)
                || state.method_27852(class_2246.field_10422)
                || state.method_27852(class_2246.field_9993)
                || state.method_27852(class_2246.field_10463)
                || state.method_27852(class_2246.field_10376)
                || state.method_27852(class_2246.field_10238);
    }

    private static boolean isWaterDependentBlock(class_2680 state) {
        return state.method_27852(class_2246.field_10588);
    }

    private static boolean isWaterlogged(class_2680 state) {
        // method_28498 guards the read, so a state without field_12508 returns false before
        // method_11654 runs.
        return state.method_28498(class_2741.field_12508) && state.method_11654(class_2741.field_12508);
    }
}
