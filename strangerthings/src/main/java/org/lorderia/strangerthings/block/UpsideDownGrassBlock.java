/*
 * Subclasses class_2248, passing the given settings straight to super and adding no behaviour.
 */
package org.lorderia.strangerthings.block;

import net.minecraft.class_2248;
import net.minecraft.class_4970;

public class UpsideDownGrassBlock extends class_2248 {
    public UpsideDownGrassBlock(class_4970.class_2251 settings) {
        super(settings);
    }
}
