package org.lorderia.strangerthings.mixin;

import net.minecraft.class_2246;
import net.minecraft.class_2680;
import net.minecraft.class_2839;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.lorderia.strangerthings.config.StrangerThingsConfig;
import org.lorderia.strangerthings.world.dimension.UpsideDownChunkMarker;
import org.lorderia.strangerthings.world.dimension.UpsideDownContext;

/**
 * Prevents water-related blocks from generating in the upside-down dimension.
 * Uses UpsideDownChunkMarker to identify chunks of the target dimension.
 *
 * Two strategies:
 * 1. Replace water-related states with air in {@code method_12010} via variable modification.
 * 2. Sweep remaining water-related blocks from already-generated sections and
 *    drain waterlogged blocks once on the {@code method_12308(ChunkStatus)} hook,
 *    after the status passes a fixed generation stage.
 */
@Mixin(class_2839.class)
public abstract class ProtoChunkMixin {

    /**
     * Per-chunk flag, so the sweep runs at most once for each chunk object even though the status
     * hook fires on every status change.
     */
    @Unique
    private boolean strangerthings$waterSwept = false;

    /**
     * Replace any water-related state being set in this chunk with air.
     * No-op when the water option is toggled on or while UpsideDownContext reports generating.
     */
    @ModifyVariable(
        method = "method_12010(Lnet/minecraft/class_2338;Lnet/minecraft/class_2680;Z)Lnet/minecraft/class_2680;",
        at = @At("HEAD"),
        argsOnly = true
    )
    private class_2680 strangerthings$stripUpsideDownWater(class_2680 state) {
        if (!StrangerThingsConfig.isUpsideDownWaterEnabled()) {
            // While the context reports generating, states pass through untouched. The
            // status-change sweep removes the same six blocks later.
            if (UpsideDownContext.isGenerating()) {
                return state;
            }
            // Chunks without the marker, or not marked upside-down, are never altered here.
            if (this instanceof UpsideDownChunkMarker marker
                    && marker.strangerthings$isUpsideDown()) {
                // Keep this list identical to the one in the sweep. A block in only one list is
                // stripped at placement but kept by the sweep, or the other way round.
                if (state.method_27852(class_2246.field_10382)
                        || state.method_27852(class_2246.field_10422)
                        || state.method_27852(class_2246.field_9993)
                        || state.method_27852(class_2246.field_10463)
                        || state.method_27852(class_2246.field_10376)
                        || state.method_27852(class_2246.field_10238)) {
                    // Only the argument is swapped. The placement itself still runs, with air.
                    return class_2246.field_10124.method_9564(); // AIR
                }
            }
        }
        return state;
    }

    /**
     * When the chunk's status advances past a fixed generation stage, sweep any
     * remaining water-related blocks and drain waterlogged blocks.
     * No-op when the water option is toggled on.
     */
    @Inject(
        method = "method_12308(Lnet/minecraft/class_2806;)V",
        at = @At("HEAD")
    )
    private void strangerthings$sweepWaterOnStatusChange(
            net.minecraft.class_2806 status, CallbackInfo ci) {

        if (StrangerThingsConfig.isUpsideDownWaterEnabled()) return;

        if (this instanceof UpsideDownChunkMarker marker && marker.strangerthings$isUpsideDown()) {
            // Only sweep once per chunk
            if (strangerthings$waterSwept) return;
            // Strict greater-than: nothing happens at the fixed stage itself, only on the first
            // status beyond it. The hook runs at HEAD, before the new status is applied.
            if (status.method_16559() > net.minecraft.class_2806.field_12795.method_16559()) {
                // Set before sweeping, so a sweep that throws is not retried on later status
                // changes.
                strangerthings$waterSwept = true;
                // After this, placements through method_12010 in upside-down chunks are stripped
                // again instead of passing through the generating check.
                UpsideDownContext.setGenerating(false);
                try {
                    net.minecraft.class_2791 chunk = (net.minecraft.class_2791)(Object) this;
                    int sectionCount = chunk.method_32890();
                    for (int i = 0; i < sectionCount; i++) {
                        net.minecraft.class_2826 section = chunk.method_38259(i);
                        // Null sections, and those for which method_38292 is true, are skipped
                        // without being read.
                        if (section == null || section.method_38292()) continue;
                        // Visits all 16×16×16 = 4096 local positions of each section.
                        for (int x = 0; x < 16; x++) {
                            for (int y = 0; y < 16; y++) {
                                for (int z = 0; z < 16; z++) {
                                    // Per-block catch: a failed read or write skips only that
                                    // position, and the loop continues.
                                    try {
                                        net.minecraft.class_2680 st = section.method_12254(x, y, z);
                                        if (st.method_27852(class_2246.field_10382)
                                                || st.method_27852(class_2246.field_10422)
                                                || st.method_27852(class_2246.field_9993)
                                                || st.method_27852(class_2246.field_10463)
                                                || st.method_27852(class_2246.field_10376)
                                                || st.method_27852(class_2246.field_10238)) {
                                            section.method_12256(x, y, z,
                                                class_2246.field_10124.method_9564(), false);
                                        } else if (st.method_28498(net.minecraft.class_2741.field_12508) &&
                                                Boolean.TRUE.equals(st.method_11654(net.minecraft.class_2741.field_12508))) {
                                            // Waterlogged block: set waterlogged to false
                                            net.minecraft.class_2680 dry = st.method_11657(
                                                net.minecraft.class_2741.field_12508, false);
                                            // The new state differs only in the waterlogged
                                            // property and is written back in place.
                                            section.method_12256(x, y, z, dry, false);
                                        }
                                    } catch (Exception ignored) {}
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Must not crash chunk generation.
                    org.lorderia.strangerthings.StrangerThingsMod.LOGGER.warn(
                        "[UpsideDown] Water sweep failed for chunk (water may remain), but chunk generation will continue normally: {}",
                        e.getMessage());
                }
            }
        }
    }
}
