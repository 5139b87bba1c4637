/*
 * Registers an operator-only /rift command tree with Brigadier through Fabric's command
 * registration callback; its create and remove branches forward to the Immersive Portals
 * compatibility layer. Each handler first turns away sources that are not players, then works in
 * the player's server world around the player's position. A successful create also tells the
 * tunnel growth manager where the new rift stands. The other handlers spawn
 * FallbackRiftPortalEntity instances directly, as a growing visualizer or a floor circle, or print
 * a report, and each returns 0 on failure as the command result.
 */
package org.lorderia.strangerthings.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7157;

import org.lorderia.strangerthings.compat.ImmersivePortalsCompat;
import org.lorderia.strangerthings.compat.RiftManager;
import org.lorderia.strangerthings.entity.FallbackRiftPortalEntity;
import org.lorderia.strangerthings.init.ModEntities;
import org.lorderia.strangerthings.world.tunnel.TunnelGrowthManager;

/**
 * Commands for testing and managing rift portals.
 */
public class RiftPortalCommand {

    /**
     * Only hooks the callback; nothing is added to a dispatcher until Fabric fires the event and
     * calls registerCommands.
     */
    public static void register() {
        CommandRegistrationCallback.EVENT.register(RiftPortalCommand::registerCommands);
    }

    private static void registerCommands(CommandDispatcher<class_2168> dispatcher,
                                         class_7157 registryAccess,
                                         class_2170.class_5364 environment) {
        // The level-2 requirement on the root literal gates every branch attached below it. Bare
        // create uses a 2 x 3 rift and bare remove a 5-block radius. The explicit forms accept
        // width and height only from 0.5 to 20 and a radius only from 1 to 100, so Brigadier
        // rejects out-of-range values before a handler runs.
        LiteralArgumentBuilder<class_2168> rift = class_2170.method_9247("rift")
                .requires(source -> source.method_9259(2));

        // /rift create - Creates a rift two blocks in front of the player
        rift.then(class_2170.method_9247("create")
                .executes(context -> createPortal(context, 2.0, 3.0))
                .then(class_2170.method_9244("width", DoubleArgumentType.doubleArg(0.5, 20.0))
                        .then(class_2170.method_9244("height", DoubleArgumentType.doubleArg(0.5, 20.0))
                                .executes(context -> createPortal(
                                        context,
                                        DoubleArgumentType.getDouble(context, "width"),
                                        DoubleArgumentType.getDouble(context, "height")))
                        )
                )
        );

        // /rift remove - Removes rifts within radius
        rift.then(class_2170.method_9247("remove")
                .executes(context -> removePortals(context, 5.0))
                .then(class_2170.method_9244("radius", DoubleArgumentType.doubleArg(1.0, 100.0))
                        .executes(context -> removePortals(context, DoubleArgumentType.getDouble(context, "radius")))
                )
        );

        // Registered only after both branches are attached, because register builds the node tree
        // from the builder at this point.
        dispatcher.register(rift);
    }

    /**
     * Anchors the rift two blocks from the player's block position along the horizontal facing and
     * turns it to face back toward the player. For example, a player at 10, 64, 10 facing north
     * gives pos 10, 64, 8 and a rift facing south.
     */
    private static int createPortal(CommandContext<class_2168> context, double width, double height) {
        class_2168 source = context.getSource();

        // Checked before fetching the player, so console and command-block sources get an error
        // message instead of a silent 0.
        if (!source.method_43737()) {
            source.method_9213(class_2561.method_43470("This command must be run by a player"));
            return 0;
        }

        class_3222 player = source.method_44023();
        if (player == null) return 0;

        class_3218 world = player.method_51469();

        class_2338 pos = player.method_24515().method_10079(player.method_5735(), 2);
        class_2350 facing = player.method_5735().method_10153();

        boolean success = ImmersivePortalsCompat.createUpsideDownPortal(
                world,
                pos,
                width,
                height,
                facing
        );

        // Tunnel growth hears only about rifts the compatibility layer reports as created, so a
        // failed placement leaves that server state untouched.
        if (success) {
            TunnelGrowthManager
                    .getServerState(world.method_8503())
                    .onRiftPlaced(world, pos);

            // The true flag also broadcasts this feedback to other operators, while removePortals'
            // nothing-found notice passes false.
            source.method_9226(() -> class_2561.method_43470(
                            String.format("§a✓ Created Upside Down rift portal (%.1fx%.1f) at %d, %d, %d",
                                    width, height, pos.method_10263(), pos.method_10264(), pos.method_10260())),
                    true);
            return 1;
        } else {
            // The command gives no further detail here; it only points to the console and returns
            // 0.
            source.method_9213(class_2561.method_43470("§c✗ Failed to create portal. Check console for details."));
            return 0;
        }
    }

