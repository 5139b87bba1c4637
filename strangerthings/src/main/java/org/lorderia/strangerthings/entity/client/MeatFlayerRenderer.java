/*
 * Client-only GeckoLib renderer that draws MeatFlayerEntity through a new MeatFlayerModel and
 * widens its shadow to a radius of 1.2.
 */
package org.lorderia.strangerthings.entity.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_5617;

import org.lorderia.strangerthings.entity.MeatFlayerEntity;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

@Environment(EnvType.CLIENT)
public class MeatFlayerRenderer extends GeoEntityRenderer<MeatFlayerEntity> {
    public MeatFlayerRenderer(class_5617.class_5618 context) {
        // The shadow radius is set after super so that it replaces the base renderer's default.
        super(context, new MeatFlayerModel());
        // Larger shadow for the big MeatFlayer
        this.field_4673 = 1.2f;
    }
}
