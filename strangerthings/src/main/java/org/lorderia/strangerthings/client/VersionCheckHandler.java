package org.lorderia.strangerthings.client;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.minecraft.class_124;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_2583;
import net.minecraft.class_310;
import net.minecraft.class_5250;

import org.lorderia.strangerthings.StrangerThingsMod;

/**
 * Checks for mod updates against a remote version file.
 * Runs once per session when the player joins.
 */
@Environment(EnvType.CLIENT)
public class VersionCheckHandler {
    /**
     * Read once when the class loads, so the system property must be set before this class is
     * first used. Without it the built-in default address is fetched.
     */
    private static final String VERSION_URL = System.getProperty("strangerthings.versionUrl", "https://updates.example/strangerthings/currentVersion");
    private static final String DISCORD_URL = "https://discord.example/channels/strangerthings";
    
    /**
     * Never reset in this class, so only the first join of a run triggers a check. It is set
     * before the worker starts, so a failed or slow check is not retried on a later join.
     */
    private static boolean checkedThisSession = false;

    /**
     * Called when the player joins the server/world.
     * Fetches the current version from the remote file and compares with installed version.
     */
    public static void onJoinServer() {
        // Called on every join; only the first call gets past this line.
        if (checkedThisSession) return;
        checkedThisSession = true;

        // Run check asynchronously to not block the game
        Thread thread = new Thread(() -> {
            try {
                // Get installed version from mod metadata
                String localVersion = FabricLoader.getInstance()
                    .getModContainer("strangerthings")
                    .map(ModContainer::getMetadata)
                    .map(meta -> meta.getVersion().getFriendlyString())
                    .orElse("unknown");

                // Fetch latest version from the remote version file
                URL url = URI.create(VERSION_URL).toURL();
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                // Each timeout is 5000 ms: at most 5 s to connect, and at most 5 s for any single
                // wait on the response.
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(5000);

                String remoteVersion;
                try (BufferedReader reader = new BufferedReader(
                        new InputStreamReader(conn.getInputStream()))) {
                    // Only the first response line is used. An empty body makes readLine return
                    // null; the trim then throws, and the catch below ends the check quietly.
                    remoteVersion = reader.readLine().trim();
                }

                // Compare versions
                if (!localVersion.equals("unknown") && !localVersion.equals(remoteVersion)) {
                    // Check if remote is actually newer (simple comparison)
                    if (isOlderThan(localVersion, remoteVersion)) {
                        // Send chat message on main thread
                        class_310 client = class_310.method_1551();
                        // The message is handed to client.execute so it is built and sent from
                        // there rather than from this worker thread.
                        client.execute(() -> {
                            // The player may be gone by the time the fetch finishes; then no
                            // message is shown.
                            if (client.field_1724 == null) return;
                            
                            // Create message: [Stranger Things] You are running v{local} but v{remote} is available! Click [here] to download it from the Discord!
                            var prefix = class_2561.method_43470("[Stranger Things] ")
                                .method_27695(class_124.field_1061, class_124.field_1067);
                            var message = class_2561.method_43470("You are running v" + localVersion + " but v" + remoteVersion + " is available! Click ")
                                .method_27692(class_124.field_1054);
                            var link = class_2561.method_43470("here")
                                .method_10862(class_2583.field_24360
                                    .method_10977(class_124.field_1075)
                                    .method_30938(true)
                                    .method_10958(new class_2558(class_2558.class_2559.field_11749, DISCORD_URL))
                                    .method_10949(new class_2568(class_2568.class_5247.field_24342, 
                                        class_2561.method_43470("Open Discord to download the latest version"))));
                            var suffix = class_2561.method_43470(" to download it from the Discord!")
                                .method_27692(class_124.field_1054);
                            
                            client.field_1724.method_7353(prefix.method_10852(message).method_10852(link).method_10852(suffix), false);
                        });
                    }
                }
            } catch (Exception e) {
                // Version checking is non-critical, so only log at debug level
                StrangerThingsMod.LOGGER.debug("Version check failed (this is non-critical): {}", e.getMessage());
            }
        }, "StrangerThings-VersionCheck");
        // A daemon thread, so a hanging request cannot keep the JVM from exiting.
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Simple version comparison - checks if local is older than remote.
     * Handles dotted numeric versions like "1.2.3"
     */
    private static boolean isOlderThan(String local, String remote) {
        // Parts are compared as numbers, and missing parts count as 0. "1.10" vs "1.9" gives 10 >
        // 9, so false. "1.2" vs "1.2.1" is read as 1.2.0 < 1.2.1, so true.
        try {
            String[] localParts = local.split("\\.");
            String[] remoteParts = remote.split("\\.");
            
            int len = Math.max(localParts.length, remoteParts.length);
            for (int i = 0; i < len; i++) {
                // parseInt throws on a part like "3-beta", or on the empty part in "1..2". That
                // sends the whole comparison to the fallback.
                int l = i < localParts.length ? Integer.parseInt(localParts[i]) : 0;
                int r = i < remoteParts.length ? Integer.parseInt(remoteParts[i]) : 0;
                if (l < r) return true;
                if (l > r) return false;
            }
            return false; // Versions are equal
        } catch (NumberFormatException e) {
            // If parsing fails, treat any difference as outdated
            return !local.equals(remote);
        }
    }
}
