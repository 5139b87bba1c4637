/*
 * Reports whether the Flashback mod is showing a replay, found through reflection so this code
 * needs no compile-time link to that mod. Both the loaded check and the method lookup run once, at
 * class load.
 */
package org.lorderia.strangerthings.compat;

import java.lang.reflect.Method;

import net.fabricmc.api.EnvType;
import net.fabricmc.loader.api.FabricLoader;

public final class FlashbackReplayCompat {
	private static final boolean FLASHBACK_LOADED = FabricLoader.getInstance().isModLoaded("flashback");
	/**
	 * Must be declared after FLASHBACK_LOADED, because resolveIsInReplayMethod reads that field
	 * during static initialization.
	 */
	private static final Method IS_IN_REPLAY_METHOD = resolveIsInReplayMethod();

	private FlashbackReplayCompat() {
	}

	public static boolean isInReplay() {
		if (!FLASHBACK_LOADED
			|| FabricLoader.getInstance().getEnvironmentType() != EnvType.CLIENT
			|| IS_IN_REPLAY_METHOD == null) {
			return false;
		}

		try {
			return (Boolean) IS_IN_REPLAY_METHOD.invoke(null);
		} catch (ReflectiveOperationException ignored) {
			return false;
		}
	}

	private static Method resolveIsInReplayMethod() {
		if (!FLASHBACK_LOADED || FabricLoader.getInstance().getEnvironmentType() != EnvType.CLIENT) {
			return null;
		}

		try {
			Class<?> flashback = Class.forName("com.moulberry.flashback.Flashback");
			return flashback.getMethod("isInReplay");
		} catch (ReflectiveOperationException ignored) {
			return null;
		}
	}
}
