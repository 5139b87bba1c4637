package org.lorderia.strangerthings.duck;

import net.minecraft.class_4538;

/**
 * The strangerthings$ prefix keeps this method from clashing with implementers' members.
 */
public interface StructureAccessorDuck {
	/**
	 * Returns the underlying world view that this accessor wraps.
	 */
	class_4538 strangerthings$getWorldView();
}
