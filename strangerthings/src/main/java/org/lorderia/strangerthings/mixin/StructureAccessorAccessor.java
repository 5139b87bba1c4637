/*
 * Generates a getter at runtime for class_5138's field_24404, returning the object stored there as
 * class_1936.
 */
package org.lorderia.strangerthings.mixin;

import net.minecraft.class_1936;
import net.minecraft.class_5138;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_5138.class)
public interface StructureAccessorAccessor {

    @Accessor("field_24404")
    class_1936 getWorld();
}
