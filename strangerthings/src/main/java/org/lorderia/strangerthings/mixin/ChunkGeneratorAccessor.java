/*
 * Gives read and write access to class_2794's field_12761; @Mutable lets the setter assign the
 * field even where the target declares it final.
 */
package org.lorderia.strangerthings.mixin;

import net.minecraft.class_1966;
import net.minecraft.class_2794;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_2794.class)
public interface ChunkGeneratorAccessor {
	@Accessor("field_12761")
	class_1966 strangerthings$getBiomeSource();

	@Accessor("field_12761")
	@Mutable
	void strangerthings$setBiomeSource(class_1966 biomeSource);
}
