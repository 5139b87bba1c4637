/*
 * Runs an operator-only scripted battle: a grid of custom hostile mobs spawns far ahead of the
 * player, walks to formation slots, holds still, then charges row by row. All state is held in
 * static fields shared by the command handlers and a per-server-tick handler. startBattle fills
 * the tracked mob list, the slot map and the charge delays, and the tick handler then drives
 * MARCHING, FORMATION and CHARGING in that order. FORMATION ends when a player starts an
 * empty-handed arm swing or when the charge subcommand runs, and CHARGING hands the mobs to their
 * normal AI after 600 ticks. cleanupBattle discards the tracked mobs, resets every field and turns
 * cinematic mode off; a new start calls it first whenever a battle is active or mobs are still
 * tracked.
 */
package org.lorderia.strangerthings.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7157;
import net.minecraft.server.MinecraftServer;

import org.lorderia.strangerthings.StrangerThingsMod;
import org.lorderia.strangerthings.entity.DemoDogEntity;
import org.lorderia.strangerthings.entity.DemogorgonEntity;
import org.lorderia.strangerthings.entity.HivemindManager;
import org.lorderia.strangerthings.entity.MeatMonsterEntity;
import org.lorderia.strangerthings.init.ModEntities;
import org.lorderia.strangerthings.network.CinematicSyncPayload;

/**
 * Battle Planning Command - Spawn and control hostile mob armies.
 *
 * COMMANDS:
 *   /battle start [rows] [cols]  - Spawn battle army
 *   /battle charge               - Manual charge trigger
 *   /battle stop                 - End the battle, despawn armies
 *   /battle status               - Show current battle status
 *
 * ALGORITHM:
 *   - Mobs spawn 70 blocks behind their formation slot, then "march" to a formation 30 blocks in front of the player
 *   - Formation: rows x cols grid
 *   - On charge, mobs target the nearest player in survival/adventure mode
 */
public class BattleCommand {

    // Battle state
    private static final List<UUID> battleMobs = new ArrayList<>();
    /**
     * Ground-level slot for each tracked mob, keyed by UUID; the Y is already snapped by
     * findSafeY, so arrival teleports land on the surface.
     */
    private static final Map<UUID, class_243> formationPositions = new HashMap<>();
    /**
     * UUIDs of mobs that came within ARRIVAL_THRESHOLD of their slot; it only grows during
     * MARCHING and is cleared on start and cleanup.
     */
    private static final Set<UUID> arrivedAtFormation = new HashSet<>();
    /**
     * Ticks each mob still waits once CHARGING begins, set to row * 10 at spawn and counted down
     * by tickCharging; zero or less means released.
     */
    private static final Map<UUID, Integer> chargeDelays = new HashMap<>();
    /**
     * Swing flag each player had on the previous FORMATION tick, so one held swing fires only on
     * its rising edge.
     */
    private static final Map<UUID, Boolean> playerSwingState = new HashMap<>(); // Track who's swinging
    /**
     * Goes false when a charge auto-completes, while battleMobs stays filled; stop and start both
     * test the list as well for that reason.
     */
    private static boolean battleActive = false;
    /**
     * Only MARCHING, FORMATION and CHARGING have tick work; IDLE does nothing.
     */
    private static BattlePhase phase = BattlePhase.IDLE;
    /**
     * World captured at start; every UUID lookup goes through it, so mobs moved to another world
     * are no longer found.
     */
    private static class_3218 activeWorld = null;
    private static class_243 playerAnchor = null; // Where the player stood when the battle started
    /**
     * Counts ticks since the current phase began; startCharge and the FORMATION switch reset it,
     * so the 40-tick retarget and the 600-tick cutoff count from the charge.
     */
    private static int tickCounter = 0;
    /**
     * Number of mobs actually created, used as the denominator in status; null creations are not
     * counted.
     */
    private static int totalMobs = 0;

    // Battle phases
    enum BattlePhase {
        /**
         * Order of use: IDLE -> MARCHING on start, FORMATION once every live mob has arrived,
         * CHARGING on punch or command, and back to IDLE on auto-complete or cleanup.
         */
        IDLE, MARCHING, FORMATION, CHARGING
    }

