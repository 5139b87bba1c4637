/*
 * Adds a per-chunk flag to class_2791 through UpsideDownChunkMarker; it reads false until
 * strangerthings$setUpsideDown is called.
 */
package org.lorderia.strangerthings.mixin;

import net.minecraft.class_2791;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.lorderia.strangerthings.world.dimension.UpsideDownChunkMarker;

@Mixin(class_2791.class)
public class ChunkMixin implements UpsideDownChunkMarker {

    /**
     * volatile makes a value set on one thread visible to readers on other threads without extra
     * locking.
     */
    @Unique
    private volatile boolean strangerthings$isUpsideDown;

    @Override
    public void strangerthings$setUpsideDown(boolean isUpsideDown) {
        this.strangerthings$isUpsideDown = isUpsideDown;
    }

    @Override
    public boolean strangerthings$isUpsideDown() {
        return this.strangerthings$isUpsideDown;
    }
}
