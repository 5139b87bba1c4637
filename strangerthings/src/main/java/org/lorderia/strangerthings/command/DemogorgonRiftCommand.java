/*
 * Registers an operator-only "demogorgon rift" command that picks a spot near the sender and asks
 * RiftSpawnManager to start a rift there. It also runs an end-of-tick handler that drains a shared
 * queue of delayed exact rifts. triggerRift samples random points in a ring around the sender. It
 * snaps each point to a surface or cave-floor position, depending on how far below the world
 * surface the sender is, and keeps the first one that passes the ground and headroom checks. Half
 * the time it tries a nearby flat wall first. triggerExactRift fills the delayedExactRifts queue,
 * and tickDelayedRifts counts each entry down and spawns it.
 */
package org.lorderia.strangerthings.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2338;
import net.minecraft.class_2397;
import net.minecraft.class_243;
import net.minecraft.class_2465;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3481;
import net.minecraft.class_5819;
import net.minecraft.class_7157;
import net.minecraft.server.MinecraftServer;

import org.lorderia.strangerthings.compat.ImmersivePortalsCompat;
import org.lorderia.strangerthings.compat.RiftManager;
import org.lorderia.strangerthings.compat.RiftSpawnManager;

public class DemogorgonRiftCommand {
    /**
     * Used when the command is run without a radius argument, and becomes the outer edge of the
     * sampling ring.
     */
    private static final double DEFAULT_SEARCH_RADIUS = 32.0;
    /**
     * Number of random ring samples tried before falling back to the search center itself.
     */
    private static final int MAX_RIFT_SPAWN_ATTEMPTS = 12;
    /**
     * Number of blocks hasClearanceAbove inspects, starting at the candidate block itself and
     * going up.
     */
    private static final int CLEARANCE_HEIGHT = 4;
    /**
     * Serves as both the surface-to-sender height gap that counts as underground and the vertical
     * reach of findCaveFloorPosition in each direction.
     */
    private static final int UNDERGROUND_THRESHOLD = 10;

    // Track delayed exact rifts
    private static final List<DelayedExactRift> delayedExactRifts = new ArrayList<>();

    /**
     * Call once during startup; it hooks both the command tree and the per-tick handler that
     * consumes delayedExactRifts.
     */
    public static void register() {
        CommandRegistrationCallback.EVENT.register(DemogorgonRiftCommand::registerCommands);
        ServerTickEvents.END_SERVER_TICK.register(DemogorgonRiftCommand::tickDelayedRifts);
    }

    /**
     * Builds /demogorgon rift [radius]; the argument type bounds radius to 1.0–100.0, so
     * triggerRift never sees a radius below 1.
     */
    private static void registerCommands(
            CommandDispatcher<class_2168> dispatcher,
            class_7157 access,
            class_2170.class_5364 environment
    ) {
        // Rift command (automatic location finding)
        LiteralArgumentBuilder<class_2168> riftBuilder = class_2170.method_9247("rift")
                .executes(context -> triggerRift(context, DEFAULT_SEARCH_RADIUS))
                .then(class_2170.method_9244("radius", DoubleArgumentType.doubleArg(1.0, 100.0))
                        .executes(context -> {
                            double radius = DoubleArgumentType.getDouble(context, "radius");
                            return triggerRift(context, radius);
                        }));

        // The requires check sits on the root literal, so it gates the rift subcommand and both of
        // its forms.
        LiteralArgumentBuilder<class_2168> demogorgonBuilder = class_2170.method_9247("demogorgon")
                .requires(source -> source.method_9259(2)) // OP only
                .then(riftBuilder);

        dispatcher.register(demogorgonBuilder);
    }

