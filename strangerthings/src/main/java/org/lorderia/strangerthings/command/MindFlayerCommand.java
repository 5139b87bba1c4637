/*
 * Registers an operator-only "mindflayer" command whose summon and dismiss subcommands each take
 * one player, send that player a MindFlayerSummonPayload message, and echo a confirmation naming
 * them.
 */
package org.lorderia.strangerthings.command;

import com.mojang.brigadier.CommandDispatcher;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_7157;

import org.lorderia.strangerthings.network.MindFlayerSummonPayload;

public class MindFlayerCommand {

    /**
     * Call once during startup so the command tree is added whenever commands are registered.
     */
    public static void register() {
        CommandRegistrationCallback.EVENT.register(MindFlayerCommand::registerCommands);
    }

    private static void registerCommands(
        CommandDispatcher<class_2168> dispatcher,
        class_7157 registryAccess,
        class_2170.class_5364 environment
    ) {
        // The permission check on the root literal covers both summon and dismiss.
        dispatcher.register(
            class_2170.method_9247("mindflayer")
                .requires(source -> source.method_9259(2))
                .then(class_2170.method_9247("summon")
                    .then(class_2170.method_9244("target", class_2186.method_9305())
                        .executes(context -> {
                            // method_9305 accepts exactly one player; if resolution fails,
                            // method_9315 throws CommandSyntaxException, which the lambda passes
                            // on to Brigadier.
                            class_3222 target = class_2186.method_9315(context, "target");
                            MindFlayerSummonPayload.sendSummon(target);
                            context.getSource().method_9226(
                                () -> class_2561.method_43470("Started Mind Flayer summon animation for " + target.method_5477().getString()),
                                true
                            );
                            // Returns 1 right after sending, without waiting for any reply from
                            // the target.
                            return 1;
                        })))
                .then(class_2170.method_9247("dismiss")
                    .then(class_2170.method_9244("target", class_2186.method_9305())
                        .executes(context -> {
                            class_3222 target = class_2186.method_9315(context, "target");
                            // Uses the same single-target resolution as summon but sends the
                            // dismiss message instead.
                            MindFlayerSummonPayload.sendDismiss(target);
                            context.getSource().method_9226(
                                () -> class_2561.method_43470("Dismissed Mind Flayer for " + target.method_5477().getString()),
                                true
                            );
                            return 1;
                        })))
        );
    }
}
