package org.lorderia.strangerthings.command;

import com.mojang.brigadier.CommandDispatcher;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7157;

import org.lorderia.strangerthings.network.CorpseDemoPayload;
import org.lorderia.strangerthings.world.CorpseDemoManager;

/**
 * CORPSE SCI-FI DEMO - Command to spawn the Mind Flayer corpse animation.
 *
 * /corpsedemo start  - Start the 2-phase animation (vectors + blocks)
 * /corpsedemo stop   - Stop the animation
 * /corpsedemo clear  - Clear all demo blocks from the world
 */
public class CorpseDemoCommand {

    public static void register() {
        CommandRegistrationCallback.EVENT.register(CorpseDemoCommand::registerCommands);
    }

    private static void registerCommands(
            CommandDispatcher<class_2168> dispatcher,
            class_7157 registryAccess,
            class_2170.class_5364 environment
    ) {
        dispatcher.register(class_2170.method_9247("corpsedemo")
            .requires(source -> source.method_9259(2)) // OP level 2

            .then(class_2170.method_9247("start")
                .executes(context -> {
                    class_3222 player = context.getSource().method_9207();
                    class_3218 world = player.method_51469();

                    // Use player's block position directly as anchor (center of corpse)
                    class_2338 anchor = player.method_24515();

                    // Start server-side animation
                    CorpseDemoManager.startAnimation(world, anchor);

                    // Send packet to the LOCAL player for client-side vector rendering
                    CorpseDemoPayload.sendStart(player, anchor.method_10263(), anchor.method_10264(), anchor.method_10260());

                    context.getSource().method_9226(
                        () -> class_2561.method_43470("\u00a7d\u00a7l[Corpse Demo] \u00a7r\u00a7fBuilding Mind Flayer corpse..."),
                        false
                    );
                    // These phase durations are fixed text and are not read from the manager.
                    // Update them together with any change to the phase lengths.
                    context.getSource().method_9226(
                        () -> class_2561.method_43470("\u00a77Phase 1: Vector lines draw (10s) \u2192 Phase 2: Blocks trace (14s)"),
                        false
                    );
                    return 1;
                })
            )

            .then(class_2170.method_9247("stop")
                .executes(context -> {
                    // stopAnimation takes no world or anchor. sendStop below reaches only the
                    // executing player, not whoever ran start.
                    CorpseDemoManager.stopAnimation();

                    // Tell the local player to stop the vectors
                    class_3222 player = context.getSource().method_9207();
                    CorpseDemoPayload.sendStop(player);

                    context.getSource().method_9226(
                        () -> class_2561.method_43470("\u00a7c[Corpse Demo] \u00a7fStopped."),
                        false
                    );
                    return 1;
                })
            )

            .then(class_2170.method_9247("clear")
                .executes(context -> {
                    // clear is a separate step from stop and sends no packet to any client.
                    CorpseDemoManager.clearBlocks();
                    context.getSource().method_9226(
                        () -> class_2561.method_43470("\u00a7c[Corpse Demo] \u00a7fCleared all demo blocks."),
                        false
                    );
                    return 1;
                })
            )
        );
    }
}
