package org.lorderia.strangerthings.ability;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1309;
import net.minecraft.class_1702;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2743;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;
import org.lorderia.strangerthings.StrangerThingsMod;
import org.lorderia.strangerthings.compat.ImmersivePortalsCompat;
import org.lorderia.strangerthings.entity.DemogorgonEntity;
import org.lorderia.strangerthings.network.TelekinesisModePayload;
import org.lorderia.strangerthings.network.TelekinesisPayload;
import org.lorderia.strangerthings.world.tunnel.TunnelGrowthManager;

/**
 * Manages telekinesis state for all players.
 * Handles holding mobs in the air and releasing them with velocity based on look direction.
 */
public class TelekinesisManager {

    private static final Map<UUID, TelekinesisSession> activeSessions = new HashMap<>();
    private static final Map<UUID, Long> cooldowns = new HashMap<>();

    // Power mode toggle state
    private static final Map<UUID, Boolean> powerModeActive = new HashMap<>();
    // Psychic mode toggle state (synced to clients via TelekinesisModePayload)
    private static final Map<UUID, Boolean> psychicModeEnabled = new HashMap<>();

    // Rift charge state (per-player, tracks 3-second charge for close/open action)
    private static final Map<UUID, RiftChargeState> riftChargeStates = new HashMap<>();
    // Rift action cooldowns (per-player)
    private static final Map<UUID, Long> riftActionCooldowns = new HashMap<>();

    private static final int RIFT_CHARGE_TICKS = 60; // 3 seconds
    private static final int RIFT_ACTION_COOLDOWN_TICKS = 100; // 5 seconds cooldown
    private static final double RIFT_CLOSE_SEARCH_RADIUS = 5.0; // Blocks to search for existing rifts
    private static final float RIFT_CHARGE_EXHAUSTION_PER_TICK = 0.3f;

    // Configuration constants - tuned for game mechanics
    private static final float LEVITATE_HEIGHT = 3.0f;
    private static final float DAMAGE_PER_SECOND = 1.0f;
    private static final float RELEASE_DAMAGE = 1.0f;
    private static final float MAX_YEET_VELOCITY = 6.0f;
    private static final int COOLDOWN_TICKS = 20; // 1 second cooldown

    private static double normalFlickMultiplier = 5.0;
    private static double powerFlickMultiplier = 30.0;
    private static float exhaustionPerTick = 0.4f;
    private static float releaseExhaustion = 4.0f;

