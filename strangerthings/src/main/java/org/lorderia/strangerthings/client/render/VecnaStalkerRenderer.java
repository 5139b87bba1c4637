/*
 * Draws the stalker entity through GeckoLib's entity renderer, paired with its own model and drawn
 * at unchanged size.
 */
package org.lorderia.strangerthings.client.render;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_5617;

import org.lorderia.strangerthings.client.model.VecnaStalkerModel;
import org.lorderia.strangerthings.entity.VecnaStalkerEntity;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * Renderer for Vecna's Stalker entity.
 * Uses GeoEntityRenderer for GeckoLib animations.
 */
@Environment(EnvType.CLIENT)
public class VecnaStalkerRenderer extends GeoEntityRenderer<VecnaStalkerEntity> {

    public VecnaStalkerRenderer(class_5617.class_5618 context) {
        // The renderer creates its own model instance.
        super(context, new VecnaStalkerModel());
        // A factor of 1.0 on both axes keeps the model at its authored size.
        this.withScale(1.0f, 1.0f);
    }
}
