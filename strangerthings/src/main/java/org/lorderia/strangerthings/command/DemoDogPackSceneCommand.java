/*
 * Runs an operator-only /packscene command that stages a cinematic scene around the calling
 * player. Start removes existing demodogs and demogorgons, switches HivemindManager and all
 * clients into cinematic mode, and spawns 2 to 10 demodogs evenly on a 15-block circle, facing the
 * player and held in scene mode. The dogs are released by attack (all together or staggered), or
 * by the countdown in tick when a delay was given; stop removes them and turns cinematic mode off.
 * All state is static and shared across calls, so only one scene exists at a time, and starting
 * again tears the previous one down first.
 */
package org.lorderia.strangerthings.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_1297;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7157;
import net.minecraft.server.MinecraftServer;

import org.lorderia.strangerthings.entity.DemoDogEntity;
import org.lorderia.strangerthings.entity.DemogorgonEntity;
import org.lorderia.strangerthings.entity.HivemindManager;
import org.lorderia.strangerthings.init.ModEntities;
import org.lorderia.strangerthings.network.CinematicSyncPayload;

public class DemoDogPackSceneCommand {

    /**
     * UUIDs of the dogs spawned by the current scene; every later step resolves them again in
     * activeWorld and skips any that no longer resolve.
     */
    private static final List<UUID> sceneDemodogs = new ArrayList<>();
    private static boolean sceneActive = false;
    private static int attackDelayTicks = -1;
    /**
     * Remaining ticks before the automatic release; -1 means no countdown is pending.
     */
    private static int ticksUntilAttack = -1;
    /**
     * World the scene was spawned in, so attack, stop, status and tick work on that world
     * whichever world the caller is in.
     */
    private static class_3218 activeWorld = null;

    // How far from the player they spawn (in blocks)
    private static final double SPAWN_RADIUS = 15.0;
    // Vertical offset from player Y level
    private static final double SPAWN_HEIGHT_OFFSET = 0.0;

    public static void register() {
        // Adds the command tree whenever the server registers commands.
        CommandRegistrationCallback.EVENT.register(DemoDogPackSceneCommand::registerCommands);
    }

    private static void registerCommands(
            CommandDispatcher<class_2168> dispatcher,
            class_7157 registryAccess,
            class_2170.class_5364 environment) {

        // The whole tree requires method_9259(2) on the source. Bare start uses 5 dogs and a delay
        // of -1, meaning manual attack. The argument types bound count to 2–10 and delay to 1–60,
        // so startScene never gets a count of 0, which would divide by zero in angleStep.
        dispatcher.register(class_2170.method_9247("packscene")
                .requires(source -> source.method_9259(2))

                // Start the scene - spawn demodogs surrounding the player
                .then(class_2170.method_9247("start")
                        .executes(context -> startScene(context, 5, -1))
                        .then(class_2170.method_9244("count", IntegerArgumentType.integer(2, 10))
                                .executes(context -> startScene(context,
                                        IntegerArgumentType.getInteger(context, "count"), -1))
                                .then(class_2170.method_9244("delay", IntegerArgumentType.integer(1, 60))
                                        .executes(context -> startScene(context,
                                                IntegerArgumentType.getInteger(context, "count"),
                                                IntegerArgumentType.getInteger(context, "delay"))))))

                // Trigger the attack, either all at once or staggered
                .then(class_2170.method_9247("attack")
                        .executes(context -> triggerAttack(context, false))
                        .then(class_2170.method_9247("staggered")
                                .executes(context -> triggerAttack(context, true))))

                // Stop the scene and remove all spawned demodogs
                .then(class_2170.method_9247("stop")
                        .executes(DemoDogPackSceneCommand::stopScene))

                // Show current scene status
                .then(class_2170.method_9247("status")
                        .executes(DemoDogPackSceneCommand::showStatus))

        );
    }