    /**
     * Returns 1 once a rift sequence has started and 0 on failure, which Brigadier uses as the
     * command result.
     */
    private static int triggerRift(CommandContext<class_2168> context, double searchRadius) {
        class_2168 source = context.getSource();

        class_3222 player = null;
        class_243 searchCenter;
        class_3218 world;

        // Get world and search center
        if (source.method_43737()) {
            player = source.method_44023();
            // A source that passes method_43737 but yields no player ends the command with 0 and
            // no error message.
            if (player == null) {
                return 0;
            }
            searchCenter = player.method_19538();
            world = (class_3218) player.method_37908();
        } else {
            // For non-player sources, player stays null and is passed as null to RiftSpawnManager.
            searchCenter = source.method_9222();
            world = source.method_9225();
        }

        class_5819 random = world.method_8409();

        // Define safe range
        double minRadius = Math.min(3.0, searchRadius * 0.5);
        // Worked example: radius 32 gives min 3 and max 32; radius 4 gives min 2 and max 4; radius
        // 1 gives min 0.5 and max 1. Since radius is at least 1, maxRadius always equals
        // searchRadius.
        double maxRadius = Math.max(minRadius, searchRadius);

        // Try to find valid location
        class_2338 candidatePos = null;
        // worldSurface is computed once from the center, so the underground decision applies to
        // every sample, even if a sample lands under different terrain.
        class_2338 playerBlockPos = class_2338.method_49638(searchCenter);
        class_2338 worldSurface = world.method_8598(class_2902.class_2903.field_13197, playerBlockPos);

        // Check if we should search underground or on surface
        boolean isUnderground = (worldSurface.method_10264() - searchCenter.field_1351) > UNDERGROUND_THRESHOLD;

        for (int attempt = 0; attempt < MAX_RIFT_SPAWN_ATTEMPTS; attempt++) {
            // The distance is uniform between minRadius and maxRadius and the angle covers the
            // full circle. The sample keeps the center's Y, so the snap helpers choose the final
            // height.
            double radius = minRadius + random.method_43058() * (maxRadius - minRadius);
            double angle = random.method_43058() * Math.PI * 2.0;

            class_2338 samplePos = class_2338.method_49637(
                    searchCenter.field_1352 + Math.cos(angle) * radius,
                    searchCenter.field_1351,
                    searchCenter.field_1350 + Math.sin(angle) * radius
            );

            class_2338 spawnPos;
            // Example: a surface Y of 70 with the sender at Y 55 gives a gap of 15, which is above
            // 10, so cave floors are searched.
            if (isUnderground) {
                spawnPos = findCaveFloorPosition(world, samplePos);
            } else {
                spawnPos = findSurfacePosition(world, samplePos);
            }

            // A sample needs both a snapped position and a passing isValidRiftLocation; otherwise
            // the loop moves on until the 12 attempts run out.
            if (spawnPos != null && isValidRiftLocation(world, spawnPos)) {
                candidatePos = spawnPos;
                break;
            }
        }

        // Fallback position
        if (candidatePos == null) {
            // Fallback positions skip isValidRiftLocation. If snapping also fails, the raw block
            // under the search center is used as-is.
            class_2338 fallback = class_2338.method_49638(searchCenter);

            if (isUnderground) {
                candidatePos = findCaveFloorPosition(world, fallback);
            } else {
                candidatePos = findSurfacePosition(world, fallback);
            }

            if (candidatePos == null) {
                candidatePos = fallback;
            }
        }

        // 50% chance to spawn on a flat wall instead
        boolean started = false;
        boolean isWallRift = false;

        // findFlatWall searches around candidatePos with the two 3.0 arguments; a null result
        // leaves started false, so the floor path runs.
        if (random.method_43057() < 0.5f) {
            ImmersivePortalsCompat.WallRiftPlacement wallPlacement = ImmersivePortalsCompat.findFlatWall(world, candidatePos, 3.0, 3.0);
            if (wallPlacement != null) {
                started = RiftSpawnManager.spawnWallRiftWithEmergence(
                        world, wallPlacement.wallPos, wallPlacement.facing, player
                );
                // isWallRift is set only when the wall spawn actually started, so the feedback
                // label matches what happened.
                isWallRift = started;
            }
        }

        // Fallback to floor rift if wall spawn wasn't attempted or failed
        if (!started) {
            // Reached both when the coin flip chose the floor and when a wall placement was found
            // but spawnWallRiftWithEmergence returned false.
            started = RiftSpawnManager.spawnRiftWithEmergence(world, candidatePos, player);
        }

        if (!started) {
            source.method_9213(class_2561.method_43470("Failed to start rift sequence. Check console for details."));
            return 0;
        }

        // candidatePos and isWallRift are reassigned above, so final copies are needed for the
        // lambda to capture them.
        final class_2338 finalPos = candidatePos;
        final boolean wallRift = isWallRift;
        // The reported coordinates are candidatePos, even when a wall rift started at
        // wallPlacement.wallPos.
        source.method_9226(
                () -> class_2561.method_43470(String.format(
                        "%s rift sequence started near %d, %d, %d",
                        wallRift ? "Wall" : "Floor",
                        finalPos.method_10263(), finalPos.method_10264(), finalPos.method_10260()
                )),
                true
        );

        return 1;
    }

