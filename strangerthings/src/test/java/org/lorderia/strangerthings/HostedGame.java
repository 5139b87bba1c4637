package org.lorderia.strangerthings;

import host.Host;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * The mod started as the program starts it (the host reads fabric.mod.json, runs the main entrypoint, starts the
 * server and connects the operator "Player"), in a fresh folder, ticking only when a test asks. Surefire gives each
 * test class its own JVM, so each class has its own game.
 */
public final class HostedGame {
    /**
     * Lines printed by the host. The host's callback adds to this list and callers copy from it,
     * so both lock on it.
     */
    private final List<String> output = new ArrayList<>();
    private final Host host;
    private final Path dir;

    public HostedGame() {
        // Server only, with an empty game folder.
        this(false, dir -> { });
    }

    /** A game in client mode too, or not; setup prepares the game folder before the start. */
    public HostedGame(boolean client, Setup setup) {
        try {
            dir = Files.createTempDirectory("strangerthings-test");
            // Setup runs before Host.start, so files it writes are in place when the game starts.
            setup.prepare(dir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        host = Host.start(dir, false, client, line -> {
            synchronized (output) {
                output.add(line);
            }
        });
    }

    /** Runs a typed line as the player's command and returns what was printed while it ran. */
    public List<String> run(String line) {
        return during(() -> host.command(line));
    }

    /** Ticks the server and returns what was printed meanwhile. */
    public List<String> tick(int ticks) {
        return during(() -> host.tick(ticks));
    }

    /** Does what a typed line does (a call on the host) and returns what was printed meanwhile. */
    public List<String> during(Runnable line) {
        // Lines already present are left out by starting at the size read before the action.
        int start = output.size();
        line.run();
        synchronized (output) {
            // Returns a copy, because a subList view fails once the host adds more lines.
            return new ArrayList<>(output.subList(start, output.size()));
        }
    }

    public interface Setup {
        void prepare(Path dir) throws IOException;
    }

    public Host host() {
        return host;
    }

    public Path dir() {
        return dir;
    }

    public void stop() {
        host.stop();
    }
}