    private static int startScene(CommandContext<class_2168> context, int count, int delaySeconds)
            throws CommandSyntaxException {
        class_2168 source = context.getSource();
        class_3222 player = source.method_9207();

        class_3218 world = (class_3218) player.method_37908();
        MinecraftServer server = source.method_9211();

        // Cleanup must run before cinematic mode is enabled, because it disables cinematic mode
        // and broadcasts false; in the other order the new scene would end up with cinematic mode
        // off.
        if (sceneActive) {
            // Clean up previous scene first
            cleanupScene(world, server);
        }

        // Enable cinematic mode
        HivemindManager hivemind = HivemindManager.getInstance(server);
        hivemind.setCinematicModeEnabled(true);
        hivemind.setCinematicLightingEnabled(true);
        hivemind.clearAlert(server);

        // Broadcast cinematic state to all clients
        CinematicSyncPayload.broadcastToAll(server, true);

        // Kill all existing demodogs and demogorgons in world for clean scene
        int killed = 0;
        // Matches are collected first and removed afterwards, so the world's entity collection is
        // not changed while it is being iterated.
        List<class_1297> toKill = new ArrayList<>();
        for (class_1297 entity : world.method_27909()) {
            if (entity instanceof DemoDogEntity || entity instanceof DemogorgonEntity) {
                toKill.add(entity);
            }
        }
        for (class_1297 entity : toKill) {
            entity.method_31472();
            killed++;
        }
        if (killed > 0) {
            final int finalKilled = killed;
            source.method_9226(() -> class_2561.method_43470(
                    "§7Removed " + finalKilled + " existing creatures for clean scene"), false);
        }

        class_243 playerPos = player.method_19538();
        // Example: count 5 gives 2π/5, so dog i sits at i × 72°.
        double angleStep = (2 * Math.PI) / count;

        for (int i = 0; i < count; i++) {
            double angle = i * angleStep;

            // Calculate position in a circle around the player
            double spawnX = playerPos.field_1352 + (Math.cos(angle) * SPAWN_RADIUS);
            // Example: with count 5, dog 1 at 72° lands about 4.64 blocks along X (cos 72° × 15)
            // and 14.27 along Z (sin 72° × 15) from the player.
            double spawnZ = playerPos.field_1350 + (Math.sin(angle) * SPAWN_RADIUS);
            double spawnY = playerPos.field_1351 + SPAWN_HEIGHT_OFFSET;

            // The integer block position is used only for the clearance checks; the dog itself
            // spawns at the exact double coordinates.
            class_2338 checkPos = new class_2338((int)spawnX, (int)spawnY, (int)spawnZ);

            // If the spot or the block above is obstructed, look for a clear two-block space up or down
            if (!world.method_8320(checkPos).method_26220(world, checkPos).method_1110() ||
                !world.method_8320(checkPos.method_10084()).method_26220(world, checkPos.method_10084()).method_1110()) {
                boolean found = false;
                // For each distance from 1 to 5, the upward spot is tried before the downward one,
                // so up wins a tie. If no clear two-block space is found, spawnY stays at the
                // player's level.
                for (int dy = 1; dy <= 5; dy++) {
                    class_2338 pUp = checkPos.method_10086(dy);
                    if (world.method_8320(pUp).method_26220(world, pUp).method_1110() &&
                        world.method_8320(pUp.method_10084()).method_26220(world, pUp.method_10084()).method_1110()) {
                        // Only Y is shifted, so the dog keeps its exact place on the circle.
                        spawnY += dy;
                        found = true;
                        break;
                    }
                    class_2338 pDown = checkPos.method_10087(dy);
                    if (world.method_8320(pDown).method_26220(world, pDown).method_1110() &&
                        world.method_8320(pDown.method_10084()).method_26220(world, pDown.method_10084()).method_1110()) {
                        spawnY -= dy;
                        found = true;
                        break;
                    }
                }
            }

            // Create and spawn the demodog
            DemoDogEntity demodog = ModEntities.DEMODOG.method_5883(world);
            // A null result skips this dog and adds no UUID, so fewer than count dogs may exist
            // while the message still reports count.
            if (demodog != null) {
                demodog.method_5814(spawnX, spawnY, spawnZ);

                // Set yaw to face the player
                double dx = playerPos.field_1352 - spawnX;
                double dz = playerPos.field_1350 - spawnZ;
                // atan2 gives the direction from dog to player in degrees, and 90 is subtracted to
                // get yaw. Example: dog 0 spawns at +15 X, so dx = -15 and dz = 0; atan2 gives
                // 180°, and the yaw is 90.
                float yaw = (float) (Math.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0F;
                demodog.method_36456(yaw);
                demodog.method_5636(yaw);
                demodog.method_5847(yaw);

                // Mark as scene demodog with assigned position
                demodog.setSceneMode(true);
                // The stored angle is the same radian value used to place the dog on the circle.
                demodog.setSceneAssignedAngle(angle);
                demodog.method_5980(player);

                world.method_8649(demodog);
                // Only the UUID is kept; the entity is looked up again through
                // activeWorld.method_14190 each time it is needed.
                sceneDemodogs.add(demodog.method_5667());
            }
        }

        sceneActive = true;
        activeWorld = world;

        if (delaySeconds > 0) {
            // Example: a delay of 10 seconds gives 200 ticks for tick to count down.
            attackDelayTicks = delaySeconds * 20;
            ticksUntilAttack = attackDelayTicks;
            source.method_9226(() -> class_2561.method_43470(
                    "§a[Pack Scene]§f Spawned " + count + " demodogs, attacking in " + delaySeconds + " seconds"), true);
        } else {
            // Resetting to -1 keeps a countdown left over from a cleaned-up scene from firing on
            // this one.
            attackDelayTicks = -1;
            ticksUntilAttack = -1;
            source.method_9226(() -> class_2561.method_43470(
                    "§a[Pack Scene]§f Spawned " + count + " demodogs. Use §e/packscene attack§f when ready"), true);
        }

        return 1;
    }

    private static int triggerAttack(CommandContext<class_2168> context, boolean staggered) {
        class_2168 source = context.getSource();

        // Also rejects a scene in which every spawn returned null and the list stayed empty.
        if (!sceneActive || sceneDemodogs.isEmpty()) {
            source.method_9213(class_2561.method_43470("No pack scene active! Use /packscene start first"));
            return 0;
        }

        if (activeWorld == null) {
            source.method_9213(class_2561.method_43470("Scene world not found!"));
            return 0;
        }

        int attackDelay = 0;
        int attackedCount = 0;

        // Only dogs that resolve and pass method_5805 get a delay, so delays run 0, 4, 8… in list
        // order with no gaps. Example: 4 such dogs get 0, 4, 8 and 12 ticks.
        for (UUID uuid : sceneDemodogs) {
            DemoDogEntity demodog = (DemoDogEntity) activeWorld.method_14190(uuid);
            if (demodog != null && demodog.method_5805()) {
                if (staggered) {
                    // 4 ticks between each demodog
                    final int delay = attackDelay;
                    // In staggered mode the dog is not taken out of scene mode here; it only
                    // receives its delay through setSceneModeAttackDelay.
                    demodog.setSceneModeAttackDelay(delay);
                    attackDelay += 4;
                } else {
                    // All attack together
                    demodog.setSceneMode(false);
                }
                attackedCount++;
            }
        }

        final String attackType = staggered ? "staggered" : "coordinated";
        final int finalCount = attackedCount;
        source.method_9226(() -> class_2561.method_43470(
                "§c[Pack Scene]§f Triggered " + attackType + " attack! (" + finalCount + " demodogs)"), true);

        // Cancels any pending countdown so tick does not release the pack a second time.
        ticksUntilAttack = -1;
        return 1;
    }

    private static int stopScene(CommandContext<class_2168> context) {
        class_2168 source = context.getSource();
        MinecraftServer server = source.method_9211();
        // The stored scene world is used rather than the caller's world, so stop works from any
        // dimension.
        class_3218 world = activeWorld;

        if (!sceneActive) {
            source.method_9213(class_2561.method_43470("No pack scene active!"));
            return 0;
        }

        // Cleanup also resets all static state and restores normal cinematic settings, not just
        // the entities.
        final int removed = cleanupScene(world, server);

        source.method_9226(() -> class_2561.method_43470(
                "§7[Pack Scene]§f Ended. Removed " + removed + " demodogs, restored normal settings"), true);
        return 1;
    }

    private static int cleanupScene(class_3218 world, MinecraftServer server) {
        int removed = 0;

        // With a null world the dogs are not removed, but the reset below still runs, so the scene
        // is always left inactive.
        if (world != null) {
            for (UUID uuid : sceneDemodogs) {
                DemoDogEntity demodog = (DemoDogEntity) world.method_14190(uuid);
                if (demodog != null) {
                    // Counts every dog that still resolves, alive or not, so the reported number
                    // can exceed the status alive count.
                    demodog.method_31472();
                    removed++;
                }
            }
        }

        // Clearing these fields returns every static field to its idle value, which lets
        // startScene call this before spawning.
        sceneDemodogs.clear();
        sceneActive = false;
        activeWorld = null;
        ticksUntilAttack = -1;
        attackDelayTicks = -1;

        // Disable cinematic mode
        if (server != null) {
            // Cinematic mode is turned off on the server side and on clients together, mirroring
            // the enable steps in startScene.
            HivemindManager hivemind = HivemindManager.getInstance(server);
            hivemind.setCinematicModeEnabled(false);
            hivemind.setCinematicLightingEnabled(false);

            // Broadcast to all clients to remove cinematic effect
            CinematicSyncPayload.broadcastToAll(server, false);
        }

        return removed;
    }

    private static int showStatus(CommandContext<class_2168> context) {
        class_2168 source = context.getSource();

        source.method_9226(() -> class_2561.method_43470("§6=== Pack Scene Status ==="), false);

        if (!sceneActive) {
            source.method_9226(() -> class_2561.method_43470("§7No scene active"), false);
            return 1;
        }

        int alive = 0;
        if (activeWorld != null) {
            for (UUID uuid : sceneDemodogs) {
                DemoDogEntity demodog = (DemoDogEntity) activeWorld.method_14190(uuid);
                // Dogs that no longer resolve, or that fail method_5805, are left out of the alive
                // count.
                if (demodog != null && demodog.method_5805()) alive++;
            }
        }

        final int aliveCount = alive;
        source.method_9226(() -> class_2561.method_43470(
                "§aScene active§f - " + aliveCount + " demodogs alive"), false);

        // The manual message also appears once a countdown has finished or an attack has cancelled
        // it, because both set the value to -1.
        if (ticksUntilAttack > 0) {
            // Integer division truncates. Example: 199 ticks shows 9 seconds, and the final 19
            // ticks show 0.
            final int secondsLeft = ticksUntilAttack / 20;
            source.method_9226(() -> class_2561.method_43470(
                    "§eAuto-attack in: " + secondsLeft + " seconds"), false);
        } else {
            source.method_9226(() -> class_2561.method_43470(
                    "§7Manual attack mode - use /packscene attack"), false);
        }

        return 1;
    }

    /**
     * Each call lowers the countdown by one tick and does nothing when no scene is active or no
     * countdown is pending.
     */
    public static void tick(MinecraftServer server) {
        if (!sceneActive) return;

        // Handle auto-attack timer
        if (ticksUntilAttack > 0) {
            ticksUntilAttack--;
            // At zero, every living dog leaves scene mode at once, the same as an unstaggered
            // attack.
            if (ticksUntilAttack == 0) {
                // Trigger coordinated attack
                if (activeWorld != null) {
                    for (UUID uuid : sceneDemodogs) {
                        DemoDogEntity demodog = (DemoDogEntity) activeWorld.method_14190(uuid);
                        if (demodog != null && demodog.method_5805()) {
                            demodog.setSceneMode(false);
                        }
                    }
                }
                // The scene stays active after release; only stop or a new start clears it.
                ticksUntilAttack = -1;
            }
        }
    }

    /**
     * Lets other code check whether a pack scene is running without changing any state.
     */
    public static boolean isSceneActive() {
        return sceneActive;
    }
}
