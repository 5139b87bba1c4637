/*
 * Starts the game three times as separate processes in one folder, so the world carries over from
 * one start to the next. The first start runs without Immersive Portals and creates a fallback
 * rift. The second runs with Immersive Portals, which converts that rift. The third runs without
 * it again, which restores the rift from its backup and then removes it. Each start is given its
 * command lines and then stop on standard input, and returns the whole log.
 */
package org.lorderia.strangerthings;

import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertTrue;

/** A world's rifts change kind as Immersive Portals is added to the game and removed again, over three starts. */
class RiftConversionTest {
    @Test
    void fallbackRiftBecomesAnImmersivePortalsRiftAndBack() throws Exception {
        Path dir = Files.createTempDirectory("strangerthings-conversion");
        String first = start(dir, "", "/rift create");
        assertTrue(first.contains("Created Upside Down rift portal"), first);
        String added = start(dir, "immersive_portals");
        assertTrue(added.contains("[RiftConversion] Converted fallback rift at"), added);
        assertTrue(added.contains("Collected 1 IP rift backup entries"), added);
        String removed = start(dir, "", "/rift remove 10");
        assertTrue(removed.contains("Restored 1 of 1 backup rift(s) as fallback"), removed);
        assertTrue(removed.contains("Removed 1 rift(s)"), removed);
    }

    /** The start, as the user runs it in the folder with the optional mods named; types the lines, then stop. */
    private static String start(Path dir, String mods, String... lines) throws IOException, InterruptedException {
        List<String> command = new ArrayList<>();
        // Reuses this JVM's executable, input arguments and class path, so each child runs with
        // the test's own settings, with -Dmods added and host.Launcher as its main class.
        command.add(ProcessHandle.current().info().command().orElseThrow());
        command.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
        command.addAll(List.of("-Dmods=" + mods, "-cp", System.getProperty("java.class.path"), "host.Launcher"));
        Path output = dir.resolve("start.log");
        // Error output is merged into the same log file, so the checks see both streams.
        Process process = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).redirectOutput(output.toFile()).start();
        try (OutputStream in = process.getOutputStream()) {
            in.write((String.join("\n", lines) + "\nstop\n").getBytes(StandardCharsets.UTF_8));
        }
        // After three minutes the process is killed, and whatever the log holds by then is
        // returned for the checks.
        if (!process.waitFor(3, TimeUnit.MINUTES)) {
            process.destroyForcibly();
        }
        return Files.readString(output);
    }
}
