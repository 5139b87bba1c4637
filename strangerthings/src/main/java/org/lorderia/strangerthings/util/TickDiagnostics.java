/*
 * Optional per-tick profiler for the server, switched on only by the
 * strangerthings.tickDiagnostics system property. Callers wrap work in measure or call record to
 * add time under a section name. startTick clears the totals at the start of each tick. endTick
 * logs a warning listing the slowest sections, but only when the whole tick or any single section
 * goes over its threshold.
 */
package org.lorderia.strangerthings.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.server.MinecraftServer;

import org.lorderia.strangerthings.StrangerThingsMod;

public final class TickDiagnostics {
	/**
	 * Read once at class load. Changing the property later has no effect, and when it is false
	 * every public method does almost nothing.
	 */
	private static final boolean ENABLED = Boolean.parseBoolean(System
			.getProperty("strangerthings.tickDiagnostics", "false"));
	/**
	 * Long.getLong falls back to the given default when the property is missing or not a number,
	 * so the limits default to 45 ms per tick, 2 ms per section and 6 listed sections.
	 */
	private static final long SLOW_TICK_MS = Long
			.getLong("strangerthings.tickDiagnostics.slowTickMs", 45);
	private static final long SLOW_SECTION_MS = Long
			.getLong("strangerthings.tickDiagnostics.slowSectionMs", 2);
	private static final int TOP_SECTIONS = Integer
			.getInteger("strangerthings.tickDiagnostics.top", 6);

	private static final long SLOW_TICK_NANOS = SLOW_TICK_MS * 1_000_000L;
	private static final long SLOW_SECTION_NANOS = SLOW_SECTION_MS * 1_000_000L;

	private static long tickStartNanos = 0;
	private static long tickIndex = 0;
	private static final Map<String, Long> sectionNanos = new HashMap<>();

	private TickDiagnostics() {
	}

	public static void register() {
		if (!ENABLED) {
			return;
		}

		StrangerThingsMod.LOGGER.info(
				"[TickDiagnostics] Enabled (slowTick={}ms, slowSection={}ms)", SLOW_TICK_MS, SLOW_SECTION_MS);
		ServerTickEvents.START_SERVER_TICK.register(TickDiagnostics::startTick);
		ServerTickEvents.END_SERVER_TICK.register(TickDiagnostics::endTick);
	}

	/**
	 * The time is recorded in a finally block, so a section that throws is still counted before
	 * the exception propagates.
	 */
	public static void measure(String name, Runnable action) {
		if (!ENABLED) {
			action.run();
			return;
		}

		long start = System.nanoTime();
		try {
			action.run();
		} finally {
			record(name, System.nanoTime() - start);
		}
	}

	public static void record(String name, long nanos) {
		if (!ENABLED) {
			return;
		}
		// Times for the same name add up within a tick. For example, two 1.5 ms calls named "foo"
		// total 3 ms and count as slow against the 2 ms default.
		sectionNanos.merge(name, nanos, Long::sum);
	}

	private static void startTick(MinecraftServer server) {
		tickIndex++;
		tickStartNanos = System.nanoTime();
		// Clearing here limits each report to the current tick. Time recorded between endTick and
		// the next startTick is discarded.
		sectionNanos.clear();
	}

	private static void endTick(MinecraftServer server) {
		long totalNanos = System.nanoTime() - tickStartNanos;
		// Either condition alone triggers a report. A 10 ms tick whose sections include one at 3
		// ms is logged, while a 10 ms tick with all sections under 2 ms is not.
		boolean slowTick = totalNanos >= SLOW_TICK_NANOS;
		boolean slowSection = false;
		if (!sectionNanos.isEmpty()) {
			for (long nanos : sectionNanos.values()) {
				if (nanos >= SLOW_SECTION_NANOS) {
					slowSection = true;
					break;
				}
			}
		}

		if (!slowTick && !slowSection) {
			return;
		}

		List<Map.Entry<String, Long>> entries = new ArrayList<>(sectionNanos.entrySet());
		// Sorts descending by time so the cut at TOP_SECTIONS keeps the slowest sections.
		entries.sort((first, second) -> Long.compare(second.getValue(), first.getValue()));

		StringBuilder report = new StringBuilder(128);
		report.append("[TickDiagnostics] tick=")
				.append(formatMs(totalNanos))
				.append("ms");
		report.append(" sections=");
		// If the map is empty, or TOP_SECTIONS is zero or negative, the loop is skipped and the
		// line ends with an empty "sections=".
		int limit = Math.min(TOP_SECTIONS, entries.size());
		for (int i = 0; i < limit; i++) {
			if (i > 0) {
				report.append(", ");
			}
			Map.Entry<String, Long> entry = entries.get(i);
			report.append(entry.getKey())
					.append('=')
					.append(formatMs(entry.getValue()))
					.append("ms");
		}

		StrangerThingsMod.LOGGER.warn(report.toString());
	}

	private static String formatMs(long nanos) {
		return String.format(Locale.US, "%.2f", nanos / 1_000_000.0);
	}
}
