// Part of the host launcher: the client's part, in client mode. A Minecraft client whose world and player mirror the
// server's (blocks read from the server's world; the entities the server lets the player see, with their positions
// and tracked data, copied each tick, as the game's packets would carry them), ticked after each server tick; its
// key bindings can be pressed (the use, attack and sneak keys, and the movement keys while the player rides, act
// through PlayerActions) and its screens' buttons clicked; its player's messages are printed as the game shows them
// (chat or action bar).
package host;

import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2791;
import net.minecraft.class_2806;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_315;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3610;
import net.minecraft.class_364;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_746;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

final class HostClient {
    private final class_310 client;
    private final Consumer<String> output;
    private final Map<Integer, class_1297> mirrored = new HashMap<>();
    private final List<class_304> pendingRelease = new ArrayList<>();
    private class_634 networkHandler;
    private class_3222 serverPlayer;
    private class_437 shownScreen;
    private PlayerActions actions;

    HostClient(File runDir, Consumer<String> output) {
        this.client = new class_310(runDir);
        this.output = output;
    }

    class_310 client() {
        return client;
    }

    /** The player joined the server: the client gets its world and player, and the join event fires. */
    void join(class_3222 player) {
        this.serverPlayer = player;
        this.actions = new PlayerActions(client, player.method_5682());
        this.networkHandler = new class_634(client, player.method_5667(), player.method_5477().getString());
        enter(player.method_51469());
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(networkHandler, ClientPlayNetworking.getSender(), client);
    }

    private void enter(class_3218 serverWorld) {
        class_638 world = new MirrorWorld(serverWorld);
        class_746 player = new class_746(client, world, networkHandler) {
            @Override
            public void method_7353(class_2561 message, boolean overlay) {
                output.accept(Host.shown(message, overlay));
            }
        };
        player.method_5838(serverPlayer.method_5628());
        player.method_5826(serverPlayer.method_5667());
        mirrored.clear();
        client.field_1687 = world;
        client.field_1724 = player;
        world.method_53875(player);
        client.method_1504(player);
        copyPlayer();
    }

    /** The server stops: the client is disconnected. */
    void disconnect() {
        if (networkHandler != null) {
            ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(networkHandler, client);
        }
    }

    /** One client tick after a server tick: the mirror catches up, the client ticks and draws a frame. */
    void tick() {
        if (client.field_1687 == null) {
            return;
        }
        if (client.field_1687.method_27983() != serverPlayer.method_37908().method_27983()) {
            enter(serverPlayer.method_51469());
        }
        copyPlayer();
        mirrorEntities(serverPlayer.method_51469());
        client.method_1574();
        actions.tick(serverPlayer);
        releaseTaps();
        client.method_1523(false);
        printScreen();
    }

    /** Prints the screen shown, if it changed: its class, title and buttons (and a config screen's entries). */
    void printScreen() {
        if (client.field_1755 != shownScreen) {
            shownScreen = client.field_1755;
            output.accept(shownScreen == null ? "[screen] closed" : "[screen] " + shownScreen.getClass().getSimpleName() + " \"" + shownScreen.field_22785.getString() + "\" " + buttonLabels(shownScreen));
            HostModMenu.describe(shownScreen, output);
        }
    }

    private void copyPlayer() {
        class_746 player = client.field_1724;
        player.method_5808(serverPlayer.method_23317(), serverPlayer.method_23318(), serverPlayer.method_23321(), serverPlayer.method_36454(), serverPlayer.method_36455());
        player.method_6033(serverPlayer.method_6032());
    }

