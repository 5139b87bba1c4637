/*
 * Holds constant flags, all false, that switch debug slash commands and debug subcommands on or
 * off.
 */
package org.lorderia.strangerthings.command;

public final class DebugCommandToggles {
	/**
	 * A private constructor stops instantiation; the class only carries constants.
	 */
	private DebugCommandToggles() {}

	// Debug slash commands are disabled.
	public static final boolean REGISTER_MONSTER_NUMBERS = false;
	public static final boolean REGISTER_TUNNEL = false;
	public static final boolean REGISTER_BATSWARM = false;
	public static final boolean REGISTER_BDE_DEMO = false;
	public static final boolean REGISTER_CORPSE_DEMO = false;

	// Additional debug subcommands kept disabled by default.
	public static final boolean ENABLE_VECNA_CURSE_DEBUG_SUBCOMMANDS = false;
	public static final boolean ENABLE_VECNA_KILL_TEST_SUBCOMMAND = false;
	public static final boolean ENABLE_RIFT_DEBUG_SUBCOMMANDS = false;
	public static final boolean ENABLE_DEMOGORGON_DEBUG_SUBCOMMANDS = false;
}
