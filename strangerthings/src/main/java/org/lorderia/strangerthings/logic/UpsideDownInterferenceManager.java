/*
 * Makes light blocks in the Overworld flicker around the coordinates of class_1309 entities in the
 * Upside Down. A handler that runs at the end of every server tick first scans a sphere around
 * each such entity's position, taken 1:1 into the Overworld, and creates or refreshes a
 * FlickerTask for every matching block. It then ticks every task in the shared activeFlickers map.
 * Each task randomly swaps its block between lit and unlit variants or flips a property, and once
 * its countdown runs out it writes its stored state back and is removed. Turning the config option
 * off cleans up and drops all tasks. Each call to register() adds one more handler.
 */
package org.lorderia.strangerthings.logic;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2555;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_3218;
import net.minecraft.class_3749;

import org.lorderia.strangerthings.config.StrangerThingsConfig;
import org.lorderia.strangerthings.init.ModBlocks;
import org.lorderia.strangerthings.util.TickDiagnostics;
import org.lorderia.strangerthings.world.dimension.UpsideDownDimension;

/**
 * Manages electrical interference and flickering lights in the Overworld
 * when living entities are in the Upside Down dimension.
 */
public class UpsideDownInterferenceManager {

    // Track blocks that are currently flickering to ensure we can reset them
    private static final Map<class_2338, FlickerTask> activeFlickers = new HashMap<>();
    /**
     * One generator shared by all tasks; tick() draws one float from it per live task per tick.
     */
    private static final Random random = new Random();

    /**
     * Scan radius in blocks: the loops visit a 17x17x17 cube (4913 offsets) and keep those with
     * x*x+y*y+z*z <= 64.
     */
    private static final int INTERFERENCE_RADIUS = 8;
    /**
     * Start value of each countdown; tick() decrements before testing, so a task that is never
     * refreshed can toggle on ticks 1 to 19 and is removed on the 20th.
     */
    private static final int DECAY_TIME = 20; // Ticks until a flickering block is reset

    /**
     * Inside one tick the scan phase runs before the update phase, so a task refreshed by the scan
     * is ticked from 20 down to 19 and lives as long as some entity stays in range.
     */
    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Either lookup can come back null when that level is not loaded; the whole tick is
            // then skipped and existing tasks are left as they are.
            class_3218 upsideDown = server.method_3847(UpsideDownDimension.UPSIDE_DOWN_LEVEL_KEY);
            class_3218 overworld = server.method_30002();

            // If either dimension isn't loaded, we can't operate
            if (upsideDown == null || overworld == null)
                return;

            // Turning the option off runs cleanup on every task before clearing the map, so each
            // one can write its stored state back; when the map is empty nothing is done.
            if (!StrangerThingsConfig.isInterferenceFlickerEnabled()) {
                // If flickering is turned off, clean up any leftovers and stop
                if (!activeFlickers.isEmpty()) {
                    for (FlickerTask task : activeFlickers.values()) {
                        task.cleanup(overworld);
                    }
                    activeFlickers.clear();
                }
                return;
            }

            // 1. Identify Corresponding Overworld Regions
            // Iterate over entities in Upside Down to find sources of interference
            TickDiagnostics.measure("UpsideDownInterference.scan", () -> {
                // Only class_1309 instances act as sources; every other entity is skipped.
                for (class_1297 entity : upsideDown.method_27909()) {
                    if (!(entity instanceof class_1309))
                        continue;

                    // The entity position is used unchanged as the Overworld centre, with no
                    // scaling between the two levels.
                    class_2338 udPos = entity.method_24515();
                    // Map Upside Down coordinates to Overworld coordinates (1:1)
                    class_2338 owPos = udPos;

                    // Scan the surrounding sphere in the Overworld
                    for (int x = -INTERFERENCE_RADIUS; x <= INTERFERENCE_RADIUS; x++) {
                        for (int y = -INTERFERENCE_RADIUS; y <= INTERFERENCE_RADIUS; y++) {
                            for (int z = -INTERFERENCE_RADIUS; z <= INTERFERENCE_RADIUS; z++) {
                                // Keeps only offsets inside the sphere: for example (8,0,0) passes
                                // with 64, while (6,6,0) is dropped with 72.
                                if (x * x + y * y + z * z > INTERFERENCE_RADIUS * INTERFERENCE_RADIUS)
                                    continue;

                                class_2338 targetPos = owPos.method_10069(x, y, z);
                                class_2680 state = overworld.method_8320(targetPos);

                                // 2. Filter for Valid "Light Sources"
                                if (isActiveLightSource(state)) {
                                    // computeIfAbsent keeps the first task for a position, so
                                    // overlapping spheres from several entities share one task.
                                    // Its originalState is captured only when the task is created,
                                    // and later scans just reset the countdown.
                                    activeFlickers.computeIfAbsent(targetPos, k -> new FlickerTask(k, state)).refresh();
                                }
                            }
                        }
                    }
                }
            });

