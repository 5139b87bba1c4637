/*
 * Adds StructureAccessorDuck to class_5138 by returning its shadowed field_24404, the same field
 * the accessor interface reads, widened to class_4538.
 */
package org.lorderia.strangerthings.mixin;

import net.minecraft.class_1936;
import net.minecraft.class_4538;
import net.minecraft.class_5138;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.lorderia.strangerthings.duck.StructureAccessorDuck;

/**
 * Exposes StructureAccessor's internal world field through the
 * StructureAccessorDuck interface.
 */
@Mixin(class_5138.class)
public class StructureAccessorMixin implements StructureAccessorDuck {

    @Shadow @Final private class_1936 field_24404;

    @Override
    public class_4538 strangerthings$getWorldView() {
        return this.field_24404;
    }
}
