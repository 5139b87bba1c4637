/*
 * Draws the DemoDog through GeckoLib and, for tamed dogs, a camera-facing vitality bar above the
 * model. The bar's fill and red-to-green colour follow the dog's vitality out of 36000.
 * method_3936 decides whether the entity is hidden, drawn plain, or drawn with the bar.
 * renderVitalityBar builds the billboard transform and the colour, then calls fillTextured twice,
 * once for the backing and once for the fill. Each fillTextured call writes one flat, tinted quad
 * into a buffer that uses the snow block texture.
 */
package org.lorderia.strangerthings.client.render;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5617;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.lorderia.strangerthings.client.PossessionClientState;
import org.lorderia.strangerthings.client.model.DemoDogModel;
import org.lorderia.strangerthings.config.StrangerThingsConfig;
import org.lorderia.strangerthings.entity.DemoDogEntity;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * GeckoLib renderer for the DemoDog entity
 */
@Environment(EnvType.CLIENT)
public class DemoDogRenderer extends GeoEntityRenderer<DemoDogEntity> {
    public DemoDogRenderer(class_5617.class_5618 context) {
        super(context, new DemoDogModel());
        // Shadow radius of half a block under the model.
        this.field_4673 = 0.5f;
    }

    @Override
    public void method_3936(DemoDogEntity entity, float yaw, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light) {
        // Don't render if we're first-person possessing this entity
        class_310 client = class_310.method_1551();
        // All three conditions must hold. Any other possessed dog, or possession in a different
        // camera perspective, still renders.
        if (client.field_1724 != null &&
            client.field_1690.method_31044().method_31034() &&
            PossessionClientState.isPossessingEntity(entity)) {
            return; // Hide the demodog model in first-person possession
        }

        // Only tamed dogs get a vitality bar
        if (!entity.method_6181()) {
            super.method_3936(entity, yaw, tickDelta, matrices, vertexConsumers, light); // Render normally
            return;
        }

        if (!StrangerThingsConfig.isDemodogVitalityBarEnabled()) {
            super.method_3936(entity, yaw, tickDelta, matrices, vertexConsumers, light); // Render normally
            return;
        }

        // Skip the bar for distant dogs unless the camera is focused on this one
        if (this.field_4676.field_4686.method_19331() != entity) {
            double distance = this.field_4676.method_23168(entity);
            if (distance > 64.0) {
                super.method_3936(entity, yaw, tickDelta, matrices, vertexConsumers, light);
                return;
            }
        }

        // The model is drawn before the bar. The bar pushes and pops its own matrix, so the
        // transform passed in is left as it was.
        super.method_3936(entity, yaw, tickDelta, matrices, vertexConsumers, light);
        renderVitalityBar(entity, matrices, vertexConsumers, tickDelta, light);
    }

    private static final class_2960 WHITE_TEXTURE = class_2960.method_60655("minecraft", "textures/block/snow.png");

    private void renderVitalityBar(DemoDogEntity entity, class_4587 matrices, class_4597 vertexConsumers, float tickDelta, int light) {
        matrices.method_22903();
        
        // Anchors the bar 0.4 above the top of the entity's height, then turns it to face the
        // camera.
        float yOffset = entity.method_17682() + 0.4f;
        matrices.method_46416(0.0F, yOffset, 0.0F);
        matrices.method_22907(field_4676.method_24197());
        
        float scale = 0.025F;
        // Negative X and Y flip the axes so bar coordinates grow rightward and downward like
        // screen pixels. At 0.025 per unit, the 40-unit bar spans one block.
        matrices.method_22905(-scale, -scale, scale);
        
        int barWidth = 40;
        int barHeight = 4;
        int border = 1;
        
        // x starts at -20 so the 40-wide bar is centred. A y of -10 lifts it further above the
        // anchor, because Y is flipped.
        float x = -barWidth / 2.0F;
        float y = -10.0F;
        
        class_4588 vertexConsumer = vertexConsumers.getBuffer(class_1921.method_23580(WHITE_TEXTURE));
        
        int maxVitality = 36000;
        int currentVitality = entity.getVitality();
        
        float percent = (float) currentVitality / (float) maxVitality;
        // Clamping keeps negative or over-full vitality drawing as an empty or full bar.
        percent = Math.max(0.0f, Math.min(1.0f, percent));
        
        float red, green, blue;
        // Above half, red fades out while green stays full; below half, green fades in against
        // full red. For 27000 vitality, percent 0.75 gives t 0.5, red 0.5 and argb 0xFF7FFF00. For
        // 9000 vitality, percent 0.25 gives green 0.5 and 0xFFFF7F00.
        if (percent > 0.5f) {
            float t = (percent - 0.5f) * 2.0f;
            red = 1.0f - t;
            green = 1.0f;
            blue = 0.0f;
        } else {
            float t = percent * 2.0f;
            red = 1.0f;
            green = t;
            blue = 0.0f;
        }
        
        int argb = 0xFF000000 | ((int) (red * 255) << 16) | ((int) (green * 255) << 8) | (int) (blue * 255);
        
        Matrix4f model = matrices.method_23760().method_23761();
        Matrix3f normal = matrices.method_23760().method_23762();
        
        // The backing is 42 by 6 including the 1-unit border, in semi-transparent black at z 0.01.
        // The fill sits at z 0.02 so it draws in front, and its width scales with percent, so at
        // zero vitality it collapses to nothing.
        fillTextured(model, normal, vertexConsumer, x - border, y - border, x + barWidth + border, y + barHeight + border, 0xAA000000, 0.01f);
        fillTextured(model, normal, vertexConsumer, x, y, x + barWidth * percent, y + barHeight, argb, 0.02f);
        
        matrices.method_22909();
    }

    private static void fillTextured(Matrix4f model, Matrix3f normal, class_4588 vertexConsumer,
                                     float x1, float y1, float x2, float y2, int argb, float z) {
        // Unpacks the ARGB int into 0..1 floats, so 0xAA000000 yields black with alpha 170/255,
        // about 0.67.
        float a = (float) (argb >> 24 & 255) / 255.0F;
        float r = (float) (argb >> 16 & 255) / 255.0F;
        float g = (float) (argb >> 8 & 255) / 255.0F;
        float b = (float) (argb & 255) / 255.0F;

        // Full-brightness packed light
        int textureLight = 0xF000F0;
        int overlay = class_4608.field_21444;
        
        // The corners go (x1,y2), (x2,y2), (x2,y1), (x1,y1), mapping the whole texture from 0 to
        // 1. All four share the same colour, the default overlay, full light and a +Z normal.
        vertexConsumer.method_22918(model, x1, y2, z).method_22915(r, g, b, a).method_22913(0, 1).method_22922(overlay).method_60803(textureLight).method_22914(0.0f, 0.0f, 1.0f);
        vertexConsumer.method_22918(model, x2, y2, z).method_22915(r, g, b, a).method_22913(1, 1).method_22922(overlay).method_60803(textureLight).method_22914(0.0f, 0.0f, 1.0f);
        vertexConsumer.method_22918(model, x2, y1, z).method_22915(r, g, b, a).method_22913(1, 0).method_22922(overlay).method_60803(textureLight).method_22914(0.0f, 0.0f, 1.0f);
        vertexConsumer.method_22918(model, x1, y1, z).method_22915(r, g, b, a).method_22913(0, 0).method_22922(overlay).method_60803(textureLight).method_22914(0.0f, 0.0f, 1.0f);
    }
}