            // 3. Execute Flickering Logic & Decay
            TickDiagnostics.measure("UpsideDownInterference.update", () -> {
                // An explicit iterator lets finished tasks be removed through it.remove() while
                // walking the map; removing from the map inside a for-each loop would throw
                // ConcurrentModificationException.
                Iterator<Map.Entry<class_2338, FlickerTask>> it = activeFlickers.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<class_2338, FlickerTask> entry = it.next();
                    FlickerTask task = entry.getValue();

                    // tick() returns false once the countdown reaches zero; cleanup runs before
                    // removal so the stored state is written back first.
                    if (!task.tick(overworld)) {
                        // If task is dead (decayed), cleanup (revert state) and remove
                        task.cleanup(overworld);
                        it.remove();
                    }
                }
            });
        });
    }

    /**
     * Matches every block that toggleState changes, plus the four ModBlocks unlit variants, so a
     * block that is already switched to its unlit form is still found by later scans and keeps its
     * task alive.
     */
    private static boolean isActiveLightSource(class_2680 state) {
        class_2248 b = state.method_26204();
        // Check for torches, lanterns and redstone components
        return b == class_2246.field_10091 || b == class_2246.field_10450 || b == class_2246.field_10377 ||
                b == class_2246.field_10336 || b == class_2246.field_10099 ||
                b == ModBlocks.UNLIT_TORCH || b == ModBlocks.UNLIT_WALL_TORCH ||
                b == class_2246.field_16541 || b == class_2246.field_22110 ||
                b == ModBlocks.UNLIT_LANTERN || b == ModBlocks.UNLIT_SOUL_LANTERN ||
                b == class_2246.field_10524 || b == class_2246.field_10523 || b == class_2246.field_10301;
    }

    /**
     * Internal class to track the state of a specific flickering block.
     */
    private static class FlickerTask {
        private final class_2338 pos;
        /**
         * State that cleanup writes back; it is built through normalizeState, so it holds the lit
         * variant even when the task was created on an unlit block.
         */
        private final class_2680 originalState;
        /**
         * Countdown in ticks, reset to DECAY_TIME by refresh() and decremented by tick().
         */
        private int decay;

        public FlickerTask(class_2338 pos, class_2680 currentState) {
            this.pos = pos;
            // Store the state and normalize it (convert unlit -> lit)
            this.originalState = normalizeState(currentState);
            this.decay = DECAY_TIME;
        }

        /**
         * Maps each of the four ModBlocks unlit variants to its vanilla counterpart, copying
         * class_2555.field_11731 for the wall form and class_3749.field_16545 for both lanterns;
         * any other state is returned unchanged.
         */
        private class_2680 normalizeState(class_2680 state) {
            class_2248 b = state.method_26204();

            // Convert unlit torches to their normal variants
            if (b == ModBlocks.UNLIT_TORCH) {
                // The plain torch form takes only the default state, so no property of the unlit
                // state is carried over.
                return class_2246.field_10336.method_9564();
            }
            if (b == ModBlocks.UNLIT_WALL_TORCH) {
                return class_2246.field_10099.method_9564()
                        .method_11657(class_2555.field_11731,
                                state.method_11654(class_2555.field_11731));
            }

            // Convert unlit lanterns to their normal variants
            if (b == ModBlocks.UNLIT_LANTERN) {
                return class_2246.field_16541.method_9564().method_11657(class_3749.field_16545,
                        state.method_11654(class_3749.field_16545));
            }
            if (b == ModBlocks.UNLIT_SOUL_LANTERN) {
                return class_2246.field_22110.method_9564().method_11657(class_3749.field_16545,
                        state.method_11654(class_3749.field_16545));
            }

            return state;
        }

        /**
         * Called on every scan that finds the position again; it resets the countdown only and
         * leaves originalState as first captured.
         */
        public void refresh() {
            this.decay = DECAY_TIME;
        }

        /**
         * On the tick the countdown reaches zero it returns false without toggling. Toggles can go
         * either way, so the block may be lit or unlit when the task ends.
         */
        public boolean tick(class_3218 world) {
            this.decay--;
            if (this.decay <= 0)
                return false;

            // Randomly toggle state (Flicker effect)
            // 30% chance to toggle per tick
            if (random.nextFloat() < 0.3f) {
                toggleState(world);
            }

            return true;
        }

        /**
         * The test compares blocks only, so properties that changed while flickering, such as a
         * wire's power level, are replaced by the stored values. Any other block at pos is left
         * alone.
         */
        public void cleanup(class_3218 world) {
            // Restore original state if no one else has changed it significantly
            // (Checking block type prevents overwriting destroyed blocks)
            if (world.method_8320(pos).method_26204() == originalState.method_26204() ||
                    isUnlitVariant(world.method_8320(pos), originalState)) {
                world.method_8501(pos, originalState);
            }
        }

        /**
         * Only the four lit and unlit pairs count here; redstone blocks that flicker by a property
         * stay the same block and are matched by the first test in cleanup instead.
         */
        private boolean isUnlitVariant(class_2680 current, class_2680 original) {
            class_2248 c = current.method_26204();
            class_2248 o = original.method_26204();

            if (o == class_2246.field_10336 && c == ModBlocks.UNLIT_TORCH)
                return true;
            if (o == class_2246.field_10099 && c == ModBlocks.UNLIT_WALL_TORCH)
                return true;
            if (o == class_2246.field_16541 && c == ModBlocks.UNLIT_LANTERN)
                return true;
            if (o == class_2246.field_22110 && c == ModBlocks.UNLIT_SOUL_LANTERN)
                return true;
            return false;
        }

        /**
         * Reads the live state rather than originalState, so each call flips whatever is there
         * now. Torch and lantern branches swap the block and copy the listed properties, while the
         * redstone branches change a property in place.
         */
        private void toggleState(class_3218 world) {
            class_2680 current = world.method_8320(pos);
            class_2248 b = current.method_26204();
            class_2680 newState = current;

            // === TORCH HANDLING ===
            if (b == class_2246.field_10336) {
                newState = ModBlocks.UNLIT_TORCH.method_9564();
            } else if (b == ModBlocks.UNLIT_TORCH) {
                newState = class_2246.field_10336.method_9564();
            }

            // === WALL TORCH HANDLING ===
            else if (b == class_2246.field_10099) {
                newState = ModBlocks.UNLIT_WALL_TORCH.method_9564()
                        .method_11657(class_2555.field_11731,
                                current.method_11654(class_2555.field_11731));
            } else if (b == ModBlocks.UNLIT_WALL_TORCH) {
                newState = class_2246.field_10099.method_9564()
                        .method_11657(class_2555.field_11731,
                                current.method_11654(class_2555.field_11731));
            }

            // === LANTERN HANDLING ===
            else if (b == class_2246.field_16541) {
                newState = ModBlocks.UNLIT_LANTERN.method_9564().method_11657(class_3749.field_16545,
                        current.method_11654(class_3749.field_16545));
                // class_3749.field_26441 is copied only when the current state has it, so
                // method_11654 is never called for a property the state lacks.
                if (current.method_28498(class_3749.field_26441)) {
                    newState = newState.method_11657(class_3749.field_26441,
                            current.method_11654(class_3749.field_26441));
                }
            } else if (b == ModBlocks.UNLIT_LANTERN) {
                newState = class_2246.field_16541.method_9564().method_11657(class_3749.field_16545,
                        current.method_11654(class_3749.field_16545));
                if (current.method_28498(class_3749.field_26441)) {
                    newState = newState.method_11657(class_3749.field_26441,
                            current.method_11654(class_3749.field_26441));
                }
            }

            // === SOUL LANTERN HANDLING ===
            else if (b == class_2246.field_22110) {
                newState = ModBlocks.UNLIT_SOUL_LANTERN.method_9564().method_11657(class_3749.field_16545,
                        current.method_11654(class_3749.field_16545));
                if (current.method_28498(class_3749.field_26441)) {
                    newState = newState.method_11657(class_3749.field_26441,
                            current.method_11654(class_3749.field_26441));
                }
            } else if (b == ModBlocks.UNLIT_SOUL_LANTERN) {
                newState = class_2246.field_22110.method_9564().method_11657(class_3749.field_16545,
                        current.method_11654(class_3749.field_16545));
                if (current.method_28498(class_3749.field_26441)) {
                    newState = newState.method_11657(class_3749.field_26441,
                            current.method_11654(class_3749.field_26441));
                }
            }

            // === OTHER BLOCKS ===
            else if (b == class_2246.field_10524) {
                // method_28493 cycles class_2741.field_12548 on the current state without changing
                // the block.
                newState = current.method_28493(class_2741.field_12548);
            } else if (b == class_2246.field_10523 || b == class_2246.field_10301) {
                // Toggle redstone torches on/off
                if (current.method_28498(class_2741.field_12548)) {
                    newState = current.method_28493(class_2741.field_12548);
                }
            } else if (b == class_2246.field_10091) {
                // Toggle wire power between 0 and its original level (or 15 if it had none)
                if (current.method_28498(class_2741.field_12511)) {
                    // Example: power 7 becomes 0, and a later toggle restores originalState's 7,
                    // or 15 when the stored power was 0. If the stored state is another block or
                    // lacks the property, a level of 0 stays 0.
                    int power = current.method_11654(class_2741.field_12511);
                    if (power > 0) {
                        newState = current.method_11657(class_2741.field_12511, 0);
                    } else if (originalState.method_26204() == class_2246.field_10091
                            && originalState.method_28498(class_2741.field_12511)) {
                        int originalPower = originalState.method_11654(class_2741.field_12511);
                        if (originalPower > 0) {
                            newState = current.method_11657(class_2741.field_12511, originalPower);
                        } else {
                            newState = current.method_11657(class_2741.field_12511, 15);
                        }
                    }
                }
            } else if (b == class_2246.field_10450 || b == class_2246.field_10377) {
                // Toggle redstone components on/off
                if (current.method_28498(class_2741.field_12484)) {
                    // Blocks that match no branch keep newState equal to current.
                    newState = current.method_28493(class_2741.field_12484);
                }
            }

            // Skips the write when no branch built a different state, for example a wire at 0 with
            // no usable stored power.
            if (newState != current) {
                world.method_8652(pos, newState, 2);
            }
        }
    }
}
