// Part of the host launcher: the start. It does Fabric Loader's part (the mods' main entrypoints, and in client mode
// their client entrypoints) and the Minecraft server's part (worlds, one operator player, 20 ticks a second), runs the
// player's commands and prints what the player is sent: chat and action-bar messages, other packets, and each payload
// with its id and values; in client mode payloads also reach the client's receivers, and the client's reach the server.
package host;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.fabric.impl.networking.PayloadTransport;
import net.minecraft.class_2561;
import net.minecraft.class_2596;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_7439;
import net.minecraft.server.MinecraftServer;

import java.nio.file.Path;
import java.util.function.Consumer;

public final class Host {
    private final HostServer server;
    private final HostClient client;
    private final Consumer<String> output;
    private Thread tickThread;

    private Host(Path runDir, boolean clientMode, Consumer<String> output) {
        this.output = output;
        HostLoader loader = HostLoader.init(clientMode ? EnvType.CLIENT : EnvType.SERVER, runDir);
        this.client = clientMode ? new HostClient(runDir.toFile(), output) : null;
        for (ModInitializer initializer : loader.createEntrypoints("main", ModInitializer.class)) {
            initializer.onInitialize();
        }
        if (clientMode) {
            for (ClientModInitializer initializer : loader.createEntrypoints("client", ClientModInitializer.class)) {
                initializer.onInitializeClient();
            }
        }
        this.server = new HostServer(runDir, this::printPacket);
        PayloadTransport.toClient = (player, payload) -> {
            output.accept("[payload to " + player.method_5477().getString() + "] " + payload.method_56479().comp_2242() + " " + payload);
            if (client != null) {
                client.client().execute(() -> ClientPlayNetworking.receive(payload));
            }
        };
        PayloadTransport.toServer = payload -> server.execute(() -> ServerPlayNetworking.receive(server.player(), payload));
    }

    /**
     * Starts the mod and the server in runDir, ticking on its own thread (realTime) or when {@link #tick} is called,
     * printing to output; in client mode the client's part runs too (see HostClient).
     */
    public static Host start(Path runDir, boolean realTime, boolean clientMode, Consumer<String> output) {
        Host host = new Host(runDir, clientMode, output);
        if (realTime) {
            host.tickThread = new Thread(host::runTicks, "Server thread");
            java.util.concurrent.CompletableFuture<Void> started = new java.util.concurrent.CompletableFuture<>();
            host.server.execute(() -> started.complete(null));
            host.tickThread.start();
            started.join();
        } else {
            host.startServer();
        }
        return host;
    }

    private void startServer() {
        server.start();
        server.connectPlayer();
        if (client != null) {
            client.join(server.player());
        }
    }

    /** One tick of the game: the server's, then the client's. */
    private void tickOnce() {
        server.tick();
        if (client != null) {
            client.tick();
        }
    }

    private void runTicks() {
        startServer();
        long next = System.nanoTime();
        while (server.method_3806()) {
            try {
                tickOnce();
            } catch (RuntimeException e) {
                output.accept("Exception ticking the server: " + e);
                e.printStackTrace();
            }
            next += 50_000_000L;
            long wait = next - System.nanoTime();
            if (wait > 0) {
                java.util.concurrent.locks.LockSupport.parkNanos(wait);
            } else {
                next = System.nanoTime();
            }
        }
    }

    private void printPacket(class_2596<?> packet) {
        if (packet instanceof class_7439 message) {
            output.accept(shown(message.comp_763(), message.comp_764()));
        } else {
            output.accept("[packet] " + packet);
        }
    }

    /** A message as the game shows it to the player: in the chat, or above the hotbar (overlay). */
    static String shown(class_2561 message, boolean overlay) {
        return (overlay ? "[action bar] " : "[chat] ") + message.getString();
    }

    /** Runs one typed line as the player's command, on the server thread, and waits for it to finish. */
    public void command(String line) {
        server.call(() -> {
            server.method_3734().method_44252(server.player().method_5671(), line);
            return null;
        });
    }

    /** Ticks the server the given number of times (when it does not tick on its own). */
    public void tick(int count) {
        for (int i = 0; i < count; i++) {
            tickOnce();
        }
    }

    /** Client mode: presses a key binding by translation key ("tap", "hold" or "release"); false if there is none. */
    public boolean press(String translationKey, String how) {
        return server.call(() -> client.press(translationKey, how));
    }

    /** Client mode: clicks the current screen's button with this label; false if there is none. */
    public boolean click(String label) {
        return server.call(() -> {
            boolean clicked = client.click(label);
            client.printScreen();
            return clicked;
        });
    }

    /** Client mode: Mod Menu's "Configure" button for the mod (see HostModMenu). */
    public void modmenu() {
        server.call(() -> {
            HostModMenu.configure(client.client(), output);
            client.printScreen();
            return null;
        });
    }

    /** Client mode: sets an entry of the config screen shown, "<label> <value>", as the player types or toggles it. */
    public void set(String labelAndValue) {
        server.call(() -> {
            HostModMenu.set(client.client().field_1755, labelAndValue, output);
            return null;
        });
    }

    public class_310 client() {
        return client == null ? null : client.client();
    }

    public MinecraftServer server() {
        return server;
    }

    public class_3222 player() {
        return server.player();
    }

    /** Stops the server: its stopping and stopped events fire and the worlds' states are saved. */
    public void stop() {
        if (client != null) {
            server.call(() -> {
                client.disconnect();
                return null;
            });
        }
        if (tickThread != null) {
            server.call(() -> {
                server.stop();
                return null;
            });
            try {
                tickThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } else {
            server.stop();
        }
    }
}
