package org.lorderia.strangerthings;

import com.sun.net.httpserver.HttpServer;
import host.UpdateServer;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The update check on join, against the stand-in update server (the check runs once a session, so the same version's
 * case starts its own game: UpdateCheckSameVersionTest).
 */
class UpdateCheckTest {
    @Test
    void aNewerVersionIsAnnouncedInTheChat() throws Exception {
        List<String> out = joinServing("1.2.0");
        assertTrue(out.contains("[chat] [Stranger Things] You are running v1.0.0 but v1.2.0 is available! Click here to download it from the Discord!"), out.toString());
    }

    /** Starts the game in client mode, pointed at the stand-in serving this version; what was printed once the check ended. */
    static List<String> joinServing(String version) throws Exception {
        Path file = Files.createTempFile("currentVersion", ".txt");
        Files.writeString(file, version + "\n");
        // Port 0 lets the system pick a free port, which is read back for the URL.
        HttpServer server = UpdateServer.start(0, file);
        // Set before the game starts, so the check reads this URL. It stays set in this JVM until
        // the next call replaces it.
        System.setProperty("strangerthings.versionUrl", "http://localhost:" + server.getAddress().getPort() + "/strangerthings/currentVersion");
        HostedGame game = new HostedGame(true, dir -> { });
        // the check runs on its own thread; what it shows, it shows on the client's next tick
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // getAllStackTraces lists only live threads, so a check that has already finished is
            // not waited for.
            if (thread.getName().equals("StrangerThings-VersionCheck")) {
                thread.join();
            }
        }
        List<String> out = game.tick(1);
        game.stop();
        // stop(0) closes the server at once, without waiting for open exchanges.
        server.stop(0);
        return out;
    }
}
