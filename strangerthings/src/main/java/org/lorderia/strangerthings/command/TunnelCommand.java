/*
 * Registers /tunnel with pause, resume, skeleton on|off and status subcommands, all gated at
 * permission level 2. Each handler fetches the server's TunnelGrowthManager through
 * getServerState. It then either sets one of two flags, carving-paused or show-skeleton, or reads
 * them back along with the rift and pending-segment counts. The flags live in that manager, so
 * they are shared by every caller on the server and stay in effect between commands; this class
 * holds no state of its own.
 */
package org.lorderia.strangerthings.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_7157;

import org.lorderia.strangerthings.world.tunnel.TunnelGrowthManager;

/**
 * Debug/control commands for tunnel growth.
 * 
 * /tunnel pause - stops carving, segments queue up
 * /tunnel resume - resumes carving of queued segments
 * /tunnel skeleton on - enables skeleton visualization (glowing blocks)
 * /tunnel skeleton off - disables skeleton visualization
 * /tunnel status - shows current state
 */
public class TunnelCommand {
    
    public static void register() {
        CommandRegistrationCallback.EVENT.register(TunnelCommand::registerCommands);
    }
    
    private static void registerCommands(CommandDispatcher<class_2168> dispatcher,
                                          class_7157 registryAccess,
                                          class_2170.class_5364 environment) {
        dispatcher.register(
            class_2170.method_9247("tunnel")
                .requires(source -> source.method_9259(2))
                .then(class_2170.method_9247("pause")
                    .executes(TunnelCommand::pauseCarving)
                )
                .then(class_2170.method_9247("resume")
                    .executes(TunnelCommand::resumeCarving)
                )
                .then(class_2170.method_9247("skeleton")
                    .then(class_2170.method_9247("on")
                        .executes(TunnelCommand::skeletonOn)
                    )
                    .then(class_2170.method_9247("off")
                        .executes(TunnelCommand::skeletonOff)
                    )
                )
                .then(class_2170.method_9247("status")
                    .executes(TunnelCommand::showStatus)
                )
        );
    }
    
    private static int pauseCarving(CommandContext<class_2168> context) {
        // The manager is looked up again in every handler rather than cached, so each command acts
        // on the state of the server that ran it.
        TunnelGrowthManager manager = TunnelGrowthManager.getServerState(
            context.getSource().method_9211()
        );
        // Pausing while already paused just sets the flag again; the confirmation is sent either
        // way.
        manager.setCarvingPaused(true);
        
        context.getSource().method_9226(
            () -> class_2561.method_43470("§e[Tunnels] Carving PAUSED - paths will generate but not carve until resumed"),
            true
        );
        return 1;
    }
    
    private static int resumeCarving(CommandContext<class_2168> context) {
        TunnelGrowthManager manager = TunnelGrowthManager.getServerState(
            context.getSource().method_9211()
        );
        // The flag is cleared before the count is read, so the message shows the queue as it
        // stands when carving restarts; for example, 12 queued segments show as 12 pending.
        manager.setCarvingPaused(false);
        
        int pending = manager.getPendingCarvingCount();
        context.getSource().method_9226(
            () -> class_2561.method_43470("§a[Tunnels] Carving RESUMED - " + pending + " segments pending"),
            true
        );
        return 1;
    }
    
    private static int skeletonOn(CommandContext<class_2168> context) {
        TunnelGrowthManager manager = TunnelGrowthManager.getServerState(
            context.getSource().method_9211()
        );
        // Only the flag changes here; this handler places no blocks itself.
        manager.setShowSkeleton(true);
        
        context.getSource().method_9226(
            () -> class_2561.method_43470("§b[Tunnels] Skeleton visualization ON - paths will show with glowing blocks"),
            true
        );
        return 1;
    }
    
    private static int skeletonOff(CommandContext<class_2168> context) {
        TunnelGrowthManager manager = TunnelGrowthManager.getServerState(
            context.getSource().method_9211()
        );
        // Turning the skeleton off only clears the flag; this handler removes no blocks.
        manager.setShowSkeleton(false);
        
        context.getSource().method_9226(
            () -> class_2561.method_43470("§7[Tunnels] Skeleton visualization OFF"),
            true
        );
        return 1;
    }
    
    private static int showStatus(CommandContext<class_2168> context) {
        TunnelGrowthManager manager = TunnelGrowthManager.getServerState(
            context.getSource().method_9211()
        );
        
        // The four values are read into locals before the message is built, and the lambda
        // captures those copies.
        boolean paused = manager.isCarvingPaused();
        boolean skeleton = manager.isShowSkeleton();
        int rifts = manager.getRiftCount();
        int pending = manager.getPendingCarvingCount();
        
        // Builds one message with embedded newlines and § colour codes. Unlike the handlers that
        // change state, it passes false for the second argument.
        context.getSource().method_9226(
            () -> class_2561.method_43470("§6=== Tunnel Status ===\n" +
                "§7Rifts: §f" + rifts + "\n" +
                "§7Pending segments: §f" + pending + "\n" +
                "§7Carving: " + (paused ? "§cPAUSED" : "§aACTIVE") + "\n" +
                "§7Skeleton: " + (skeleton ? "§bON" : "§7OFF")
            ),
            false
        );
        // Always returns 1, since status only reads state and cannot fail here.
        return 1;
    }
}