    /**
     * Registers the telekinesis tick event.
     */
    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(server -> tick());
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> resetRuntimeState());
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> resetPlayerState(handler.field_14140));
        StrangerThingsMod.LOGGER.info("Registered TelekinesisManager");
    }

    private static void resetPlayerState(class_3222 player) {
        UUID uuid = player.method_5667();
        cancelHolding(player);
        cooldowns.remove(uuid);
        powerModeActive.remove(uuid);
        psychicModeEnabled.remove(uuid);
        riftChargeStates.remove(uuid);
        riftActionCooldowns.remove(uuid);
    }

    private static void resetRuntimeState() {
        for (TelekinesisSession session : activeSessions.values()) {
            if (session.target == null) {
                continue;
            }

            session.target.method_5875(false);
            if (session.target instanceof DemogorgonEntity demogorgon) {
                demogorgon.setHeldByTelekinesis(false);
            }
        }

        activeSessions.clear();
        cooldowns.clear();
        powerModeActive.clear();
        psychicModeEnabled.clear();
        riftChargeStates.clear();
        riftActionCooldowns.clear();
    }

    /**
     * Starts holding a mob with telekinesis.
     *
     * @param player The player using telekinesis
     * @param target The mob to hold
     */
    public static void startHolding(class_3222 player, class_1309 target) {
        TelekinesisSession session = new TelekinesisSession(target, System.currentTimeMillis());
        activeSessions.put(player.method_5667(), session);

        // Set no gravity so it floats
        target.method_5875(true);

        // Mark Demogorgons as held
        if (target instanceof DemogorgonEntity demogorgon) {
            demogorgon.setHeldByTelekinesis(true);
        }

        // Send start payload to client
        TelekinesisPayload.sendStart(player, target);

        StrangerThingsMod.LOGGER.debug("Player {} started telekinesis on {}",
            player.method_5477().getString(), target.method_5477().getString());
    }

    /**
     * Updates the held mob's position to match player's look direction.
     *
     * @param player The player holding the mob
     */
    public static void updateHolding(class_3222 player) {
        TelekinesisSession session = activeSessions.get(player.method_5667());
        if (session == null) {
            return;
        }

        class_1309 target = session.target;
        if (target == null || !target.method_5805()) {
            cancelHolding(player);
            return;
        }

        // Calculate target position in front of player
        class_243 playerLook = player.method_5828(1.0f);
        class_243 targetPos = player.method_33571()
            .method_1019(playerLook.method_1021(5.0)) // 5 blocks in front
            .method_1031(0, LEVITATE_HEIGHT * 0.5, 0); // Raised above the eye line

        // Smoothly move entity towards target position
        class_243 currentPos = target.method_19538();
        class_243 moveVec = targetPos.method_1020(currentPos).method_1021(0.4); // Lerp factor

        target.method_18799(moveVec);
        target.field_6037 = true;

        session.ticksHeld++;

        // Check if player is starving (depletion of both saturation and hunger)
        class_1702 hungerManager = player.method_7344();
        boolean isStarving = hungerManager.method_7586() <= 0 && hungerManager.method_7589() <= 0.0f;

        // Apply exhaustion if we have food, otherwise damage
        if (!isStarving) {
            player.method_7322(exhaustionPerTick);
        } else {
            // Starving players take damage with a nosebleed
            if (session.ticksHeld % 20 == 0) { // Every second
                player.method_5643(player.method_48923().method_48831(), 1.0f); // Low damage
                spawnNosebleedParticles(player);
            }
        }

        if (session.ticksHeld % 2 == 0) { // More frequent particles
            spawnHoldParticles(target);
        }

        // Track look direction for flick detection
        class_243 currentLook = player.method_5828(1.0f);
        if (session.lastLookVec != null) {
            // Calculate angle change (simple dot product)
            double angleDelta = Math.acos(Math.min(1.0, currentLook.method_1026(session.lastLookVec)));
            // Smooth the flick speed to avoid spikes
            session.currentFlickSpeed = (session.currentFlickSpeed * 0.7) + (angleDelta * 0.3);
        }
        session.lastLookVec = currentLook;

        if (target instanceof class_3222 targetPlayer) {
            targetPlayer.field_13987.method_14364(new class_2743(target));
        }

        // Send update to client
        TelekinesisPayload.sendUpdate(player, target, session.ticksHeld);
    }

    /**
     * Releases the held mob with velocity based on current look direction.
     *
     * @param player The player releasing the mob
     * @param holdDuration The duration the mob was held (in ticks)
     */
    public static void release(class_3222 player, int holdDuration) {
        TelekinesisSession session = activeSessions.remove(player.method_5667());
        if (session == null) {
            return;
        }

        class_1309 target = session.target;
        if (target != null && target.method_5805()) {
            // Enable gravity
            target.method_5875(false);

            // Un-mark if it was a Demogorgon
            if (target instanceof DemogorgonEntity demogorgon) {
                demogorgon.setHeldByTelekinesis(false);
            }

            // Apply yeet velocity based on look direction
            class_243 lookVec = player.method_5828(1.0f);

            // Calculate yeet power based on flick speed
            boolean isPowerMode = powerModeActive.getOrDefault(player.method_5667(), false);
            double flickMultiplier = isPowerMode ? powerFlickMultiplier : normalFlickMultiplier;

            double baseVelocity = 0.3; // Minimal tap throw
            double velocity = Math.max(baseVelocity, session.currentFlickSpeed * flickMultiplier);
            velocity = Math.min(velocity, MAX_YEET_VELOCITY);

            // Add upward component
            class_243 yeetVec = lookVec.method_1021(velocity)
                .method_1031(0, velocity * 0.2, 0);

            target.method_18799(yeetVec);
            target.field_6037 = true;

            if (target instanceof class_3222 targetPlayer) {
                targetPlayer.field_13987.method_14364(new class_2743(target));
            }

            // Sound effect, volume scales with velocity
            float volume = (float) Math.min(1.5, 0.5 + (velocity * 0.2));
            player.method_37908().method_43128(null, target.method_23317(), target.method_23318(), target.method_23321(),
                class_3417.field_14999, class_3419.field_15248,
                volume, 0.6f);

            String modeStr = isPowerMode ? "POWER" : "normal";
            StrangerThingsMod.LOGGER.debug("Player {} yeeted {} in {} mode with velocity {} (flick: {})",
                player.method_5477().getString(), target.method_5477().getString(), modeStr, velocity, session.currentFlickSpeed);
        }

        // Apply release cost
        class_1702 hungerManager = player.method_7344();
        boolean isStarving = hungerManager.method_7586() <= 0 && hungerManager.method_7589() <= 0.0f;

        if (!isStarving) {
            player.method_7322(releaseExhaustion);
        } else {
            player.method_5643(player.method_48923().method_48831(), 1.0f);
            spawnNosebleedParticles(player);
        }

        // Set cooldown
        cooldowns.put(player.method_5667(), player.method_37908().method_8510() + COOLDOWN_TICKS);

        // Send release payload to client
        TelekinesisPayload.sendRelease(player, target, holdDuration);
    }

    /**
     * Cancels the current telekinesis hold without releasing velocity.
     */
    public static void cancelHolding(class_3222 player) {
        TelekinesisSession session = activeSessions.remove(player.method_5667());
        if (session != null && session.target != null) {
            session.target.method_5875(false);

            // Un-mark if it was a Demogorgon
            if (session.target instanceof DemogorgonEntity demogorgon) {
                demogorgon.setHeldByTelekinesis(false);
            }
        }
    }

    /**
     * Checks if a player is currently holding a mob with telekinesis.
     */
    public static boolean isHolding(class_3222 player) {
        return activeSessions.containsKey(player.method_5667());
    }

    /**
     * Checks if telekinesis is on cooldown for this player.
     */
    public static boolean isOnCooldown(class_3222 player) {
        Long cooldownEnd = cooldowns.get(player.method_5667());
        if (cooldownEnd == null) {
            return false;
        }
        return player.method_37908().method_8510() < cooldownEnd;
    }

    /**
     * Tick handler for all active telekinesis sessions.
     * For psychic mode: only update if mode is still enabled, otherwise release.
     */
    private static void tick() {
        // Update all sessions where psychic mode is enabled
        for (Map.Entry<UUID, TelekinesisSession> entry : activeSessions.entrySet()) {
            UUID playerUuid = entry.getKey();
            TelekinesisSession session = entry.getValue();

            if (session.target == null || !session.target.method_5805()) {
                continue;
            }

            // Get player to check psychic mode
            MinecraftServer server = session.target.method_5682();
            if (server != null) {
                class_3222 player = server.method_3760().method_14602(playerUuid);
                if (player != null && psychicModeEnabled.getOrDefault(playerUuid, false)) {
                    // Psychic mode - update position
                    updateHolding(player);
                }
            }
        }

        // Cleanup: release dead targets and sessions of players who are offline, out of psychic mode or lost powers
        Iterator<Map.Entry<UUID, TelekinesisSession>> iter = activeSessions.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<UUID, TelekinesisSession> entry = iter.next();
            UUID playerUuid = entry.getKey();
            TelekinesisSession session = entry.getValue();

            if (session.target == null || !session.target.method_5805()) {
                if (session.target != null) {
                    session.target.method_5875(false);
                }
                iter.remove();
                MinecraftServer server = session.target != null ? session.target.method_5682() : null;
                if (server != null) {
                    class_3222 player = server.method_3760().method_14602(playerUuid);
                    if (player != null) {
                        TelekinesisPayload.sendRelease(player, session.target, session.ticksHeld);
                    }
                }
                continue;
            }

            MinecraftServer server = session.target.method_5682();
            if (server != null) {
                class_3222 player = server.method_3760().method_14602(playerUuid);
                if (player != null) {
                    // If psychic mode is enabled and player STILL has powers, keep holding
                    if (psychicModeEnabled.getOrDefault(playerUuid, false) && hasTelekinesisPowers(player)) {
                        continue; // Keep holding in psychic mode
                    }
                    // Release: player lost powers or no longer in psychic mode
                    session.target.method_5875(false);
                    if (session.target instanceof DemogorgonEntity demogorgon) demogorgon.setHeldByTelekinesis(false);
                    iter.remove();
                    TelekinesisPayload.sendRelease(player, session.target, session.ticksHeld);
                    if (!hasTelekinesisPowers(player)) {
                        disablePsychicMode(player);
                    }
                } else {
                    session.target.method_5875(false);
                    if (session.target instanceof DemogorgonEntity demogorgon) demogorgon.setHeldByTelekinesis(false);
                    iter.remove();
                }
            }
        }
    }

    /**
     * Spawns nosebleed particles on the player.
     */
    private static void spawnNosebleedParticles(class_3222 player) {
        if (player.method_37908() instanceof class_3218 serverWorld) {
            class_243 eyePos = player.method_33571();
            class_243 lookVec = player.method_5828(1.0f);
            class_243 nosePos = eyePos.method_1019(lookVec.method_1021(0.3)).method_1031(0, -0.15, 0);

            for (int i = 0; i < 5; i++) {
                double offsetX = (serverWorld.field_9229.method_43058() - 0.5) * 0.1;
                double offsetY = serverWorld.field_9229.method_43058() * -0.2; // Trickle downward
                double offsetZ = (serverWorld.field_9229.method_43058() - 0.5) * 0.1;

                serverWorld.method_14199(
                    class_2398.field_11209,
                    nosePos.field_1352 + offsetX, nosePos.field_1351 + offsetY, nosePos.field_1350 + offsetZ,
                    1, 0, -0.1, 0, 0.05
                );
            }
        }
    }

    /**
     * Spawns particle effects around the held entity.
     */
    private static void spawnHoldParticles(class_1309 target) {
        if (target.method_37908() instanceof class_3218 serverWorld) {
            // Spawn swirling particles around the entity
            class_243 pos = target.method_19538().method_1031(0, target.method_17682() / 2.0f, 0);

            // Small sparkle effect
            for (int i = 0; i < 3; i++) {
                double angle = serverWorld.field_9229.method_43058() * Math.PI * 2;
                double radius = 0.5 + serverWorld.field_9229.method_43058() * 0.5;
                double offsetX = Math.cos(angle) * radius;
                double offsetZ = Math.sin(angle) * radius;
                double offsetY = (serverWorld.field_9229.method_43058() - 0.5) * target.method_17682();

                serverWorld.method_14199(
                    class_2398.field_11214,
                    pos.field_1352 + offsetX, pos.field_1351 + offsetY, pos.field_1350 + offsetZ,
                    1, 0, 0.1, 0, 0.02
                );
            }
        }
    }

    /**
     * Internal class to track telekinesis state.
     */
    private static class TelekinesisSession {
        final class_1309 target;
        final long startTime;
        int ticksHeld = 0;

        // Throw mechanics
        class_243 lastLookVec = null;
        double currentFlickSpeed = 0.0;

        TelekinesisSession(class_1309 target, long startTime) {
            this.target = target;
            this.startTime = startTime;
        }
    }

    public static boolean togglePowerMode(class_3222 player) {
        UUID uuid = player.method_5667();
        boolean current = powerModeActive.getOrDefault(uuid, false);
        boolean newState = !current;
        powerModeActive.put(uuid, newState);

        // Play a sound to indicate toggle
        player.method_37908().method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                newState ? class_3417.field_14703 : class_3417.field_19344,
                class_3419.field_15248, 0.5f, newState ? 1.5f : 0.8f);

        return newState;
    }

    public static boolean isPowerModeActive(class_3222 player) {
        return powerModeActive.getOrDefault(player.method_5667(), false);
    }

    // Config setters
    public static void setNormalMultiplier(double multiplier) {
        normalFlickMultiplier = multiplier;
    }

    public static void setPowerMultiplier(double multiplier) {
        powerFlickMultiplier = multiplier;
    }

    public static void setExhaustionPerTick(double value) {
        exhaustionPerTick = (float) value;
    }

    public static void setReleaseExhaustion(double value) {
        releaseExhaustion = (float) value;
    }

    public static void blast(class_3222 player) {
        TelekinesisSession session = activeSessions.remove(player.method_5667());
        if (session == null) return;

        class_1309 target = session.target;
        if (target != null && target.method_5805()) {
            target.method_5875(false);

            // Un-mark if it was a Demogorgon
            if (target instanceof DemogorgonEntity demogorgon) {
                demogorgon.setHeldByTelekinesis(false);
            }

            // Violent blast in looking direction
            class_243 lookVec = player.method_5828(1.0f);
            double blastPower = 4.0; // Massive velocity

            class_243 blastVec = lookVec.method_1021(blastPower)
                .method_1031(0, 0.5, 0); // Slight upward pop

            target.method_18799(blastVec);
            target.field_6037 = true;

            if (target instanceof class_3222 targetPlayer) {
                targetPlayer.field_13987.method_14364(new class_2743(target));
            }

            // Heavy impact sound
            player.method_37908().method_60511(null, target.method_23317(), target.method_23318(), target.method_23321(),
                class_3417.field_15152, class_3419.field_15248, 0.8f, 2.0f);

            player.method_37908().method_43128(null, target.method_23317(), target.method_23318(), target.method_23321(),
                class_3417.field_49045, class_3419.field_15248, 1.0f, 0.5f);
        }

        TelekinesisPayload.sendRelease(player, target, session.ticksHeld);
    }

    /**
     * Get the normal mode flick multiplier.
     */
    public static double getNormalMultiplier() {
        return normalFlickMultiplier;
    }

    /**
     * Get the power mode flick multiplier.
     */
    public static double getPowerMultiplier() {
        return powerFlickMultiplier;
    }

    /**
     * Checks if a player has telekinesis powers.
     */
    public static boolean hasTelekinesisPowers(class_3222 player) {
        return TelekinesisPowerManager.hasPowers(player);
    }

    /**
     * Toggles psychic telekinesis mode on/off.
     * Requires telekinesis powers to toggle.
     */
    public static Boolean togglePsychicMode(class_3222 player) {
        // Must have powers to toggle
        if (!hasTelekinesisPowers(player)) {
            return null; // null indicates failure
        }

        UUID uuid = player.method_5667();
        boolean current = psychicModeEnabled.getOrDefault(uuid, false);
        boolean newState = !current;
        psychicModeEnabled.put(uuid, newState);

        // Sync to client
        TelekinesisModePayload.sendToAll(player, newState);

        // Sound feedback
        player.method_37908().method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                newState ? class_3417.field_14703 : class_3417.field_19344,
                class_3419.field_15248, 0.5f, newState ? 1.2f : 0.7f);

        return newState;
    }

    /**
     * Checks if psychic mode is enabled for a player.
     */
    public static boolean isPsychicModeEnabled(class_3222 player) {
        return psychicModeEnabled.getOrDefault(player.method_5667(), false);
    }

    /**
     * Disables psychic mode for a player (e.g., when they lose their powers).
     */
    public static void disablePsychicMode(class_3222 player) {
        if (psychicModeEnabled.remove(player.method_5667()) != null) {
            TelekinesisModePayload.sendToAll(player, false);
        }
    }

    // ─── Rift Charge/Release System ─────────────────────────────────

    /**
     * Handles rift charge mechanic - the action is charged over consecutive calls on the same block.
     * Requires psychic mode enabled and not currently holding a mob.
     * The charged action closes a nearby rift if there is one, otherwise opens a new one.
     *
     * @param player The player
     * @param targetPos The targeted block position
     * @param cancel True if use should be cancelled
     * @param hitSide The clicked block face, if known
     */
    public static void handleRiftCharge(class_3222 player, class_2338 targetPos, boolean cancel, @Nullable class_2350 hitSide) {
        UUID uuid = player.method_5667();

        // Must have psychic mode enabled
        if (!isPsychicModeEnabled(player) || !hasTelekinesisPowers(player)) {
            riftChargeStates.remove(uuid);
            return;
        }

        // Can't rift while holding a mob
        if (isHolding(player)) {
            riftChargeStates.remove(uuid);
            return;
        }

        // Safety: If player is cancelling (releasing), clear state
        if (cancel) {
            riftChargeStates.remove(uuid);
            return;
        }

        // Check cooldown
        Long cooldownEnd = riftActionCooldowns.get(uuid);
        if (cooldownEnd != null && player.method_37908().method_8510() < cooldownEnd) {
            return;
        }

        // Get or create charge state
        RiftChargeState state = riftChargeStates.get(uuid);
        if (state == null || !state.targetBlock.equals(targetPos)) {
            state = new RiftChargeState(targetPos, player.method_51469(), hitSide);
            riftChargeStates.put(uuid, state);
        }
        state.ticksCharged++;

        player.method_7322(RIFT_CHARGE_EXHAUSTION_PER_TICK); // Charge has a steady energy cost before any action resolves.

        // Spawn charge particles
        spawnRiftChargeParticles(player, targetPos, state.ticksCharged);

        // Play charging sound at start
        if (state.ticksCharged == 1) {
            player.method_37908().method_43128(null, targetPos.method_10263() + 0.5, targetPos.method_10264() + 0.5, targetPos.method_10260() + 0.5,
                    class_3417.field_14669, class_3419.field_15248, 0.3f, 0.5f);
        }

        // Check if charge complete
        if (state.ticksCharged >= RIFT_CHARGE_TICKS) {
            riftChargeStates.remove(uuid);
            executeRiftAction(player, targetPos, state.hitSide);
        }
    }

    /**
     * Checks if a player is currently charging a rift.
     */
    public static boolean isChargingRift(class_3222 player) {
        return riftChargeStates.containsKey(player.method_5667());
    }

    /**
     * Executes the rift action - either closes existing portal or opens new one.
     * A wall portal is tried when a horizontal face of a solid block was hit,
     * otherwise a floor portal is opened at the target.
     */
    private static void executeRiftAction(class_3222 player, class_2338 targetPos, @Nullable class_2350 hitSide) {
        class_3218 world = player.method_51469();
        class_2338 playerBlockPos = player.method_24515();

        // First, try to find and close any existing rift near the player's location
        boolean closed = ImmersivePortalsCompat.closeRiftPortal(
                world, playerBlockPos, RIFT_CLOSE_SEARCH_RADIUS);

        if (closed) {
            // Successfully closed a rift
            player.method_7353(class_2561.method_43470("\u00a75Rift sealed."), true);
            spawnNosebleedParticles(player);
            player.method_7322(releaseExhaustion);
            riftActionCooldowns.put(player.method_5667(), world.method_8510() + RIFT_ACTION_COOLDOWN_TICKS);
        } else {
            boolean opened = false;

            // Prefer a wall portal only when facing a horizontal side of a solid block.
            if (hitSide != null
                    && hitSide.method_10166().method_10179()
                    && world.method_8320(targetPos).method_26212(world, targetPos)) {
                ImmersivePortalsCompat.WallRiftPlacement wallPlacement =
                        ImmersivePortalsCompat.findCenteredWallPlacement(
                                world, targetPos, hitSide, 3.0, 3.0);
                if (wallPlacement != null) {
                    opened = ImmersivePortalsCompat.createAnimatedWallPortal(
                            world, wallPlacement.wallPos, 3.0, 3.0, wallPlacement.facing, null);
                }
            }

            if (!opened) {
                opened = ImmersivePortalsCompat.createAnimatedFloorPortal(world, targetPos);
            }

            if (opened) {
                TunnelGrowthManager.getServerState(world.method_8503()).onRiftPlaced(world, targetPos);
                player.method_7353(class_2561.method_43470("\u00a75Rift opened."), true);
                spawnNosebleedParticles(player);
                player.method_7322(releaseExhaustion * 2);
                riftActionCooldowns.put(player.method_5667(), world.method_8510() + RIFT_ACTION_COOLDOWN_TICKS);
            } else {
                // No portal could be placed and no existing rift was found.
                player.method_7353(class_2561.method_43470("\u00a7cCannot open a rift here."), true);
            }
        }
    }

    /**
     * Spawns particles during rift charging.
     */
    private static void spawnRiftChargeParticles(class_3222 player, class_2338 pos, int ticksCharged) {
        if (player.method_37908() instanceof class_3218 serverWorld) {
            double progress = ticksCharged / (double) RIFT_CHARGE_TICKS;

            // Spawn swirling particles above the target block
            double cx = pos.method_10263() + 0.5;
            double cy = pos.method_10264() + 1.0;
            double cz = pos.method_10260() + 0.5;

            int particleCount = 1 + (int)(progress * 6);
            double radius = 1.5 * (1.0 - progress * 0.6); // Tighten as it charges

            for (int i = 0; i < particleCount; i++) {
                double angle = serverWorld.field_9229.method_43058() * Math.PI * 2;
                double px = cx + Math.cos(angle) * radius;
                double pz = cz + Math.sin(angle) * radius;

                serverWorld.method_14199(
                        class_2398.field_23190,
                        px, cy, pz,
                        1, 0.05, 0.1, 0.05, 0.02
                );
            }

            // As progress increases, more intense particles
            if (progress > 0.3 && serverWorld.field_9229.method_43057() < progress) {
                serverWorld.method_14199(
                        class_2398.field_23114,
                        cx, cy + 0.2, cz,
                        1, 0.3, 0.1, 0.3, 0.01
                );
            }

            // At high charge, spawn ground rift particles
            if (progress > 0.7) {
                serverWorld.method_14199(
                        class_2398.field_11208,
                        cx, pos.method_10264() + 0.1, cz,
                        2, 0.5, 0.02, 0.5, 0.01
                );
            }
        }
    }

    /**
     * Internal state for rift charging.
     */
    private static class RiftChargeState {
        final class_2338 targetBlock;
        final class_3218 world;
        final class_2350 hitSide;
        int ticksCharged = 0;

        RiftChargeState(class_2338 targetBlock, class_3218 world, @Nullable class_2350 hitSide) {
            this.targetBlock = targetBlock;
            this.world = world;
            this.hitSide = hitSide;
        }
    }

}
