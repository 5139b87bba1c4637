/*
 * Exposes the boolean field field_6282 of class_1309 through the generated getter
 * strangerthings$isJumping, for code that casts a living entity to this interface.
 */
package org.lorderia.strangerthings.mixin;

import net.minecraft.class_1309;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_1309.class)
public interface LivingEntityJumpAccessor {
    @Accessor("field_6282")
    boolean strangerthings$isJumping();
}