    /**
     * Triggers an exact rift at the target's location (no random offset).
     * The rift is delayed by 1 second from command execution.
     */
    private static int triggerExactRift(CommandContext<class_2168> context,
                                        class_3222 targetPlayer,
                                        boolean withEmergence) {
        // A null targetPlayer means the sender targets itself; console-style sources must name a
        // target and get an error otherwise.
        class_2168 source = context.getSource();

        // Get target player
        class_3222 target = targetPlayer;
        if (target == null) {
            if (source.method_43737()) {
                target = source.method_44023();
            } else {
                source.method_9213(class_2561.method_43470("Must specify a target when executing from console."));
                return 0;
            }
        }
        // Covers a player source whose method_44023 still yields null.
        if (target == null) {
            return 0;
        }

        class_3218 world = (class_3218) target.method_37908();
        class_243 targetCenter = target.method_19538();
        class_2338 playerBlockPos = class_2338.method_49638(targetCenter);

        // Check if we're underground or on the surface
        class_2338 worldSurface = world.method_8598(class_2902.class_2903.field_13197, playerBlockPos);
        boolean isUnderground = (worldSurface.method_10264() - targetCenter.field_1351) > UNDERGROUND_THRESHOLD;

        // Try to find exact valid position - check player's position first
        class_2338 exactPos = null;
        // Unlike triggerRift, there is no random offset and no isValidRiftLocation check; only the
        // snap to surface or cave floor is applied.
        if (isUnderground) {
            exactPos = findCaveFloorPosition(world, playerBlockPos);
        } else {
            exactPos = findSurfacePosition(world, playerBlockPos);
        }

        // Fallback to player's block position if no valid spot found nearby
        if (exactPos == null) {
            exactPos = playerBlockPos;
        }

        // Schedule the rift to spawn after 1 second (20 ticks)
        delayedExactRifts.add(new DelayedExactRift(world, exactPos, target, withEmergence, 20));

        final class_2338 finalPos = exactPos;
        source.method_9226(
                () -> class_2561.method_43470(String.format(
                        "Exact rift sequence scheduled at %d, %d, %d in 1 second",
                        finalPos.method_10263(), finalPos.method_10264(), finalPos.method_10260()
                )),
                true
        );

        return 1;
    }

    /**
     * Ticks delayed exact rifts and spawns them when the delay expires.
     * Only spawns if the chunk at the rift position is still loaded.
     */
    private static void tickDelayedRifts(MinecraftServer server) {
        // Skips creating an iterator on the many ticks when nothing is queued.
        if (delayedExactRifts.isEmpty()) {
            return;
        }

        // An explicit iterator is used so entries can be removed mid-loop without a
        // ConcurrentModificationException.
        Iterator<DelayedExactRift> iterator = delayedExactRifts.iterator();
        while (iterator.hasNext()) {
            DelayedExactRift delayed = iterator.next();
            // The count drops before the test, so an entry queued with 20 fires on the 20th
            // end-of-tick pass after scheduling.
            delayed.delayTicks--;

            if (delayed.delayTicks <= 0) {
                // Check if the chunk is still loaded
                if (delayed.world.method_22340(delayed.pos)) {
                    RiftSpawnManager.spawnExactRift(delayed.world, delayed.pos, delayed.target, delayed.withEmergence);
                }
                // Remove from list (even if we didn't spawn, to not hold forever)
                iterator.remove();
            }
        }
    }

    /**
     * Both checks must pass; the ground check runs first and short-circuits the headroom scan.
     */
    private static boolean isValidRiftLocation(class_3218 world, class_2338 center) {
        // Must have ground support
        if (!hasGroundSupport(world, center)) return false;

        // Must have clearance above
        if (!hasClearanceAbove(world, center)) return false;

        return true;
    }

