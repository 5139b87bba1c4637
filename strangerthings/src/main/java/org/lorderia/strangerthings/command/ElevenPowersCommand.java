/*
 * Registers an operator-only "elevenpowers" command with give and remove subcommands, each taking
 * a multi-player "targets" argument. give calls TelekinesisPowerManager.grantPowers for every
 * selected player. remove revokes through TelekinesisPowerManager and then calls
 * TelekinesisManager.disablePsychicMode. Each handler sends one confirmation per player and
 * returns the number selected.
 */
package org.lorderia.strangerthings.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;

import java.util.Collection;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_124;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_7157;

import org.lorderia.strangerthings.ability.TelekinesisManager;
import org.lorderia.strangerthings.ability.TelekinesisPowerManager;

public class ElevenPowersCommand {

    /**
     * Call once during startup so the command tree is added whenever commands are registered.
     */
    public static void register() {
        CommandRegistrationCallback.EVENT.register(ElevenPowersCommand::registerCommands);
    }

    private static void registerCommands(
        CommandDispatcher<class_2168> dispatcher,
        class_7157 registryAccess,
        class_2170.class_5364 environment
    ) {
        // The permission check on the root literal covers both subcommands.
        dispatcher.register(
            class_2170.method_9247("elevenpowers")
                .requires(source -> source.method_9259(2))
                .then(class_2170.method_9247("give")
                    .then(class_2170.method_9244("targets", class_2186.method_9308())
                        .executes(ElevenPowersCommand::givePowers)))
                .then(class_2170.method_9247("remove")
                    .then(class_2170.method_9244("targets", class_2186.method_9308())
                        .executes(ElevenPowersCommand::removePowers)))
        );
    }

    private static int givePowers(CommandContext<class_2168> context) {
        try {
            // Resolving the selector can throw CommandSyntaxException, which the catch below turns
            // into a 0 result.
            Collection<class_3222> targets = class_2186.method_9312(context, "targets");

            for (class_3222 player : targets) {
                TelekinesisPowerManager.grantPowers(player);
                context.getSource().method_9226(
                    () -> class_2561.method_43470("Granted Eleven's powers to ")
                        .method_27692(class_124.field_1076)
                        .method_10852(class_2561.method_43470(player.method_5477().getString()).method_27692(class_124.field_1068)),
                    true
                );
            }

            // The result is the number of players selected, e.g. 3 for a selector matching three
            // players.
            return targets.size();
        } catch (Exception e) {
            // Any exception, including one after some players were already granted, only prints a
            // stack trace and returns 0; the sender gets no message.
            e.printStackTrace();
            return 0;
        }
    }

    private static int removePowers(CommandContext<class_2168> context) {
        try {
            Collection<class_3222> targets = class_2186.method_9312(context, "targets");

            for (class_3222 player : targets) {
                TelekinesisPowerManager.revokePowers(player);
                // Runs after revoking, so a player who is in psychic mode also has that mode
                // turned off.
                TelekinesisManager.disablePsychicMode(player);
                context.getSource().method_9226(
                    () -> class_2561.method_43470("Revoked Eleven's powers from ")
                        .method_27692(class_124.field_1061)
                        .method_10852(class_2561.method_43470(player.method_5477().getString()).method_27692(class_124.field_1068)),
                    true
                );
            }

            // As with give, a failure partway through returns 0 even though earlier players were
            // already changed.
            return targets.size();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
}
