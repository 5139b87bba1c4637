/*
 * Item with no behaviour beyond the base item class.
 */
package org.lorderia.strangerthings.item;

import net.minecraft.class_1792;

public class TelekinesisItem extends class_1792 {
    public TelekinesisItem(class_1792.class_1793 settings) {
        super(settings);
    }
}
