// Part of the host launcher: its main. Starts the host in the current folder (argument "client": client mode), then
// reads standard input: a line starting with "/" runs as the player's command; in client mode "key.<name>" taps a key
// binding ("key.<name> hold" / "key.<name> release" hold it down and let it go) and "button <label>" clicks a button
// of the screen shown, "modmenu" opens the mod's config screen as Mod Menu does and "set <entry label> <value>" sets
// an entry of it; "stop" stops the server and exits.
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
        boolean client = args.length > 0 && args[0].equals("client");
        Host host = Host.start(Path.of("").toAbsolutePath(), true, client, System.out::println);
        System.out.println("Player joined. Type a command starting with / or \"stop\".");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.equals("stop")) {
                break;
            }
            String[] words = line.split(" ", 2);
            if (line.startsWith("/")) {
                host.command(line);
            } else if (client && line.startsWith("key.")) {
                if (!host.press(words[0], words.length > 1 ? words[1] : "tap")) {
                    System.out.println("No key binding " + words[0]);
                }
            } else if (client && words[0].equals("button") && words.length > 1) {
                if (!host.click(words[1])) {
                    System.out.println("No button \"" + words[1] + "\" on the screen shown");
                }
            } else if (client && line.equals("modmenu")) {
                host.modmenu();
            } else if (client && words[0].equals("set") && words.length > 1) {
                host.set(words[1]);
            } else if (!line.isEmpty()) {
                System.out.println(client ? "Type a command (/...), key.<name> [hold|release], button <label>, modmenu, set <entry label> <value> or stop"
                    : "Commands start with / (\"stop\" stops the server)");
            }
        }
        host.stop();
        System.out.println("Server stopped.");
        System.exit(0);
    }
}