    /**
     * Counts the 3x3 blocks one level below center that pass method_26212 and are not
     * method_26215. At least 6 of 9 must pass, so a spot missing 3 supports is accepted but one
     * missing 4 is rejected.
     */
    private static boolean hasGroundSupport(class_3218 world, class_2338 center) {
        int solidCount = 0;
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                class_2338 p = center.method_10069(x, -1, z);
                class_2680 state = world.method_8320(p);
                if (state.method_26212(world, p) && !state.method_26215()) {
                    solidCount++;
                }
            }
        }
        return solidCount >= 6;
    }

    private static boolean hasClearanceAbove(class_3218 world, class_2338 center) {
        // Offsets 0 to 3, so the candidate block itself and the three above it must all be
        // passable.
        for (int y = 0; y < CLEARANCE_HEIGHT; y++) {
            class_2338 checkPos = center.method_10086(y);
            class_2680 state = world.method_8320(checkPos);

            // Blocks matching either of these checks never block the spot, even if later checks
            // would match them.
            if (state.method_26215() || state.method_45474()) continue;

            // Reject leaves and logs
            if (state.method_26204() instanceof class_2397 ||
                    state.method_26164(class_3481.field_15503) ||
                    state.method_26164(class_3481.field_15475) ||
                    state.method_26204() instanceof class_2465) return false;

            // Any other block that passes method_26212 rejects the spot; blocks that fail it are
            // allowed to stay.
            if (state.method_26212(world, checkPos)) return false;
        }
        return true;
    }

    private static class_2338 findSurfacePosition(class_3218 world, class_2338 base) {
        if (base == null) return null;

        // Shifting x and z right by 4 floor-divides by 16 to get chunk coordinates, e.g. x = 35
        // gives 2 and x = -1 gives -1. The chunk is requested before the height query reads from
        // it.
        world.method_8497(base.method_10263() >> 4, base.method_10260() >> 4);

        // The result is accepted only when its Y is strictly above method_31607 and at most
        // method_31600 minus 6; otherwise the caller gets null.
        class_2338 surfacePos = world.method_8598(class_2902.class_2903.field_13203, base);

        // Must be above the bottom of the world and well below the build limit
        if (surfacePos.method_10264() > world.method_31607() &&
                surfacePos.method_10264() < world.method_31600() - 5) {
            return surfacePos;
        }

        return null;
    }

    private static class_2338 findCaveFloorPosition(class_3218 world, class_2338 base) {
        if (base == null) return null;

        world.method_8497(base.method_10263() >> 4, base.method_10260() >> 4);

        // First: check downward from player's position
        for (int dy = 0; dy >= -UNDERGROUND_THRESHOLD; dy--) {
            class_2338 checkPos = base.method_10069(0, dy, 0);
            class_2338 belowPos = checkPos.method_10074();

            class_2680 checkState = world.method_8320(checkPos);
            class_2680 belowState = world.method_8320(belowPos);

            // A level qualifies when the block there is method_26215 or fails method_26212, and
            // the block directly below passes method_26212.
            if ((checkState.method_26215() || !checkState.method_26212(world, checkPos)) &&
                    belowState.method_26212(world, belowPos)) {
                return checkPos;
            }
        }

        // Fallback: check upward
        for (int dy = 1; dy <= UNDERGROUND_THRESHOLD; dy++) {
            class_2338 checkPos = base.method_10069(0, dy, 0);
            class_2338 belowPos = checkPos.method_10074();

            class_2680 checkState = world.method_8320(checkPos);
            class_2680 belowState = world.method_8320(belowPos);

            if ((checkState.method_26215() || !checkState.method_26212(world, checkPos)) &&
                    belowState.method_26212(world, belowPos)) {
                return checkPos;
            }
        }

        // Callers treat null as no floor found and fall back to another position.
        return null;
    }

    /**
     * Shows a list of all active rifts.
     */
    private static int listActiveRifts(CommandContext<class_2168> context) {
        class_2168 source = context.getSource();

        int count = RiftManager.getActiveRiftCount();
        // Returns 1 even when there are no rifts, since listing nothing is still a successful
        // query.
        if (count == 0) {
            source.method_9226(() -> class_2561.method_43470("No active rifts found."), false);
            return 1;
        }

        source.method_9226(() -> class_2561.method_43470(String.format("=== Active Rifts (%d) ===", count)), false);
        // Sends one feedback line per info string, indented two spaces under the header.
        for (String info : RiftManager.getActiveRiftInfo()) {
            source.method_9226(() -> class_2561.method_43470("  " + info), false);
        }

        return 1;
    }

    /**
     * Delayed exact rift data
     */
    private static class DelayedExactRift {
        final class_3218 world;
        final class_2338 pos;
        final class_3222 target;
        final boolean withEmergence;
        /**
         * This is the only mutable field; tickDelayedRifts decrements it, and the entry is removed
         * once it reaches zero or below.
         */
        int delayTicks;

        DelayedExactRift(class_3218 world, class_2338 pos, class_3222 target, boolean withEmergence, int delayTicks) {
            this.world = world;
            this.pos = pos;
            this.target = target;
            this.withEmergence = withEmergence;
            this.delayTicks = delayTicks;
        }
    }

    // Command runners for exact rift commands
    private static int exactRiftOnTarget(CommandContext context) throws CommandSyntaxException {
        // method_9315 reads the "target" argument and may throw CommandSyntaxException, which
        // propagates to Brigadier instead of reaching triggerExactRift.
        return triggerExactRift(context, class_2186.method_9315(context, "target"), false);
    }

    private static int exactRiftOnSelf(CommandContext context) throws CommandSyntaxException {
        // Passing null makes triggerExactRift use the sender as the target.
        return triggerExactRift(context, null, false);
    }

    private static int emergenceRiftOnTarget(CommandContext context) throws CommandSyntaxException {
        return triggerExactRift(context, class_2186.method_9315(context, "target"), true);
    }

    private static int emergenceRiftOnSelf(CommandContext context) throws CommandSyntaxException {
        return triggerExactRift(context, null, true);
    }
}
