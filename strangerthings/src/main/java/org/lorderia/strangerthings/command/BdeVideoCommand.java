/*
 * Registers an operator-only "bdedemo" command tree with three branches. start works out a
 * grid-snapped point about three blocks along the player's view and passes it to
 * BdeAnimationManager. stop asks that manager to end the animation for the server. setblock
 * applies a parsed block state to block display entities near the player. The class keeps no state
 * of its own, so start and stop only meet through the manager.
 */
package org.lorderia.strangerthings.command;

import com.mojang.brigadier.CommandDispatcher;

import java.util.List;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_1299;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2247;
import net.minecraft.class_2257;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7157;
import net.minecraft.class_8113;

import org.lorderia.strangerthings.world.BdeAnimationManager;

/**
 * BLOCKDISPLAYENTITYVIDEO - Command to spawn a procedural BlockDisplay Entity demo animation
 * a few blocks in front of the player.
 *
 * Usage:
 *   /bdedemo start        - Begin the animation
 *   /bdedemo stop         - Stop the animation
 *   /bdedemo setblock <block> - Change the displayed block
 */
public class BdeVideoCommand {

    /**
     * Hooks registerCommands into Fabric's command registration event; none of these commands
     * exists until this has run.
     */
    public static void register() {
        CommandRegistrationCallback.EVENT.register(BdeVideoCommand::registerCommands);
    }

    private static void registerCommands(
            CommandDispatcher<class_2168> dispatcher,
            class_7157 registryAccess,
            class_2170.class_5364 environment
    ) {
        // The permission check sits on the root literal, so it guards start, stop and setblock
        // alike.
        dispatcher.register(class_2170.method_9247("bdedemo")
            .requires(source -> source.method_9259(2)) // OP level 2
            .then(class_2170.method_9247("start")
                .executes(context -> {
                    // Both start and setblock read the executing player, so they need a player as
                    // the command source, while stop only needs the server.
                    class_3222 player = context.getSource().method_9207();
                    class_3218 world = (class_3218) player.method_37908();

                    // Start animation in front of the player
                    class_243 lookDir = player.method_5720();
                    class_243 playerPos = player.method_19538();
                    // The spawn point is the player's position plus three times the look vector:
                    // standing at (10.5, 64.0, 20.5) and looking along +X with look (1, 0, 0)
                    // gives (13.5, 64.0, 20.5).
                    class_243 spawnPos = playerPos.method_1019(lookDir.method_1021(3.0));

                    // Snap to the block grid, one block up
                    double x = Math.floor(spawnPos.field_1352);
                    // Flooring gives the block's corner, so the example becomes (13, 65, 20);
                    // negative values floor downward, -0.5 becoming -1.
                    double y = Math.floor(spawnPos.field_1351) + 1;
                    double z = Math.floor(spawnPos.field_1350);

                    BdeAnimationManager.startAnimation(world, x, y, z);
                    context.getSource().method_9226(
                            () -> class_2561.method_43470("\u00a7d\u00a7l[BDE Demo] \u00a7r\u00a7fSpawning Block Display Entity demo..."),
                            false
                    );
                    context.getSource().method_9226(
                            () -> class_2561.method_43470("\u00a77The block will slide, scale, and rotate \u2014 all off the grid."),
                            false
                    );
                    return 1;
                })
            )
            .then(class_2170.method_9247("stop")
                .executes(context -> {
                    // Stop is keyed only on the server, not on a position or world.
                    BdeAnimationManager.stopAnimation(context.getSource().method_9211());
                    context.getSource().method_9226(
                            () -> class_2561.method_43470("\u00a7c[BDE Demo] \u00a7fStopped."),
                            false
                    );
                    return 1;
                })
            )
            .then(class_2170.method_9247("setblock")
                .then(class_2170.method_9244("block", class_2257.method_9653(registryAccess))
                    .executes(context -> {
                        class_2247 blockInput = class_2257.method_9655(context, "block");
                        class_2680 blockState = blockInput.method_9494();

                        class_3222 player = context.getSource().method_9207();
                        class_3218 world = player.method_51469();

                        // Find nearby BDEs and update their block state
                        List<class_8113.class_8115> bdes =
                            world.method_18023(class_1299.field_42460,
                                player.method_5829().method_1014(100), e -> true);

                        // The search box is the player's bounding box grown by 100 blocks on every
                        // side, and the filter accepts every entity, so any block display entity
                        // in range is changed, not only ones this demo spawned.
                        int count = 0;
                        for (class_8113.class_8115 bde : bdes) {
                            bde.method_48883(blockState);
                            count++;
                        }

                        // Copy into an effectively final local so the feedback lambda can capture
                        // it.
                        int finalCount = count;
                        context.getSource().method_9226(
                                () -> class_2561.method_43470("\u00a7a[BDE Demo] \u00a7fChanged block state of " + finalCount + " entities."),
                                false
                        );
                        return 1;
                    })
                )
            )
        );
    }
}
