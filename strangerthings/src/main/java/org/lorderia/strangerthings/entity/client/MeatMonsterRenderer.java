/*
 * Client-only GeckoLib renderer that draws MeatMonsterEntity through a new MeatMonsterModel and
 * keeps the base renderer's shadow.
 */
package org.lorderia.strangerthings.entity.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_5617;

import org.lorderia.strangerthings.entity.MeatMonsterEntity;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

@Environment(EnvType.CLIENT)
public class MeatMonsterRenderer extends GeoEntityRenderer<MeatMonsterEntity> {
    public MeatMonsterRenderer(class_5617.class_5618 context) {
        super(context, new MeatMonsterModel());
    }
}
