package org.lorderia.strangerthings.client.render;

import java.util.Optional;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5617;

import org.lorderia.strangerthings.client.model.VecnaDeadBodyModel;
import org.lorderia.strangerthings.client.render.layer.VecnaDeadBodyArmorLayer;
import org.lorderia.strangerthings.entity.VecnaDeadBodyEntity;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * Renderer for Vecna's dead body entity.
 * Uses GeoEntityRenderer for GeckoLib animations.
 * 
 * During rendering we:
 * 1. Store the victim UUID in a ThreadLocal before rendering
 * 2. Preload the victim's skin so the model has it for this frame
 * 3. Override method_3936() to apply the falling height offset manually
 */
@Environment(EnvType.CLIENT)
public class VecnaDeadBodyRenderer extends GeoEntityRenderer<VecnaDeadBodyEntity> {

    /**
     * Thread-local storage for the current victim's UUID.
     * Set before rendering starts.
     */
    private static final ThreadLocal<UUID> CURRENT_VICTIM_UUID = new ThreadLocal<>();
    
    /**
     * Thread-local storage for the ID of the current entity being rendered.
     */
    private static final ThreadLocal<Integer> CURRENT_ENTITY_ID = new ThreadLocal<>();

    /**
     * Thread-local storage for the partial tick of the current render.
     */
    private static final ThreadLocal<Float> CURRENT_PARTIAL_TICK = new ThreadLocal<>();

    /**
     * Thread-local storage for the current entity being rendered.
     */
    private static final ThreadLocal<VecnaDeadBodyEntity> CURRENT_ENTITY = new ThreadLocal<>();

    public VecnaDeadBodyRenderer(class_5617.class_5618 context) {
        super(context, new VecnaDeadBodyModel());
        // 0.9375 is 15/16, applied to both scale axes.
        this.withScale(0.9375f, 0.9375f);
        // Add the armor layer
        this.addRenderLayer(new VecnaDeadBodyArmorLayer(this, context));
    }

    @Override
    public void method_3936(VecnaDeadBodyEntity entity, float entityYaw, float partialTick, class_4587 poseStack, class_4597 bufferSource, int packedLight) {
        // Store the current entity and context for model access
        CURRENT_ENTITY.set(entity);
        CURRENT_PARTIAL_TICK.set(partialTick);
        
        // Store entity ID for RenderLayers
        CURRENT_ENTITY_ID.set(entity.method_5628());
        
        Optional<UUID> victimUUIDOpt = entity.getVictimUUID();
        victimUUIDOpt.ifPresentOrElse(
            uuid -> {
                CURRENT_VICTIM_UUID.set(uuid);
                // PRELOAD: Warm up the skin cache before this frame renders
                VecnaDeadBodyModel.preloadSkin(uuid);
            },
            () -> CURRENT_VICTIM_UUID.set(null)
        );
        
        // The finally block clears the thread-locals even if rendering throws, so nothing leaks
        // into the next entity.
        try {
            // Apply Y offset BEFORE rendering
            if (entity.isAnimationStarted()) {
                // Smoothed height for this frame
                double smoothY = entity.getSmoothedY(partialTick);
                
                // Offset between the smoothed height and the interpolated entity position
                double lerpedY = class_3532.method_16436(partialTick, entity.field_5971, entity.method_23318());
                // Shifts the pose from the interpolated position to the smoothed height. Example:
                // smoothY 64.2 and lerpedY 65.0 shift the model by -0.8.
                double yOffset = smoothY - lerpedY;
                
                // Apply transformation
                poseStack.method_22903();
                poseStack.method_22904(0.0, yOffset, 0.0);
                super.method_3936(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
                poseStack.method_22909();
            } else {
                // Normal rendering
                super.method_3936(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
            }
        } finally {
            // Always clear thread locals
            clearCurrentRenderState();
        }
    }
    
    /**
     * Get the current victim UUID.
     * 
     * @return The victim's UUID if available, null otherwise
     */
    public static UUID getCurrentVictimUUID() {
        return CURRENT_VICTIM_UUID.get();
    }
    
    /**
     * Get the current entity ID being rendered.
     * 
     * @return The entity ID if available, null otherwise
     */
    public static Integer getCurrentEntityId() {
        return CURRENT_ENTITY_ID.get();
    }
    
    /**
     * Set the current victim UUID.
     */
    public static void setCurrentVictimUUID(UUID victimUUID) {
        // When these setters are used outside method_3936, the caller must also call
        // clearCurrentRenderState.
        CURRENT_VICTIM_UUID.set(victimUUID);
    }
    
    /**
     * Set the current entity ID.
     */
    public static void setCurrentEntityId(Integer entityId) {
        CURRENT_ENTITY_ID.set(entityId);
    }
    
    /**
     * Set the current render context (entity and partial tick).
     */
    public static void setCurrentRenderContext(VecnaDeadBodyEntity entity, float partialTick) {
        CURRENT_ENTITY.set(entity);
        CURRENT_PARTIAL_TICK.set(partialTick);
    }
    
    /**
     * Clear all thread-local render state.
     * Called at the end of render.
     */
    public static void clearCurrentRenderState() {
        // remove() drops this thread's entry instead of keeping a null value.
        CURRENT_VICTIM_UUID.remove();
        CURRENT_ENTITY_ID.remove();
        CURRENT_ENTITY.remove();
        CURRENT_PARTIAL_TICK.remove();
    }
}
