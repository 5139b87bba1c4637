// Part of the host launcher: its main. Starts the host in the current folder, then reads standard input: a line
// starting with "/" runs as the player's command; "stop" stops the server and exits.
package host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

public final class Launcher {
    private Launcher() {
    }

    public static void main(String[] args) throws IOException {
        Host host = Host.start(Path.of("").toAbsolutePath(), true, System.out::println);
        System.out.println("Player joined. Type a command starting with / or \"stop\".");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.equals("stop")) {
                break;
            }
            if (line.startsWith("/")) {
                host.command(line);
            } else if (!line.isEmpty()) {
                System.out.println("Commands start with / (\"stop\" stops the server)");
            }
        }
        host.stop();
        System.out.println("Server stopped.");
        System.exit(0);
    }
}