    private void mirrorEntities(class_3218 serverWorld) {
        class_638 world = client.field_1687;
        Map<Integer, class_1297> seen = new HashMap<>();
        for (class_1297 entity : serverWorld.method_27909()) {
            if (entity == serverPlayer || entity.method_31481()
                    || !serverWorld.method_14178().field_17254.isTracking(entity, serverPlayer)) {
                continue;
            }
            class_1297 copy = mirrored.get(entity.method_5628());
            if (copy == null) {
                copy = entity.method_5864().method_5883(world);
                if (copy == null) {
                    continue;
                }
                copy.method_5838(entity.method_5628());
                copy.method_5826(entity.method_5667());
                copy.method_5808(entity.method_23317(), entity.method_23318(), entity.method_23321(), entity.method_36454(), entity.method_36455());
                world.method_53875(copy);
            }
            copy.method_5759(entity.method_23317(), entity.method_23318(), entity.method_23321(), entity.method_36454(), entity.method_36455(), 3);
            copy.method_18799(entity.method_18798());
            copy.method_5841().method_12779(entity.method_5841().method_46357());
            if (entity instanceof class_1309 living && copy instanceof class_1309 livingCopy) {
                livingCopy.method_5636(living.method_43078());
                livingCopy.method_5847(living.field_6241);
                livingCopy.method_6033(living.method_6032());
            }
            seen.put(entity.method_5628(), copy);
        }
        for (class_1297 gone : mirrored.values()) {
            if (!seen.containsKey(gone.method_5628())) {
                gone.method_31472();
            }
        }
        mirrored.clear();
        mirrored.putAll(seen);
    }

    /** Presses a key binding by its translation key: a tap (press, one tick, release), or "hold" / "release". */
    boolean press(String translationKey, String how) {
        class_304 binding = binding(translationKey);
        if (binding == null) {
            return false;
        }
        if (!how.equals("release")) {
            class_304.method_1420(KeyBindingHelper.getBoundKeyOf(binding));
            class_304.method_1416(KeyBindingHelper.getBoundKeyOf(binding), true);
        }
        if (how.equals("release") || how.equals("tap")) {
            pendingRelease.add(binding);
        }
        return true;
    }

    /** Taps are let go after the next client tick has seen them. */
    private void releaseTaps() {
        for (class_304 binding : pendingRelease) {
            class_304.method_1416(KeyBindingHelper.getBoundKeyOf(binding), false);
        }
        pendingRelease.clear();
    }

    private class_304 binding(String translationKey) {
        class_315 options = client.field_1690;
        for (class_304 vanilla : new class_304[]{options.field_1904, options.field_1886, options.field_1871, options.field_1832,
                options.field_1894, options.field_1881, options.field_1913, options.field_1849, options.field_1903}) {
            if (vanilla.method_1431().equals(translationKey)) {
                return vanilla;
            }
        }
        return KeyBindingHelper.byTranslationKey(translationKey);
    }

    /** Clicks the current screen's button with this label. */
    boolean click(String label) {
        class_437 screen = client.field_1755;
        if (screen == null) {
            return false;
        }
        for (class_364 element : screen.method_25396()) {
            if (element instanceof class_4185 button && button.method_25369().getString().equals(label)) {
                button.method_25306();
                return true;
            }
        }
        return false;
    }

    private static List<String> buttonLabels(class_437 screen) {
        List<String> labels = new ArrayList<>();
        for (class_364 element : screen.method_25396()) {
            if (element instanceof class_4185 button) {
                labels.add("[" + button.method_25369().getString() + "]");
            }
        }
        return labels;
    }

    /** The client's world: its blocks are the server world's (the game sends them in chunk packets). */
    private static final class MirrorWorld extends class_638 {
        private final class_3218 server;

        MirrorWorld(class_3218 server) {
            super(server.method_27983(), server.method_8597(), server.method_23753(class_2338.field_10980), server.method_8412());
            this.server = server;
        }

        @Override
        public class_2680 method_8320(class_2338 pos) {
            return server.method_8320(pos);
        }

        @Override
        public class_3610 method_8316(class_2338 pos) {
            return server.method_8316(pos);
        }

        @Override
        public class_2586 method_8321(class_2338 pos) {
            return server.method_8321(pos);
        }

        @Override
        public class_2791 method_8402(int chunkX, int chunkZ, class_2806 leastStatus, boolean create) {
            return server.method_8402(chunkX, chunkZ, leastStatus, create);
        }

        @Override
        public boolean method_8393(int chunkX, int chunkZ) {
            return server.method_8393(chunkX, chunkZ);
        }

        @Override
        public long method_8532() {
            return server.method_8532();
        }
    }
}