    // Distance config
    private static final double FORMATION_DISTANCE = 30.0;  // Min distance from player to form ranks
    /**
     * Added along the facing direction, so spawns sit 70 blocks farther from the player than their
     * slot; the front row spawns 100 blocks out.
     */
    private static final double SPAWN_OFFSET = 70.0;        // Spawn this far behind formation
    /**
     * Column spacing; with 10 columns the offsets run from -13.5 to 13.5 blocks around the centre
     * line.
     */
    private static final double COL_SPACING = 3.0;
    /**
     * Row spacing, so with 6 rows the back row stands 30 + 5 * 4 = 50 blocks from the player.
     */
    private static final double ROW_SPACING = 4.0;
    /**
     * Passed as the speed argument each time tickMarching reissues the path to the slot.
     */
    private static final double MARCH_SPEED = 1.3;          // Walk pace toward formation
    /**
     * Compared against horizontal distance only, squared to 6.25, so a height difference never
     * blocks arrival.
     */
    private static final double ARRIVAL_THRESHOLD = 2.5;    // How close counts as "arrived"

    // Re-pathfind interval (controller re-issues moveTo so it doesn't expire)
    private static final int REPATH_INTERVAL = 15;  // Every 0.75 seconds
    /**
     * At 20 ticks per second this is 3 seconds; the nudge runs on ticks 60, 120 and so on since
     * the phase began.
     */
    private static final int STUCK_CHECK_INTERVAL = 60;  // Check if stuck every 3 seconds

    /**
     * Hooks command registration and the end-of-server-tick callback; it is meant to be called
     * once during mod setup.
     */
    public static void register() {
        CommandRegistrationCallback.EVENT.register(BattleCommand::registerCommands);
        ServerTickEvents.END_SERVER_TICK.register(BattleCommand::tick);
    }

    /**
     * Builds the /battle tree, with start's optional arguments range-checked by Brigadier before
     * startBattle runs.
     */
    private static void registerCommands(CommandDispatcher<class_2168> dispatcher,
                                         class_7157 registryAccess,
                                         class_2170.class_5364 environment) {
        // The requires gate uses permission level 2, so only operators see or run any subcommand.
        dispatcher.register(class_2170.method_9247("battle")
            .requires(source -> source.method_9259(2))
            // /battle start [rows] [cols]
            .then(class_2170.method_9247("start")
                .executes(context -> startBattle(context, 6, 10))  // Default: 6 rows x 10 cols
                .then(class_2170.method_9244("rows", IntegerArgumentType.integer(2, 12))
                    .then(class_2170.method_9244("cols", IntegerArgumentType.integer(2, 15))
                        .executes(context -> startBattle(context,
                            IntegerArgumentType.getInteger(context, "rows"),
                            IntegerArgumentType.getInteger(context, "cols"))))))
            // /battle charge - Manual trigger
            .then(class_2170.method_9247("charge")
                .executes(BattleCommand::triggerCharge))
            // /battle stop
            .then(class_2170.method_9247("stop")
                .executes(BattleCommand::stopBattle))
            // /battle status
            .then(class_2170.method_9247("status")
                .executes(BattleCommand::showStatus))
        );
    }

