/*
 * Exposes the class_3754 field field_24774 through a getter and a setter. @Mutable lets the setter
 * assign the field even though the target declares it final.
 */
package org.lorderia.strangerthings.mixin;

import net.minecraft.class_3754;
import net.minecraft.class_5284;
import net.minecraft.class_6880;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Accessor for NoiseChunkGenerator fields.
 */
@Mixin(class_3754.class)
public interface NoiseChunkGeneratorAccessor {
    
    @Accessor("field_24774")
    class_6880<class_5284> strangerthings$getSettings();
    
    @Accessor("field_24774")
    @Mutable
    void strangerthings$setSettings(class_6880<class_5284> settings);
}