    /**
     * Searches around the player's block position rather than the exact position. It returns the
     * removed count as the command result, so an empty search yields 0 and is shown as a plain
     * grey notice rather than an error.
     */
    private static int removePortals(CommandContext<class_2168> context, double radius) {
        class_2168 source = context.getSource();

        if (!source.method_43737()) {
            source.method_9213(class_2561.method_43470("This command must be run by a player"));
            return 0;
        }

        class_3222 player = source.method_44023();
        if (player == null) return 0;

        class_3218 world = player.method_51469();
        int removed = ImmersivePortalsCompat.removePortalsInRadius(world, player.method_24515(), radius);

        if (removed > 0) {
            source.method_9226(() -> class_2561.method_43470(
                            String.format("§a✓ Removed %d rift(s) within %.1f blocks", removed, radius)),
                    true);
        } else {
            source.method_9226(() -> class_2561.method_43470(
                            String.format("§7No rift portals found within %.1f blocks", radius)),
                    false);
        }

        return removed;
    }

    /**
     * Read-only report of the dimension id, exact position, whether Immersive Portals is loaded,
     * the size of RiftManager's active rift collection, and the number of fallback rift entities
     * near the player; it always returns 1 once a player runs it.
     */
    private static int showPortalInfo(CommandContext<class_2168> context) {
        class_2168 source = context.getSource();

        if (!source.method_43737()) {
            source.method_9213(class_2561.method_43470("This command must be run by a player"));
            return 0;
        }

        class_3222 player = source.method_44023();
        if (player == null) return 0;

        class_3218 world = player.method_51469();
        class_243 pos = player.method_19538();

        // Show current dimension
        source.method_9226(() -> class_2561.method_43470("§6=== Rift Portal Info ==="), false);
        source.method_9226(() -> class_2561.method_43470(
                String.format("§7Current dimension: §f%s", world.method_27983().method_29177())), false);

        // Show player position
        source.method_9226(() -> class_2561.method_43470(
                String.format("§7Position: §f%.1f, %.1f, %.1f", pos.field_1352, pos.field_1351, pos.field_1350)), false);

        source.method_9226(() -> class_2561.method_43470(
                String.format("§7IP mode: §f%s", ImmersivePortalsCompat.isLoaded() ? "active" : "fallback")), false);

        // Count tracked rifts and nearby fallback rift portals
        int ipRifts = RiftManager.getActiveIPRifts().size();

        // The box starts as a zero-size box at the player and grows by 50 in every direction, so
        // it is a 100-block cube rather than a sphere. The always-true predicate keeps every
        // entity of the class. The tracked count above is not filtered by world or distance here.
        long fallbackCount = world.method_8390(FallbackRiftPortalEntity.class,
                        class_238.method_29968(pos).method_1014(50.0),
                        entity -> true)
                .size();

        source.method_9226(() -> class_2561.method_43470(
                String.format("§7Tracked active rifts: §f%d", ipRifts)), false);
        source.method_9226(() -> class_2561.method_43470(
                String.format("§7Fallback rifts within 50 blocks: §f%d", fallbackCount)), false);
        return 1;
    }

