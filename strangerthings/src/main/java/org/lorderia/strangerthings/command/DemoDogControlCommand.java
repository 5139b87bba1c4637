/*
 * Registers an operator-only "dogcontrol" command with freeze and mouth branches, each taking an
 * entity selector and a boolean. The two executors work the same way: they resolve the selected
 * entities, apply the flag to each DemoDogEntity, and skip everything else. Each then reports how
 * many dogs changed, or sends an error when none did, and returns that count. Exceptions thrown
 * while resolving or applying are caught and turned into an error message with result 0.
 */
package org.lorderia.strangerthings.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.util.Collection;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_1297;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_7157;

import org.lorderia.strangerthings.entity.DemoDogEntity;

/**
 * Provides commands for movie directors to control Demodogs cinematically.
 * /dogcontrol freeze <targets> <true|false> - Forces the dog to stand perfectly still.
 * /dogcontrol mouth <targets> <true|false>  - Forces the dog's mouth open or closed.
 */
public class DemoDogControlCommand {

    /**
     * Hooks registerCommands into Fabric's command registration event; none of these commands
     * exists until this has run.
     */
    public static void register() {
        CommandRegistrationCallback.EVENT.register(DemoDogControlCommand::registerCommands);
    }

    private static void registerCommands(
            CommandDispatcher<class_2168> dispatcher,
            class_7157 registryAccess,
            class_2170.class_5364 environment) {

        // Both branches use the same argument shape, targets then a boolean. The boolean
        // argument's name, "active" or "open", is what each executor reads back.
        dispatcher.register(class_2170.method_9247("dogcontrol")
                .requires(source -> source.method_9259(2)) // OP level 2

                // /dogcontrol freeze <targets> <true|false>
                .then(class_2170.method_9247("freeze")
                        .then(class_2170.method_9244("targets", class_2186.method_9306())
                                .then(class_2170.method_9244("active", BoolArgumentType.bool())
                                        .executes(DemoDogControlCommand::executeFreeze))))

                // /dogcontrol mouth <targets> <true|false>
                .then(class_2170.method_9247("mouth")
                        .then(class_2170.method_9244("targets", class_2186.method_9306())
                                .then(class_2170.method_9244("open", BoolArgumentType.bool())
                                        .executes(DemoDogControlCommand::executeMouth)))));
    }

    /**
     * Sets or clears forced immobility on every Demodog in the selection and returns how many were
     * changed.
     */
    private static int executeFreeze(CommandContext<class_2168> context) {
        try {
            // The selector can match any entity type; non-dog entities are filtered out in the
            // loop below.
            Collection<? extends class_1297> entities = class_2186.method_9317(context, "targets");
            boolean active = BoolArgumentType.getBool(context, "active");

            int count = 0;
            for (class_1297 entity : entities) {
                if (entity instanceof DemoDogEntity dog) {
                    dog.setForcedImmobile(active);
                    count++;
                }
            }

            // A selection holding no Demodogs gives count 0, which takes the error branch and
            // returns 0.
            if (count > 0) {
                int finalCount = count;
                context.getSource().method_9226(
                        () -> class_2561.method_43470("\u00a76[Director] \u00a7fSet freeze state to \u00a7e" + active + "\u00a7f for " + finalCount + " Demodogs."),
                        true);
            } else {
                context.getSource().method_9213(class_2561.method_43470("No Demodogs found in selection."));
            }
            // Returning the count lets command chaining see how many dogs were affected.
            return count;
        } catch (Exception e) {
            // If the exception has no message, string concatenation prints "null" after the
            // prefix.
            context.getSource().method_9213(class_2561.method_43470("Error executing command: " + e.getMessage()));
            return 0;
        }
    }

    /**
     * Works the same way as executeFreeze but sets the forced mouth-open flag. For example, a
     * selector matching two Demodogs and a zombie changes two entities and returns 2.
     */
    private static int executeMouth(CommandContext<class_2168> context) {
        try {
            Collection<? extends class_1297> entities = class_2186.method_9317(context, "targets");
            boolean open = BoolArgumentType.getBool(context, "open");

            int count = 0;
            for (class_1297 entity : entities) {
                if (entity instanceof DemoDogEntity dog) {
                    // The flag is set on every matched dog whatever its current state, so
                    // repeating the command still counts those dogs.
                    dog.setForcedMouthOpen(open);
                    count++;
                }
            }

            if (count > 0) {
                int finalCount = count;
                context.getSource().method_9226(
                        () -> class_2561.method_43470("\u00a76[Director] \u00a7fSet mouth open state to \u00a7e" + open + "\u00a7f for " + finalCount + " Demodogs."),
                        true);
            } else {
                // This error is sent when the selection had no Demodogs, and the command then
                // returns 0.
                context.getSource().method_9213(class_2561.method_43470("No Demodogs found in selection."));
            }
            return count;
        } catch (Exception e) {
            // Any exception ends the whole command, and dogs already handled before it keep their
            // new mouth state.
            context.getSource().method_9213(class_2561.method_43470("Error executing command: " + e.getMessage()));
            return 0;
        }
    }
}