    /**
     * Called with 6 x 10 by default or with the parsed rows (2-12) and cols (2-15); it builds the
     * whole army in one call and returns 1 for success.
     */
    private static int startBattle(CommandContext<class_2168> context, int rows, int cols) throws CommandSyntaxException {
        class_2168 source = context.getSource();
        // Needs a player source; from a console or command block this throws
        // CommandSyntaxException, which Brigadier reports.
        class_3222 player = source.method_9207();
        class_3218 world = (class_3218) player.method_37908();
        MinecraftServer server = source.method_9211();

        if (battleActive || !battleMobs.isEmpty()) {
            cleanupBattle(world, server);
        }

        // Enable cinematic mode and clear any active alert
        HivemindManager hivemind = HivemindManager.getInstance(server);
        // Cinematic mode is switched on before spawning and broadcast to all clients;
        // cleanupBattle is the only place here that switches it off.
        hivemind.setCinematicModeEnabled(true);
        hivemind.clearAlert(server);
        CinematicSyncPayload.broadcastToAll(server, true);

        // CLEAR ALL EXISTING MONSTERS first - clean slate for the battle
        int killed = 0;
        // Matching entities are collected first and discarded afterwards, so nothing is removed
        // while the world's entity iteration is still running.
        List<class_1297> toKill = new ArrayList<>();
        for (class_1297 entity : world.method_27909()) {
            if (entity instanceof DemoDogEntity || entity instanceof DemogorgonEntity
                    || entity instanceof MeatMonsterEntity) {
                toKill.add(entity);
            }
        }
        for (class_1297 entity : toKill) {
            entity.method_31472();
            killed++;
        }
        if (killed > 0) {
            // Lambdas can only capture effectively final locals, hence the copies fk, fs, fd, fm,
            // fg, r and a.
            int fk = killed;
            source.method_9226(() -> class_2561.method_43470("§7Cleared " + fk + " existing creatures"), false);
        }

        // Get player position and direction
        class_243 playerPos = player.method_19538();
        // Only yaw is used, so pitch never tilts the formation; the vectors stay flat with Y = 0.
        float yaw = player.method_36454();

        // Direction from player facing
        double dirX = -Math.sin(Math.toRadians(yaw));
        // Yaw 0 gives forward (0, 0, 1) and yaw -90 gives (1, 0, 0); these match the facing that
        // yawToward produces.
        double dirZ = Math.cos(Math.toRadians(yaw));
        class_243 forward = new class_243(dirX, 0, dirZ).method_1029();
        // Right is forward rotated a quarter turn in the horizontal plane, (-z, 0, x); for yaw 0
        // that is (-1, 0, 0), and the column offsets spread along it.
        class_243 right = new class_243(-forward.field_1350, 0, forward.field_1352);

        // Store player anchor position
        playerAnchor = playerPos;

        // Formation center is 30 blocks in front of player
        class_243 formCenter = playerPos.method_1019(forward.method_1021(FORMATION_DISTANCE));

        // Distribution: roughly equal thirds, remainder goes to Demogorgons
        int dogRows = Math.max(1, rows / 3);
        // Integer division splits rows into thirds: 6 rows gives 2/2/2, 7 gives 2/2/3 and 4 gives
        // 1/1/2, with leftover rows going to the back third.
        int meatRows = Math.max(1, rows / 3);
        int demoRows = rows - dogRows - meatRows;
        // Only 2 rows leaves no back row (1 + 1 + 0), so demoRows is forced to 1 and dogRows is
        // recomputed as max(1, 0) = 1.
        if (demoRows < 1) {
            demoRows = 1;
            dogRows = Math.max(1, rows - meatRows - demoRows);
        }

        int spawned = 0;

        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                // Formation position (where they'll end up)
                double rowOffset = row * ROW_SPACING;
                // Columns are centred: with cols = 4 the offsets are -4.5, -1.5, 1.5 and 4.5
                // blocks.
                double colOffset = ((double) col - (cols - 1) / 2.0) * COL_SPACING;

                class_243 formPos = formCenter
                    .method_1019(forward.method_1021(rowOffset))
                    .method_1019(right.method_1021(colOffset));

                // Spawn position (70 blocks behind formation)
                class_243 spawnPos = formPos.method_1019(forward.method_1021(SPAWN_OFFSET));

                // Create mob
                class_1308 mob = null;

                // Front rows = Demodogs
                // Middle rows = Meat Monsters
                // Back rows = Demogorgons
                if (row < dogRows) {
                    // Row index alone picks the type: rows below dogRows get Demodogs, the next
                    // meatRows rows get Meat Monsters, and the rest get Demogorgons.
                    mob = (class_1308) ModEntities.DEMODOG.method_5883(world);
                } else if (row < dogRows + meatRows) {
                    mob = (class_1308) ModEntities.MEAT_MONSTER.method_5883(world);
                } else {
                    mob = (class_1308) ModEntities.DEMOGORGON.method_5883(world);
                }

                // A failed creation is skipped and leaves no slot, delay or count for that grid
                // cell.
                if (mob != null) {
                    // Spawn at far position (at ground level)
                    double safeSpawnY = findSafeY(world, spawnPos, playerPos.field_1351);
                    // Y is snapped near the player's height rather than the spawn column's own
                    // terrain, since findSafeY searches only 15 blocks from the reference Y.
                    mob.method_5814(spawnPos.field_1352, safeSpawnY, spawnPos.field_1350);

                    // Face the target
                    float faceYaw = yawToward(spawnPos, playerPos);
                    // Body, head and yaw rotation are all set to the same angle so the mob faces
                    // the player from the moment it is added.
                    mob.method_36456(faceYaw);
                    mob.method_5636(faceYaw);
                    mob.method_5847(faceYaw);

                    // Don't despawn
                    mob.method_5971();

                    // The entity is added before its UUID is recorded; every later phase finds it
                    // only through that UUID.
                    world.method_8649(mob);

                    UUID id = mob.method_5667();
                    battleMobs.add(id);

                    // Formation position (ground level)
                    double safeFormY = findSafeY(world, formPos, playerPos.field_1351);
                    // The slot keeps the grid X/Z and takes its own ground-snapped Y, separate
                    // from the spawn Y.
                    formationPositions.put(id, new class_243(formPos.field_1352, safeFormY, formPos.field_1350));

                    // Charge delay based on row (front runs first)
                    int delay = row * 10;  // 0.5s between rows
                    // Row 0 gets 0 and is released the moment the charge starts; row 5 waits 50
                    // ticks (2.5 s).
                    chargeDelays.put(id, delay);

                    spawned++;
                }
            }
        }

        battleActive = true;
        // The phase and the tick counter are set only after all spawning is done, so the tick
        // handler never sees a half-built army.
        phase = BattlePhase.MARCHING;
        activeWorld = world;
        tickCounter = 0;
        totalMobs = spawned;
        arrivedAtFormation.clear();
        playerSwingState.clear();

        int fs = spawned;
        // These counts come from the row split times cols, not from the spawned tally, so they can
        // differ from fs.
        int fd = dogRows * cols;
        int fm = meatRows * cols;
        int fg = demoRows * cols;
        source.method_9226(() -> class_2561.method_43470(
            "§c§l[BATTLE]§r Army spawning: §e" + fs + "§r creatures §7(" +
            fd + " Demodogs, " + fm + " Meat Monsters, " + fg + " Demogorgons)\n" +
            "§7Marching into formation..."
        ), true);

        return 1;
    }

    /**
     * Accepted in MARCHING as well as FORMATION, so mobs can be released before they reach their
     * slots.
     */
    private static int triggerCharge(CommandContext<class_2168> context) {
        if (!battleActive) {
            context.getSource().method_9213(class_2561.method_43470("No battle active! Use /battle start first"));
            return 0;
        }
        if (phase == BattlePhase.CHARGING) {
            context.getSource().method_9213(class_2561.method_43470("Already charging!"));
            return 0;
        }

        // startCharge has already switched to CHARGING before the broadcast, even when it finds no
        // targetable players.
        startCharge();

        // Notify everyone
        for (class_3222 p : activeWorld.method_18456()) {
            p.method_7353(class_2561.method_43470("§c§l[BATTLE] THE BATTLE BEGINS!"), false);
        }

        return 1;
    }

    private static void startCharge() {
        // The phase and the counter change before the null and empty checks, so with no targetable
        // players the battle still enters CHARGING with nobody released yet.
        phase = BattlePhase.CHARGING;
        tickCounter = 0;
        if (activeWorld == null) return;

        List<class_3222> players = getTargetablePlayers();
        if (players.isEmpty()) return;

        StrangerThingsMod.LOGGER.info("[Battle] CHARGE! {} mobs attacking {} players",
            battleMobs.size(), players.size());

        // Only mobs with delay 0 or less are released here; tickCharging releases the rest as
        // their delays reach zero.
        for (UUID mobId : battleMobs) {
            class_1297 entity = activeWorld.method_14190(mobId);
            if (entity instanceof class_1308 mob && mob.method_5805()) {
                int delay = chargeDelays.getOrDefault(mobId, 0);
                if (delay <= 0) {
                    unleashMob(mob, players);
                }
            }
        }
    }

    /**
     * Targets the nearest player in the list and grants 600 ticks (30 s) of two effects: the first
     * at amplifier 1 (level II), the second at amplifier 0 (level I), with particles and icon
     * hidden.
     */
    private static void unleashMob(class_1308 mob, List<class_3222> players) {
        class_3222 nearest = findNearestPlayer(mob, players);
        if (nearest == null) return;

        // Target the player
        mob.method_5980(nearest);

        // Speed boost
        mob.method_6092(new class_1293(class_1294.field_5904, 600, 1, false, false, false));
        // Strength boost
        mob.method_6092(new class_1293(class_1294.field_5910, 600, 0, false, false, false));
    }

    private static int stopBattle(CommandContext<class_2168> context) {
        // Still works after an auto-completed charge, because battleMobs remains filled even
        // though battleActive is false.
        if (!battleActive && battleMobs.isEmpty()) {
            context.getSource().method_9213(class_2561.method_43470("No battle active!"));
            return 0;
        }

        // activeWorld is used rather than the caller's world, so mobs are found even when the
        // caller stands in another dimension.
        int removed = cleanupBattle(activeWorld, context.getSource().method_9211());

        int r = removed;
        context.getSource().method_9226(() -> class_2561.method_43470(
            "§7[Battle] Ended. Removed " + r + " creatures"
        ), true);

        return 1;
    }

    /**
     * Returns how many tracked UUIDs still resolved to an entity in the given world; with a null
     * world nothing is discarded, but all state is still reset.
     */
    private static int cleanupBattle(class_3218 world, MinecraftServer server) {
        int removed = 0;

        if (world != null) {
            for (UUID id : battleMobs) {
                class_1297 entity = world.method_14190(id);
                // Any entity that resolves is discarded and counted, dead or alive.
                if (entity != null) {
                    entity.method_31472();
                    removed++;
                }
            }
        }

        // Every collection and flag is reset together, so no tracked state survives into the next
        // battle.
        battleMobs.clear();
        formationPositions.clear();
        arrivedAtFormation.clear();
        chargeDelays.clear();
        playerSwingState.clear();
        battleActive = false;
        phase = BattlePhase.IDLE;
        activeWorld = null;
        playerAnchor = null;
        tickCounter = 0;
        totalMobs = 0;

        // Disable cinematic mode
        if (server != null) {
            // Skipped when server is null; otherwise cinematic mode is turned off and the change
            // is pushed to every client.
            HivemindManager hivemind = HivemindManager.getInstance(server);
            hivemind.setCinematicModeEnabled(false);
            CinematicSyncPayload.broadcastToAll(server, false);
        }

        return removed;
    }

    private static int showStatus(CommandContext<class_2168> context) {
        // Also reports no battle after a charge auto-completes, even though the mobs are still
        // tracked.
        if (!battleActive) {
            context.getSource().method_9226(() -> class_2561.method_43470("§7No battle active"), false);
            return 1;
        }

        int alive = 0;
        if (activeWorld != null) {
            for (UUID id : battleMobs) {
                class_1297 e = activeWorld.method_14190(id);
                // Living means the UUID resolves in activeWorld and the entity is alive;
                // despawned, killed or moved mobs are not counted.
                if (e != null && e.method_5805()) alive++;
            }
        }

        int a = alive;
        int arr = arrivedAtFormation.size();
        String ph = phase.name();
        context.getSource().method_9226(() -> class_2561.method_43470(
            "§6=== Battle Status ===\n" +
            "§fPhase: §e" + ph + "\n" +
            "§fAlive: §a" + a + "§f / " + totalMobs + "\n" +
            "§fIn formation: §a" + arr + "§f / " + totalMobs
        ), false);

        return 1;
    }

    /**
     * Runs at the end of each server tick and advances tickCounter before dispatching, so a
     * phase's first handled tick sees a counter of 1.
     */
    public static void tick(MinecraftServer server) {
        if (!battleActive || activeWorld == null) return;
        tickCounter++;

        switch (phase) {
            case MARCHING -> tickMarching();
            case FORMATION -> tickFormation();
            case CHARGING -> tickCharging();
        }
    }

    /**
     * MARCHING PHASE: Move all mobs toward their formation positions.
     * When all arrive, switch to FORMATION (wait for player punch).
     */
    private static void tickMarching() {
        // allArrived starts true and only a live, unarrived mob that has a slot clears it; dead
        // mobs and mobs without a slot never block the switch to FORMATION.
        boolean allArrived = true;
        int aliveCount = 0;

        for (UUID mobId : battleMobs) {
            class_1297 entity = activeWorld.method_14190(mobId);
            if (!(entity instanceof class_1308 mob) || !mob.method_5805()) continue;
            aliveCount++;

            // Suppress combat AI during marching (prevent approach/attack)
            suppressCombatAI(mob);

            class_243 formPos = formationPositions.get(mobId);
            if (formPos == null) continue;

            if (arrivedAtFormation.contains(mobId)) {
                // Already arrived - keep them locked in formation
                holdInFormation(mob, formPos);
                continue;
            }

            // Horizontal only: a mob 2 blocks off in X and 1 in Z gives 5, which is under 6.25 and
            // counts as arrived.
            double distSq = horizontalDistSq(mob.method_19538(), formPos);

            if (distSq < ARRIVAL_THRESHOLD * ARRIVAL_THRESHOLD) {
                // Arrived at formation position!
                arrivedAtFormation.add(mobId);
                // Navigation is stopped before the teleport so a pending path cannot pull the mob
                // off its slot.
                mob.method_5942().method_6340();
                // Teleport exact to formation slot
                mob.method_5814(formPos.field_1352, formPos.field_1351, formPos.field_1350);
                // Arrived mobs are held on every later tick by the branch above, so early arrivals
                // stand still while the rest catch up.
                holdInFormation(mob, formPos);
            } else {
                allArrived = false;

                // Re-pathfind periodically so it doesn't expire
                if (tickCounter % REPATH_INTERVAL == 0 || !mob.method_5942().method_23966()) {
                    // A new path goes out every 15 ticks, or whenever method_23966 on the
                    // navigator returns false.
                    mob.method_5942().method_6337(
                        formPos.field_1352, formPos.field_1351, formPos.field_1350,
                        MARCH_SPEED
                    );
                }

                // Anti-stuck: if navigation has stopped, nudge them
                if (tickCounter % STUCK_CHECK_INTERVAL == 0) {
                    // Only a mob whose navigator reports true from method_6357 is pushed: 0.5
                    // along each horizontal axis of the unit direction, plus 0.2 upward.
                    if (mob.method_5942().method_6357()) {
                        // Jump + direct push toward formation
                        class_243 toTarget = formPos.method_1020(mob.method_19538()).method_1029();
                        mob.method_18800(toTarget.field_1352 * 0.5, 0.2, toTarget.field_1350 * 0.5);
                        mob.field_6037 = true;
                    }
                }
            }
        }

        // Check if everyone arrived
        if (allArrived && aliveCount > 0) {
            // Requires at least one live mob; if every mob dies during the march the phase never
            // leaves MARCHING.
            phase = BattlePhase.FORMATION;
            tickCounter = 0;

            // Notify players: punch to charge!
            for (class_3222 p : activeWorld.method_18456()) {
                p.method_7353(class_2561.method_43470(
                    "§c§l[BATTLE]§r Army in formation! §ePunch the air§r with empty hand or use §e/battle charge"
                ), false);
            }

            StrangerThingsMod.LOGGER.info("[Battle] All {} mobs in formation!", aliveCount);
        }
    }

    /**
     * FORMATION PHASE: All mobs stand in position. Wait for player to punch.
     */
    private static void tickFormation() {
        // Keep all mobs locked in position
        for (UUID mobId : battleMobs) {
            // Mobs are held each tick rather than frozen once, because AI and physics keep acting
            // between ticks.
            class_1297 entity = activeWorld.method_14190(mobId);
            if (!(entity instanceof class_1308 mob) || !mob.method_5805()) continue;

            // The target is cleared every tick so the mob's own AI cannot pick a player while it
            // waits.
            suppressCombatAI(mob);

            class_243 formPos = formationPositions.get(mobId);
            if (formPos != null) {
                holdInFormation(mob, formPos);
            }
        }

        // Check if any player is punching the air (arm swing with empty hand)
        for (class_3222 player : activeWorld.method_18456()) {
            UUID pid = player.method_5667();
            // Only a change from false to true counts; a swing already under way on the first
            // FORMATION tick counts as new, because missing entries default to false.
            boolean currentlySwinging = player.field_6252;
            boolean wasSwinging = playerSwingState.getOrDefault(pid, false);

            // Detect NEW swing (was not swinging, now is) with empty hand
            if (currentlySwinging && !wasSwinging && player.method_6047().method_7960()) {
                // The hand check reads only the main hand; an item in the off hand still counts as
                // empty-handed.
                StrangerThingsMod.LOGGER.info("[Battle] {} punched air - CHARGE!", player.method_5477().getString());

                // Broadcast to all players
                for (class_3222 p : activeWorld.method_18456()) {
                    p.method_7353(class_2561.method_43470("§c§l[BATTLE] THE BATTLE BEGINS!"), false);
                }

                startCharge();
                // Returns at once, so later players are not checked and the swing state is not
                // stored for this tick.
                return;
            }

            // Written only for players checked before any charge trigger, and the map is read only
            // in this phase.
            playerSwingState.put(pid, currentlySwinging);
        }
    }

    /**
     * CHARGING PHASE: Release mobs row by row with AI.
     */
    private static void tickCharging() {
        // Player list is rebuilt every tick, so players who die or switch to creative or spectator
        // drop out as targets.
        List<class_3222> players = getTargetablePlayers();

        for (UUID mobId : battleMobs) {
            // Released mobs have delay 0 and skip this block; each waiting mob loses one tick per
            // server tick.
            int delay = chargeDelays.getOrDefault(mobId, 0);
            if (delay > 0) {
                delay--;
                chargeDelays.put(mobId, delay);
                // Release happens only on the tick the delay hits zero; if there were no
                // targetable players then, this mob is not released, though the 40-tick retarget
                // may still give it a target.
                if (delay == 0) {
                    class_1297 entity = activeWorld.method_14190(mobId);
                    if (entity instanceof class_1308 mob && mob.method_5805() && !players.isEmpty()) {
                        unleashMob(mob, players);
                    }
                } else {
                    // Keep waiting mobs in formation
                    class_1297 entity = activeWorld.method_14190(mobId);
                    // Mobs still waiting are held with their combat AI suppressed, so later rows
                    // stay in place while earlier rows run.
                    if (entity instanceof class_1308 mob && mob.method_5805()) {
                        suppressCombatAI(mob);
                        class_243 formPos = formationPositions.get(mobId);
                        if (formPos != null) {
                            holdInFormation(mob, formPos);
                        }
                    }
                }
            }
            // Released mobs stay in AI mode - no intervention
        }

        // Periodically update targets for released mobs
        if (tickCounter % 40 == 0 && !players.isEmpty()) {
            for (UUID mobId : battleMobs) {
                // Only released mobs (delay 0 or less) are retargeted, and only when they have no
                // target or their target is dead.
                if (chargeDelays.getOrDefault(mobId, 0) > 0) continue;
                class_1297 entity = activeWorld.method_14190(mobId);
                if (entity instanceof class_1308 mob && mob.method_5805()) {
                    // A mob that is still attacking a live player is left alone, so retargeting
                    // never switches it to a nearer one.
                    if (mob.method_5968() == null || !mob.method_5968().method_5805()) {
                        class_3222 nearest = findNearestPlayer(mob, players);
                        if (nearest != null) mob.method_5980(nearest);
                    }
                }
            }
        }

        // Auto-complete after 30 seconds
        if (tickCounter > 600) {
            // After tick 600 (30 s) the manager stops, but the mobs and the stored state remain
            // until stop or the next start runs cleanup.
            StrangerThingsMod.LOGGER.info("[Battle] Charge management complete - AI takes over");
            battleActive = false;
            phase = BattlePhase.IDLE;
        }
    }

    // ===== HELPERS =====

    /**
     * Suppress combat AI so mobs don't attack/chase during marching/formation.
     * Resets Demogorgon and Demodog animations to IDLE.
     */
    private static void suppressCombatAI(class_1308 mob) {
        // Clears the target with null; for the two animated types it also forces the animation
        // phase back to IDLE if it has moved.
        mob.method_5980(null);

        // Meat Monsters have no animation reset here; only their target is cleared.
        if (mob instanceof DemogorgonEntity demo) {
            DemogorgonEntity.AnimationPhase animPhase = demo.getAnimationPhase();
            if (animPhase != DemogorgonEntity.AnimationPhase.IDLE) {
                demo.setAnimationPhase(DemogorgonEntity.AnimationPhase.IDLE);
            }
        } else if (mob instanceof DemoDogEntity dog) {
            if (dog.getAnimationPhase() != DemoDogEntity.AnimationPhase.IDLE) {
                dog.setAnimationPhase(DemoDogEntity.AnimationPhase.IDLE);
            }
        }
    }

    /**
     * Stops navigation and zeroes the horizontal velocity while keeping the vertical, so the mob
     * can still fall; it does not move the mob back onto formPos.
     */
    private static void holdInFormation(class_1308 mob, class_243 formPos) {
        // Reset navigation - prevent wandering
        mob.method_5942().method_6340();
        // Kill horizontal movement, let gravity handle Y
        mob.method_18800(0, mob.method_18798().field_1351, 0);
        // Face the player
        if (playerAnchor != null) {
            // Every mob faces the player's position at the start, not the player's current one, so
            // the formation keeps its heading if the player walks away.
            float faceYaw = yawToward(mob.method_19538(), playerAnchor);
            mob.method_36456(faceYaw);
            mob.method_5636(faceYaw);
            mob.method_5847(faceYaw);
        }
    }

    /**
     * Converts a horizontal offset to yaw: a target straight along +Z gives atan2(1, 0) = 90
     * degrees, minus 90 = 0; along +X it gives 0 - 90 = -90.
     */
    private static float yawToward(class_243 from, class_243 to) {
        double dx = to.field_1352 - from.field_1352;
        double dz = to.field_1350 - from.field_1350;
        return (float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0f;
    }

    /**
     * Looks in the block column at pos X/Z, starting at referenceY, for a solid block with two
     * collision-free blocks above it, and returns the Y just above that block.
     */
    private static double findSafeY(class_3218 world, class_243 pos, double referenceY) {
        // The (int) casts truncate toward zero, so X = -3.7 lands in block column -3 and X = 3.7
        // in column 3.
        class_2338 checkPos = new class_2338((int) pos.field_1352, (int) referenceY, (int) pos.field_1350);

        // Search downward for solid ground with 2 blocks clearance above
        for (int dy = 0; dy <= 15; dy++) {
            // At each distance the block below is checked before the block above, so the nearer
            // surface wins and ties go to the lower one.
            class_2338 down = checkPos.method_10087(dy);
            // A block counts as ground when its collision shape is not empty, and as clear when
            // the shapes of both blocks above it are empty.
            if (!world.method_8320(down).method_26220(world, down).method_1110() &&
                world.method_8320(down.method_10084()).method_26220(world, down.method_10084()).method_1110() &&
                world.method_8320(down.method_10086(2)).method_26220(world, down.method_10086(2)).method_1110()) {
                // A solid block at Y 63 gives 64.0, the top face of that block.
                return down.method_10264() + 1.0;
            }
            // Also search upward
            if (dy > 0) {
                class_2338 up = checkPos.method_10086(dy);
                if (!world.method_8320(up).method_26220(world, up).method_1110() &&
                    world.method_8320(up.method_10084()).method_26220(world, up.method_10084()).method_1110() &&
                    world.method_8320(up.method_10086(2)).method_26220(world, up.method_10086(2)).method_1110()) {
                    return up.method_10264() + 1.0;
                }
            }
        }

        // With no surface within 15 blocks up or down, the player's own Y is used unchanged.
        return referenceY;
    }

    /**
     * Ignores Y, so a mob standing on a ledge above its slot can still count as arrived.
     */
    private static double horizontalDistSq(class_243 a, class_243 b) {
        double dx = a.field_1352 - b.field_1352;
        double dz = a.field_1350 - b.field_1350;
        return dx * dx + dz * dz;
    }

    /**
     * Picks the player with the smallest value of method_5858 to the mob; on a tie the earlier
     * player in the list wins, and an empty list gives null.
     */
    private static class_3222 findNearestPlayer(class_1297 mob, List<class_3222> players) {
        class_3222 nearest = null;
        double nearestDist = Double.MAX_VALUE;
        for (class_3222 p : players) {
            double dist = p.method_5858(mob);
            if (dist < nearestDist) {
                nearestDist = dist;
                nearest = p;
            }
        }
        return nearest;
    }

    private static List<class_3222> getTargetablePlayers() {
        // Returns an empty list when no battle world is set, so callers can test isEmpty without a
        // null check.
        if (activeWorld == null) return Collections.emptyList();
        // Creative, spectator and dead players are excluded, which leaves only live survival and
        // adventure players as targets.
        return activeWorld.method_18766(p ->
            !p.method_7337() && !p.method_7325() && p.method_5805()
        );
    }

    /**
     * Check if a battle is currently active
     */
    public static boolean isBattleActive() {
        // Exposes only the flag, which turns false after the charge completes even while the
        // battle mobs are still tracked.
        return battleActive;
    }
}
