/*
 * Client-only renderer that draws the demo bat entity through GeckoLib's GeoEntityRenderer using
 * DemoBatEntityModel. Its constructor also sets an inherited float field to 0.3.
 */
package org.lorderia.strangerthings.client.render;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_5617;

import org.lorderia.strangerthings.client.model.DemoBatEntityModel;
import org.lorderia.strangerthings.entity.DemoBatEntity;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

@Environment(EnvType.CLIENT)
public class DemoBatRenderer extends GeoEntityRenderer<DemoBatEntity> {

    public DemoBatRenderer(class_5617.class_5618 context) {
        super(context, new DemoBatEntityModel());
        this.field_4673 = 0.3f;
    }
}
