/*
 * Registers the /willspowers operator command, which grants or revokes WillsPowerManager powers
 * for every player chosen by a multi-player targets argument. Fabric's registration event runs
 * registerCommands, which builds give and remove branches. Each branch's handler loops over the
 * resolved players, calls the manager once per player and broadcasts one feedback line for each.
 * The result is the number of players handled, or 0 if anything throws.
 */
package org.lorderia.strangerthings.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;

import java.util.Collection;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_7157;

import org.lorderia.strangerthings.ability.WillsPowerManager;

/**
 * Command to grant/revoke Will's powers to players.
 * 
 * Usage: /willspowers give <target>
 * Usage: /willspowers remove <target>
 */
public class WillsPowerCommand {
    
    public static void register() {
        CommandRegistrationCallback.EVENT.register(WillsPowerCommand::registerCommands);
    }
    
    private static void registerCommands(CommandDispatcher<class_2168> dispatcher,
                                         class_7157 registryAccess,
                                         class_2170.class_5364 environment) {
        
        // Permission level 2 on the root literal covers both give and remove.
        dispatcher.register(
            class_2170.method_9247("willspowers")
                .requires(source -> source.method_9259(2))
                
                // Give Will's powers
                .then(class_2170.method_9247("give")
                    .then(class_2170.method_9244("targets", class_2186.method_9308())
                        .executes(WillsPowerCommand::givePowers))
                )
                
                // Remove Will's powers
                .then(class_2170.method_9247("remove")
                    .then(class_2170.method_9244("targets", class_2186.method_9308())
                        .executes(WillsPowerCommand::removePowers))
                )
        );
    }
    
    /**
     * Returns the number of players resolved, e.g. a selector matching three players yields 3.
     */
    private static int givePowers(CommandContext<class_2168> context) {
        try {
            // The catch below covers selector failures as well as any exception from grantPowers.
            // In that case the result is 0, though players granted earlier in the loop keep their
            // powers.
            Collection<class_3222> players = 
                class_2186.method_9312(context, "targets");
            
            for (class_3222 player : players) {
                WillsPowerManager.grantPowers(player);
                // One broadcast line is sent per player; the loop variable is effectively final,
                // so the supplier can capture it.
                context.getSource().method_9226(
                    () -> class_2561.method_43470("§aGranted Will's Powers to " + player.method_5477().getString()),
                    true
                );
            }
            
            return players.size();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
    
    /**
     * Same flow as givePowers, with revokePowers called for each resolved player.
     */
    private static int removePowers(CommandContext<class_2168> context) {
        try {
            Collection<class_3222> players = 
                class_2186.method_9312(context, "targets");
            
            for (class_3222 player : players) {
                WillsPowerManager.revokePowers(player);
                context.getSource().method_9226(
                    () -> class_2561.method_43470("§cRevoked Will's Powers from " + player.method_5477().getString()),
                    true
                );
            }
            
            return players.size();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
}
