package org.lorderia.strangerthings.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1937;
import net.minecraft.class_853;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Accessor mixin to get the world from class_853.
 * Used by BiomeColorsMixin to resolve the world behind a chunk render region.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_853.class)
public interface ChunkRendererRegionAccessor {
    /**
     * Reads field_4490 of class_853. BiomeColorsMixin treats a null result as a miss and tries
     * other sources.
     */
    @Accessor("field_4490")
    class_1937 strangerthings$getWorld();
}
