/*
 * Records where a flamethrower's nozzle lands while an entity's flamethrower is drawn, and hands
 * that position to FlamethrowerParticleHelper. The head hook of method_23177 stores the entity and
 * render mode in thread-local slots. The nozzle hook in method_23179 reads them, and the return
 * hook clears them. The slots are needed because the nozzle hook's own parameters carry no
 * class_1309.
 */
package org.lorderia.strangerthings.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1087;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_811;
import net.minecraft.class_918;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.lorderia.strangerthings.client.render.FlamethrowerParticleHelper;
import org.lorderia.strangerthings.init.ModItems;

@Environment(EnvType.CLIENT)
@Mixin(class_918.class)
public class ItemRendererMixin {
    /**
     * Each thread has its own slot, so a render on another thread neither sees nor overwrites this
     * entity. Null means no flamethrower render is in progress.
     */
    @Unique
    private static final ThreadLocal<class_1309> strangerthings_currentEntity = new ThreadLocal<>();

    @Unique
    private static final ThreadLocal<class_811> strangerthings_currentRenderMode = new ThreadLocal<>();

    @Inject(method = "method_23177(Lnet/minecraft/class_1309;Lnet/minecraft/class_1799;Lnet/minecraft/class_811;ZLnet/minecraft/class_4587;Lnet/minecraft/class_4597;Lnet/minecraft/class_1937;III)V", at = @At("HEAD"))
    private void strangerthings_captureEntity(@Nullable class_1309 entity, class_1799 stack, class_811 renderMode, boolean leftHanded, class_4587 matrices, class_4597 vertexConsumers, @Nullable class_1937 world, int light, int overlay, int seed, CallbackInfo ci) {
        // Only a non-null entity with a flamethrower stack fills the slots; any other call leaves
        // them untouched.
        if (entity != null && stack.method_31574(ModItems.FLAMETHROWER)) {
            strangerthings_currentEntity.set(entity);
            strangerthings_currentRenderMode.set(renderMode);
        }
    }

    @Inject(method = "method_23177(Lnet/minecraft/class_1309;Lnet/minecraft/class_1799;Lnet/minecraft/class_811;ZLnet/minecraft/class_4587;Lnet/minecraft/class_4597;Lnet/minecraft/class_1937;III)V", at = @At("RETURN"))
    private void strangerthings_clearEntity(@Nullable class_1309 entity, class_1799 stack, class_811 renderMode, boolean leftHanded, class_4587 matrices, class_4597 vertexConsumers, @Nullable class_1937 world, int light, int overlay, int seed, CallbackInfo ci) {
        // The slots are cleared on every return, whatever was rendered, so a later item render on
        // this thread cannot pick up a stale entity.
        strangerthings_currentEntity.remove();
        strangerthings_currentRenderMode.remove();
    }

    @Inject(method = "method_23179(Lnet/minecraft/class_1799;Lnet/minecraft/class_811;ZLnet/minecraft/class_4587;Lnet/minecraft/class_4597;IILnet/minecraft/class_1087;)V", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_4587;method_46416(FFF)V", shift = At.Shift.AFTER))
    private void strangerthings_captureFlamethrowerNozzle(class_1799 stack, class_811 renderMode, boolean leftHanded, class_4587 matrices, class_4597 vertexConsumers, int light, int overlay, class_1087 model, CallbackInfo ci) {
        class_1309 entity = strangerthings_currentEntity.get();
        if (entity == null) return;

        class_811 mode = strangerthings_currentRenderMode.get();
        if (mode == null) return;

        // Only these four modes record a nozzle position; any other mode returns with no effect.
        boolean isHandRender = mode == class_811.field_4322
                || mode == class_811.field_4321
                || mode == class_811.field_4320
                || mode == class_811.field_4323;
        if (!isHandRender) return;

        // The offset (0.5, 0.5, -1) is applied to a pushed copy that is popped again, so the
        // renderer's own transform is unchanged. Multiplying the origin (0, 0, 0, 1) by the top
        // matrix gives the offset's transformed position; with an identity matrix it would be
        // (0.5, 0.5, -1).
        matrices.method_22903();
        matrices.method_46416(0.5f, 0.5f, -1.0f);
        Vector4f nozzleVec = new Vector4f(0, 0, 0, 1);
        nozzleVec.mul(matrices.method_23760().method_23761());
        matrices.method_22909();

        class_243 nozzlePos = new class_243(nozzleVec.x(), nozzleVec.y(), nozzleVec.z());

        FlamethrowerParticleHelper.updateMuzzlePos(entity, nozzlePos, mode.method_29998());
    }
}
