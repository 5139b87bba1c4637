package org.lorderia.strangerthings.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_7157;
import net.minecraft.server.MinecraftServer;

import org.lorderia.strangerthings.config.StrangerThingsConfig;
import org.lorderia.strangerthings.network.MonsterNumberSyncPayload;

/**
 * Operator command for the monster numbers shown over mobs.
 *
 * The flag is stored in StrangerThingsConfig and synced to clients via
 * MonsterNumberSyncPayload.
 *
 * Command syntax:
 *   /monsternumbers         → toggles ON/OFF (no subcommand)
 *   /monsternumbers on      → enables monster numbers
 *   /monsternumbers off     → disables monster numbers
 *   /monsternumbers status  → shows current state
 */
public class MonsterNumberCommand {

    /** Server-side state, synced to clients and saved to the config. */
    private static boolean enabled = false;

    public static void register() {
        CommandRegistrationCallback.EVENT.register(MonsterNumberCommand::registerCommands);
    }

    private static void registerCommands(
            CommandDispatcher<class_2168> dispatcher,
            class_7157 registryAccess,
            class_2170.class_5364 environment
    ) {
        dispatcher.register(
                class_2170.method_9247("monsternumbers")
                        .requires(source -> source.method_9259(2))
                        // /monsternumbers  → toggle
                        .executes(MonsterNumberCommand::toggleAndShowStatus)
                        // /monsternumbers on
                        .then(class_2170.method_9247("on")
                                .executes(ctx -> setEnabled(ctx, true)))
                        // /monsternumbers off
                        .then(class_2170.method_9247("off")
                                .executes(ctx -> setEnabled(ctx, false)))
                        // /monsternumbers status
                        .then(class_2170.method_9247("status")
                                .executes(MonsterNumberCommand::showStatus))
        );
    }

    // ---- sub-command handlers ------------------------------------------------

    private static int toggleAndShowStatus(CommandContext<class_2168> context) {
        // This flips the in-memory field, not the config value, then stores, saves and syncs in
        // that order. The sync reads the field, so the field must already hold the new value.
        enabled = !enabled;
        StrangerThingsConfig.setMonsterNumbersEnabled(enabled);
        StrangerThingsConfig.save();
        syncToAllPlayers(context.getSource().method_9211());
        context.getSource().method_9226(() -> statusText(enabled), false);
        return 1;
    }

    /**
     * The save and sync run even when value already matches. Repeating on or off re-sends the flag
     * to every player.
     */
    private static int setEnabled(CommandContext<class_2168> context, boolean value) {
        enabled = value;
        StrangerThingsConfig.setMonsterNumbersEnabled(enabled);
        StrangerThingsConfig.save();
        syncToAllPlayers(context.getSource().method_9211());
        context.getSource().method_9226(() -> statusText(enabled), false);
        return 1;
    }

    private static int showStatus(CommandContext<class_2168> context) {
        // This reads only the field. It causes no config read and no network traffic.
        context.getSource().method_9226(() -> statusText(enabled), false);
        return 1;
    }

    // ---- shared helpers ------------------------------------------------------

    /** Sends the current flag to every connected player. */
    public static void syncToAllPlayers(MinecraftServer server) {
        // One payload captures the value at call time and is shared by all sends. With no players
        // online, nothing is sent.
        MonsterNumberSyncPayload payload = new MonsterNumberSyncPayload(enabled);
        for (class_3222 player : server.method_3760().method_14571()) {
            ServerPlayNetworking.send(player, payload);
        }
    }

    /** Current server-side state. */
    public static boolean isEnabled() {
        return enabled;
    }

    /** Restores the saved state without saving or syncing. */
    public static void setEnabledFromConfig(boolean value) {
        // Players already connected keep their last received value until syncToAllPlayers runs.
        enabled = value;
    }

    /**
     * The parameter shadows the field, so the text reflects the value passed in. ON and OFF get
     * different formatting.
     */
    private static class_2561 statusText(boolean enabled) {
        class_2561 prefix = class_2561.method_43470("[Hivemind] ")
                .method_27692(class_124.field_1065);
        class_2561 label = class_2561.method_43470("Monster numbers: ")
                .method_27692(class_124.field_1068);
        class_2561 state = class_2561.method_43470(enabled ? "ON" : "OFF")
                .method_27692(enabled ? class_124.field_1060 : class_124.field_1061);
        return prefix.method_27661().method_10852(label).method_10852(state);
    }
}
