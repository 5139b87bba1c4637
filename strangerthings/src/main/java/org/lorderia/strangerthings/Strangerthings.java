/*
 * Second ModInitializer whose onInitialize does nothing and registers no content.
 */
package org.lorderia.strangerthings;

import net.fabricmc.api.ModInitializer;

public class Strangerthings implements ModInitializer {
	@Override
	public void onInitialize() {}
}
