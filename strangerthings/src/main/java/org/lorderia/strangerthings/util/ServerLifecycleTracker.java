/*
 * Keeps a static handle to the running MinecraftServer. The handle is set when the server starts
 * and cleared to null when it stops. getServer returns null before register is called, before
 * startup and after shutdown.
 */
package org.lorderia.strangerthings.util;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.server.MinecraftServer;

public final class ServerLifecycleTracker {
	private static MinecraftServer server;

	private ServerLifecycleTracker() {
	}

	public static void register() {
		ServerLifecycleEvents.SERVER_STARTED.register((MinecraftServer startedServer) -> server = startedServer);
		ServerLifecycleEvents.SERVER_STOPPED.register((MinecraftServer stoppedServer) -> server = null);
	}

	public static MinecraftServer getServer() {
		return server;
	}
}
