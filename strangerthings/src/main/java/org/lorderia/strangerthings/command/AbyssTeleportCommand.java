/*
 * Registers an /abyss command through Fabric's command callback, so register() has to run during
 * initialization for the command to exist. The bare form moves the executing player, and the
 * targets form moves every selected player. Each player is sent to the Abyss world at a spot
 * chosen by AbyssBoundaryTeleportFallback.findSafeAbyssArrival from their block X and Z. The
 * command result is the number of players moved.
 */
package org.lorderia.strangerthings.command;

import com.mojang.brigadier.CommandDispatcher;

import java.util.Collection;
import java.util.Collections;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

import org.lorderia.strangerthings.compat.AbyssBoundaryTeleportFallback;
import org.lorderia.strangerthings.world.dimension.AbyssDimension;

public class AbyssTeleportCommand {

    public static void register() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            registerCommands(dispatcher);
        });
    }

    private static void registerCommands(CommandDispatcher<class_2168> dispatcher) {
        // Requires permission level 2; the targets argument is a player-only entity selector, and
        // the bare form uses the source's own player.
        dispatcher.register(class_2170.method_9247("abyss")
                .requires(source -> source.method_9259(2))
                .executes(context -> teleportPlayers(context.getSource(), Collections.singleton(context.getSource().method_9207())))
                .then(class_2170.method_9244("targets", class_2186.method_9308())
                        .executes(context -> teleportPlayers(context.getSource(), class_2186.method_9312(context, "targets")))));
    }

    private static int teleportPlayers(class_2168 source, Collection<class_3222> players) {
        int count = 0;
        
        for (class_3222 player : players) {
            // The lookup repeats for each player, but a missing dimension is caught on the first
            // pass, so the command reports the error and returns 0 before anyone is moved.
            class_3218 abyssWorld = source.method_9211().method_3847(AbyssDimension.ABYSS_LEVEL_KEY);
            if (abyssWorld == null) {
                source.method_9213(class_2561.method_43470("§cThe Abyss dimension could not be found. Check your mod installation."));
                return 0;
            }
            // Arrive at the same XZ and heading; the landing spot comes from the shared safe-arrival search.
            int fromX = player.method_31477();
            int fromZ = player.method_31479();
            // Integer block coordinates are passed, so a player at x = -3.7 is searched from x =
            // -4.
            class_243 dest = AbyssBoundaryTeleportFallback.findSafeAbyssArrival(abyssWorld, fromX, fromZ);
            player.method_14251(abyssWorld, dest.field_1352, dest.field_1351, dest.field_1350, player.method_36454(),
                    player.method_36455());
            // Passing false shows the message in chat rather than the action bar.
            player.method_7353(class_2561.method_43470("§6You have entered §lThe Abyss§r§6."), false);
            count++;
        }

        return count;
    }
}
