// Stand-in for GeckoLib 4's GeoEntityRenderer: processes the entity's animation controllers, then draws it at its
// scale, walking its baked model's bones and giving each to the render layers (drawing the cubes themselves does
// nothing), then the name tag.
package software.bernie.geckolib.renderer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5617;
import net.minecraft.class_897;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class GeoEntityRenderer<T extends class_1297 & GeoAnimatable> extends class_897<T> implements GeoRenderer<T> {
    protected final GeoModel<T> model;
    protected final List<GeoRenderLayer<T>> renderLayers = new ArrayList<>();
    protected float scaleWidth = 1.0F;
    protected float scaleHeight = 1.0F;

    public GeoEntityRenderer(class_5617.class_5618 context, GeoModel<T> model) {
        super(context);
        this.model = model;
    }

    @Override
    public GeoModel<T> getGeoModel() {
        return model;
    }

    public GeoEntityRenderer<T> withScale(float scaleWidth, float scaleHeight) {
        this.scaleWidth = scaleWidth;
        this.scaleHeight = scaleHeight;
        return this;
    }

    public GeoEntityRenderer<T> addRenderLayer(GeoRenderLayer<T> renderLayer) {
        renderLayers.add(renderLayer);
        return this;
    }

    @Override
    public class_2960 method_3931(T animatable) {
        return model.getTextureResource(animatable);
    }

    @Override
    public void method_3936(T entity, float yaw, float tickDelta, class_4587 poseStack, class_4597 bufferSource, int packedLight) {
        // As GeckoLib: moving when a living entity's velocity reaches the motion threshold (0.015).
        double avgVelocity = (Math.abs(entity.method_18798().field_1352) + Math.abs(entity.method_18798().field_1350)) / 2.0;
        boolean moving = entity instanceof class_1309 && avgVelocity >= 0.015;
        for (AnimationController<?> controller : entity.getAnimatableInstanceCache().getManager().getAnimationControllers().values()) {
            controller.process(moving);
        }
        poseStack.method_22903();
        // Scales the model but never turns it by the entity's yaw, unlike GeckoLib, which rotates
        // it before drawing.
        poseStack.method_22905(scaleWidth, scaleHeight, scaleWidth);
        class_1921 renderType = model.getRenderType(entity, method_3931(entity));
        class_4588 buffer = bufferSource.getBuffer(renderType);
        BakedGeoModel bakedModel = model.getBakedModel(model.getModelResource(entity));
        for (GeoBone bone : bakedModel.topLevelBones()) {
            // Passes one fixed overlay value every frame, unlike GeckoLib, which picks the overlay
            // from the entity's hurt or death state.
            renderRecursively(poseStack, entity, bone, renderType, bufferSource, buffer, tickDelta, packedLight, class_4608.field_21444);
        }
        poseStack.method_22909();
        super.method_3936(entity, yaw, tickDelta, poseStack, bufferSource, packedLight);
    }

    private void renderRecursively(class_4587 poseStack, T entity, GeoBone bone, class_1921 renderType, class_4597 bufferSource,
            class_4588 buffer, float partialTick, int packedLight, int packedOverlay) {
        // Applies no bone pivot, rotation or scale and draws no cubes, unlike GeckoLib, so every
        // layer sees the same scaled root pose for each bone.
        poseStack.method_22903();
        for (GeoRenderLayer<T> layer : renderLayers) {
            layer.renderForBone(poseStack, entity, bone, renderType, bufferSource, buffer, partialTick, packedLight, packedOverlay);
        }
        for (GeoBone child : bone.getChildBones()) {
            renderRecursively(poseStack, entity, child, renderType, bufferSource, buffer, partialTick, packedLight, packedOverlay);
        }
        poseStack.method_22909();
    }
}
