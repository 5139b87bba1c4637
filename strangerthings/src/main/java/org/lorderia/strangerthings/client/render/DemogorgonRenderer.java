package org.lorderia.strangerthings.client.render;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5617;
import net.minecraft.class_7833;

import org.lorderia.strangerthings.client.PossessionClientState;
import org.lorderia.strangerthings.client.model.DemogorgonModel;
import org.lorderia.strangerthings.entity.DemogorgonEntity;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * GeckoLib-based renderer for the DemogorgonEntity.
 */
@Environment(EnvType.CLIENT)
public class DemogorgonRenderer extends GeoEntityRenderer<DemogorgonEntity> {
    public DemogorgonRenderer(class_5617.class_5618 context) {
        super(context, new DemogorgonModel());
        this.withScale(1.0F, 1.0F);
    }

    /**
     * The hidden case returns before super, so nothing at all is drawn for it.
     */
    @Override
    public void method_3936(DemogorgonEntity entity, float yaw, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light) {
        // Don't render if we're first-person possessing this entity
        class_310 client = class_310.method_1551();
        if (client.field_1724 != null &&
            client.field_1690.method_31044().method_31034() &&
            PossessionClientState.isPossessingEntity(entity)) {
            return; // Hide the demogorgon model in first-person possession
        }

        // Apply telekinesis shaking effect
        if (entity.isHeldByTelekinesis()) {
            // Create erratic shaking motion
            float shakeIntensity = 0.05f; // Subtle shaking
            // Adding tickDelta makes the phase change every frame instead of once per tick, which
            // keeps the shake smooth.
            double time = entity.field_6012 + tickDelta;

            // Create unpredictable shake pattern using multiple sine waves
            float shakeX = (float) Math.sin(time * 0.8) * shakeIntensity;
            // Using different frequencies on each axis keeps the axes out of step. Each offset
            // stays within plus or minus 0.05.
            float shakeY = (float) Math.cos(time * 0.9) * shakeIntensity;
            float shakeZ = (float) Math.sin(time * 1.1) * shakeIntensity;

            // Apply the shaking transformation
            matrices.method_22903();
            matrices.method_46416(shakeX, shakeY, shakeZ);

            // Add slight rotation for more dramatic effect
            float rotationAngle = (float) Math.sin(time * 0.5) * 2.0f; // Slight rotation
            float rotationAngle2 = (float) Math.cos(time * 0.4) * 2.0f; // Different axis
            // Both rotations stay within plus or minus 2 degrees and apply on top of the offset.
            matrices.method_22907(class_7833.field_40714.rotationDegrees(rotationAngle));
            matrices.method_22907(class_7833.field_40718.rotationDegrees(rotationAngle2));

            super.method_3936(entity, yaw, tickDelta, matrices, vertexConsumers, light);

            matrices.method_22909();
        } else {
            // Render normally when not held by telekinesis
            super.method_3936(entity, yaw, tickDelta, matrices, vertexConsumers, light);
        }
    }
}
