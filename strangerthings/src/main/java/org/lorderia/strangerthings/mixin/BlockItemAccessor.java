/*
 * Exposes two non-public methods of class_1747, method_16356 and method_7707, as public calls on
 * any class_1747 cast to this interface, each taking a class_1750 context.
 */
package org.lorderia.strangerthings.mixin;

import net.minecraft.class_1747;
import net.minecraft.class_1750;
import net.minecraft.class_2680;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(class_1747.class)
public interface BlockItemAccessor {
	@Invoker("method_16356")
	class_1750 invokeGetPlacementContext(class_1750 context);

	@Invoker("method_7707")
	class_2680 invokeGetPlacementState(class_1750 context);
}
