/*
 * After the normal render of each entity that implements HivemindMember, draws a label from data
 * that HivemindNumberRenderer holds for that entity.
 */
package org.lorderia.strangerthings.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_897;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.lorderia.strangerthings.client.render.HivemindNumberRenderer;
import org.lorderia.strangerthings.entity.HivemindMember;

@Environment(EnvType.CLIENT)
@Mixin(class_897.class)
public class EntityRendererMixin {

    @Inject(method = "method_3936(Lnet/minecraft/class_1297;FFLnet/minecraft/class_4587;Lnet/minecraft/class_4597;I)V", at = @At("TAIL"))
    private void strangerthings$renderHivemindNumbers(class_1297 entity, float yaw, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light, CallbackInfo ci) {
        // This runs at TAIL, after the entity itself is drawn; any other entity returns straight
        // away.
        if (!(entity instanceof HivemindMember)) {
            return;
        }

        // Render data is looked up by method_5628(), and a null result means this entity has no
        // label now, so nothing is drawn.
        HivemindNumberRenderer.RenderData data = HivemindNumberRenderer.getRenderData(entity.method_5628());
        if (data == null) {
            return;
        }

        // The sneaking flag is true only for class_1309 instances whose method_5715() returns
        // true; every other HivemindMember passes false.
        boolean isSneaking = entity instanceof class_1309 livingEntity && livingEntity.method_5715();
        HivemindNumberRenderer.renderLabel(matrices, vertexConsumers, light, data, entity.method_17682(), isSneaking);
    }
}
