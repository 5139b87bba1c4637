package org.lorderia.strangerthings.mixin;

import net.minecraft.class_3215;
import net.minecraft.class_3898;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Accessor mixin to get access to ServerChunkLoadingManager from ServerChunkManager.
 */
@Mixin(class_3215.class)
public interface ServerChunkManagerAccessor {

    /**
     * Returns the chunk manager's own loading-manager instance. Cast it to
     * ServerChunkLoadingManagerAccessor to reach its fields.
     */
    @Accessor("field_17254")
    class_3898 getChunkLoadingManager();
}