    /**
     * Spawns a non-teleporting fallback rift flagged as a visualizer that grows to 3 x 3 over
     * durationSeconds.
     */
    private static int visualizeRiftMath(CommandContext<class_2168> context, int durationSeconds) {
        class_2168 source = context.getSource();

        if (!source.method_43737()) {
            source.method_9213(class_2561.method_43470("This command must be run by a player"));
            return 0;
        }

        class_3222 player = source.method_44023();
        if (player == null) return 0;

        class_3218 world = player.method_51469();

        // The look vector is scaled by 2.5 and added to the exact position before snapping to a
        // block. For example, looking straight along +X from x = 10.3 gives 12.8, block 12, and an
        // entity x of 12.5 after the centring below.
        class_243 posStr = player.method_19538().method_1019(player.method_5720().method_1021(2.5));
        class_2338 pos = class_2338.method_49638(posStr);

        // Entity creation may yield null; in that case nothing is spawned and the method returns 0
        // without any message.
        FallbackRiftPortalEntity visualizer = (FallbackRiftPortalEntity) ModEntities.FALLBACK_RIFT.method_5883(world);

        if (visualizer != null) {
            visualizer.method_5814(pos.method_10263() + 0.5, pos.method_10264() + 0.1, pos.method_10260() + 0.5);
            visualizer.setWallRift(false, null);
            visualizer.setVisualizer(true);
            visualizer.setCreationTick(RiftManager.getCurrentTick());

            visualizer.setTeleportable(false);

            double targetWidth = 3.0;
            double targetHeight = 3.0;
            visualizer.setRiftSize(targetWidth, targetHeight);

            // Spawned before the animation data is set. The length passed next is durationSeconds
            // times 20, so 5 seconds gives 100 ticks.
            world.method_8649(visualizer);

            // Animate from zero up to the target size over the given duration (in ticks)
            visualizer.setAnimationData(durationSeconds * 20, targetWidth, targetHeight);

            source.method_9226(() -> class_2561.method_43470(
                    "§b▶ Visualizing rift drawing over " + durationSeconds + " seconds!"), true);
            return 1;
        }
        return 0;
    }

    /**
     * Places a 3 x 3 floor rift in perfect-circle mode, centred on the player's exact position
     * with no block snapping. Unlike the visualizer, it gets no creation tick and no animation
     * data.
     */
    private static int createCirclePortal(CommandContext<class_2168> context) {
        class_2168 source = context.getSource();
        if (!source.method_43737()) {
            source.method_9213(class_2561.method_43470("This command must be run by a player"));
            return 0;
        }
        class_3222 player = source.method_44023();
        if (player == null) return 0;

        class_3218 world = player.method_51469();
        class_243 pos = player.method_19538();

        // 1. Spawn the Fallback Rift Entity
        FallbackRiftPortalEntity circle = (FallbackRiftPortalEntity) ModEntities.FALLBACK_RIFT.method_5883(world);

        if (circle != null) {
            // Center it on the player
            circle.method_5814(pos.field_1352, pos.field_1351, pos.field_1350);

            // 2. Force it to be a FLOOR rift (not a wall)
            circle.setWallRift(false, null);

            // 3. Trigger "Perfect Circle" mode
            circle.setPerfectCircle(true);

            // Visual only, no teleporting
            circle.setTeleportable(false);
            circle.setRiftSize(3.0, 3.0);

            // Add to world
            world.method_8649(circle);

            source.method_9226(() -> class_2561.method_43470(
                    String.format("§a✓ Created end portal circle at %.1f, %.1f, %.1f",
                            pos.field_1352, pos.field_1351, pos.field_1350)), true);
            return 1;
        }

        // Reached only when entity creation returned null.
        source.method_9213(class_2561.method_43470("§c✗ Failed to create circle portal."));
        return 0;
    }

    /**
     * Pulls an integer argument named duration from the context, so it only works on a command
     * node that defines that argument.
     */
    private static int visualizeWithDuration(CommandContext<class_2168> context) throws CommandSyntaxException {
        return visualizeRiftMath(context, IntegerArgumentType.getInteger(context, "duration"));
    }
}
