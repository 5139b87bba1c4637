package org.lorderia.strangerthings.mixin;

import it.unimi.dsi.fastutil.longs.Long2ObjectLinkedOpenHashMap;

import net.minecraft.class_3193;
import net.minecraft.class_3898;
import net.minecraft.class_7138;
import net.minecraft.class_9312;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Accessor mixin for the chunk holders, noise config and chunk generation context of the ServerChunkLoadingManager.
 */
@Mixin(class_3898.class)
public interface ServerChunkLoadingManagerAccessor {

    @Accessor("field_17220")
    Long2ObjectLinkedOpenHashMap<class_3193> getChunkHolders();

    /**
     * Access the field_37278 field which holds the noise config.
     */
    @Accessor("field_37278")
    class_7138 strangerthings$getNoiseConfig();

    /**
     * Set the field_37278 field with a custom noise config.
     */
    @Accessor("field_37278")
    @Mutable
    void strangerthings$setNoiseConfig(class_7138 noiseConfig);

    /**
     * Access the field_51861 field (ChunkGenerationContext).
     */
    @Accessor("field_51861")
    class_9312 strangerthings$getGenerationContext();

    /**
     * Set the field_51861 field with a custom ChunkGenerationContext.
     */
    @Accessor("field_51861")
    @Mutable
    void strangerthings$setGenerationContext(class_9312 generationContext);
}
