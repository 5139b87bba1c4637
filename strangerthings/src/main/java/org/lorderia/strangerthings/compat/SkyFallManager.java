package org.lorderia.strangerthings.compat;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;
import org.lorderia.strangerthings.StrangerThingsMod;
import org.lorderia.strangerthings.world.dimension.AbyssDimension;
import org.lorderia.strangerthings.world.dimension.UpsideDownDimension;

import qouteall.imm_ptl.core.portal.global_portals.GlobalPortalStorage;
import qouteall.imm_ptl.core.portal.global_portals.VerticalConnectingPortal;

/**
 * Controls the "Sky Fall" effect: the Upside Down ceiling descends over time.
 *
 * <p>Each tick while active, the ceiling connector's {@code originPos} in the Upside Down
 * and the floor connector's destination in the Abyss are moved down by the accumulated
 * offset. Blocks passed by the ceiling are broken around players.
 *
 * <p>Reset restores both to {@code (0, topY, 0)} of the Upside Down.
 */
public final class SkyFallManager {

    /**
     * All state is static, so it outlives one server instance in the same JVM. The SERVER_STOPPED
     * hook clears everything except speed, and start() always sets speed again.
     */
    private static boolean active = false;
    private static double speed = 1.0;
    private static double totalOffset = 0.0;

    // --- Falling Parts Logic ---
    private static int lastCeilingBlockY = -1;
    private static final int RUMBLE_INTERVAL = 40;
    /**
     * Counts ticks since the last rumble. It is reset on start, on reset, on server stop and
     * whenever a rumble plays.
     */
    private static int rumbleTicker = 0;

    private SkyFallManager() {}

    /**
     * Call this once only. Each call adds another tick listener, and every listener advances the
     * ceiling once per tick.
     */
    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(SkyFallManager::tick);
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
            active = false;
            totalOffset = 0.0;
            rumbleTicker = 0;
            lastCeilingBlockY = -1;
        });
    }

    /**
     * totalOffset is kept, so start after stop resumes from the frozen height. Only resetPortals
     * and server stop return it to zero.
     */
    public static void start(double blocksPerSecond) {
        speed = blocksPerSecond;
        active = true;
        rumbleTicker = 0;
        StrangerThingsMod.LOGGER.info("[SkyFall] Started - ceiling descending at {} blocks/sec", speed);
    }

    public static void stop() {
        active = false;
        StrangerThingsMod.LOGGER.info("[SkyFall] Stopped - ceiling frozen at offset {}",
                String.format("%.1f", totalOffset));
    }

    /**
     * Returns false when either dimension is missing or neither connector was found. The counters
     * are reset either way.
     */
    public static boolean resetPortals(MinecraftServer server) {
        active = false;
        double prev = totalOffset;
        totalOffset = 0.0;
        rumbleTicker = 0;
        lastCeilingBlockY = -1;
        boolean result = applyOffset(server, 0.0);
        StrangerThingsMod.LOGGER.info("[SkyFall] Reset - restored ceiling from offset {}", String.format("%.1f", prev));
        return result;
    }

    public static boolean isActive() { return active; }

    public static double getOffset() { return totalOffset; }

    public static double getSpeed() { return speed; }

    /**
     * Returns 0.0 when the Upside Down is not loaded.
     */
    public static double getCurrentCeilingY(MinecraftServer server) {
        class_3218 upsideDown = server.method_3847(UpsideDownDimension.UPSIDE_DOWN_LEVEL_KEY);
        if (upsideDown == null) return 0.0;
        // The ceiling starts at the world top
        // and the offset is how much it has moved down
        return upsideDown.method_31600() - totalOffset;
    }

    private static void tick(MinecraftServer server) {
        if (!active) return;

        class_3218 upsideDown = server.method_3847(UpsideDownDimension.UPSIDE_DOWN_LEVEL_KEY);
        if (upsideDown == null) return;

        // 1. Update Offset
        double offsetPerTick = speed / 20.0;
        // There are twenty server ticks per second, so at 2 blocks/sec each tick adds 0.1.
        totalOffset += offsetPerTick;

        // Stop at min height (ceiling can't go near bottom)
        double minCeilingY = upsideDown.method_31607() + 4;
        double currentCeilingPos = upsideDown.method_31600() - totalOffset;
        
        // The offset is pinned so the ceiling rests exactly four blocks above the bottom. For
        // example, with top 256 and bottom 0 it caps at 252. applyOffset below still runs this
        // tick, so the portals reach that final height.
        if (currentCeilingPos <= minCeilingY) {
            totalOffset = upsideDown.method_31600() - minCeilingY;
            active = false;
            lastCeilingBlockY = -1;
            StrangerThingsMod.LOGGER.info("[SkyFall] Ceiling reached minimum Y - auto-stopped");
        }

        // The connectors move every tick, not only on whole-block changes, so they descend
        // smoothly.
        applyOffset(server, totalOffset);

        // 2. Handle Block Destruction (Falling Parts)
        int currentCeilingBlockY = (int) Math.floor(currentCeilingPos);
        
        // -1 means no level has been recorded yet. The first tick after start or reset only
        // records the level and breaks nothing.
        if (lastCeilingBlockY == -1) {
            lastCeilingBlockY = currentCeilingBlockY;
        } else if (currentCeilingBlockY < lastCeilingBlockY) {
            // Destroy all blocks from lastY-1 down to currentY
            for (int y = lastCeilingBlockY - 1; y >= currentCeilingBlockY; y--) {
                // A fast ceiling can cross several levels in one tick, and each of them is
                // cleared. Going from 100 to 97 breaks 99, 98 and 97.
                destroyBlocksAtLevel(upsideDown, y);
            }
            // This only changes when the floored level drops, so at 1 block/sec one level is
            // broken about every 20 ticks.
            lastCeilingBlockY = currentCeilingBlockY;
        }

        // 3. Effects (Every Tick for particles, interval for rumble)
        for (class_3222 player : upsideDown.method_18456()) {
            // For each player on each tick this picks 20 spots in a 64 by 64 square (±32) centred
            // on the player. Each spot gets two particles half a block under the ceiling.
            class_243 pPos = player.method_19538();
            
            // Constant falling particles just below the ceiling
            for (int i = 0; i < 20; i++) {
                double dx = (upsideDown.field_9229.method_43058() - 0.5) * 64;
                double dz = (upsideDown.field_9229.method_43058() - 0.5) * 64;
                upsideDown.method_14199(class_2398.field_23956, 
                        pPos.field_1352 + dx, currentCeilingPos - 0.5, pPos.field_1350 + dz, 
                        1, 0, 0, 0, 0.05);
                upsideDown.method_14199(class_2398.field_17430, 
                        pPos.field_1352 + dx, currentCeilingPos - 0.5, pPos.field_1350 + dz, 
                        1, 0, 0, 0, 0.05);
            }
        }

        // 4. Intermittent Rumble (Speeds up with proximity)
        rumbleTicker++;
        
        // Average player Y for scaling
        int playerAvgY = 0;
        // With nobody in the dimension, playerAvgY stays 0. The sum is an int and the division
        // truncates.
        int players = upsideDown.method_18456().size();
        if (players > 0) {
            for (class_3222 player : upsideDown.method_18456()) {
                playerAvgY += player.method_31478();
            }
            playerAvgY /= players;
        }
        
        // Distance from the ceiling to the average player Y
        int distance = (int) Math.max(1, currentCeilingPos - playerAvgY);
        
        // Scale rumble interval: 10 ticks at 0 distance, up to 40 at >80 distance
        int currentRumbleInterval = Math.max(10, Math.min(40, distance / 2));

        // The interval is distance/2 held between 10 and 40. A ceiling 50 blocks above the average
        // gives a rumble every 25 ticks, and 21 blocks or less gives 10. Pitch varies from 0.6 to
        // 1.0.
        if (rumbleTicker >= currentRumbleInterval) {
            rumbleTicker = 0;
            for (class_3222 player : upsideDown.method_18456()) {
                player.method_17356(class_3417.field_15152.comp_349(), class_3419.field_15256, 0.5f, 0.6f + upsideDown.field_9229.method_43057() * 0.4f);
            }
        }
    }

    /**
     * Clears one horizontal layer in a radius-24 disc around each player. For example, dx 17 and
     * dz 17 fall outside, since 578 > 576. Each level is handled only once, so blocks outside
     * every disc at that moment are never broken for that level. Overlapping discs get scanned
     * twice, but the second pass finds nothing left to break.
     */
    private static void destroyBlocksAtLevel(class_3218 world, int y) {
        // Destroy blocks around all players at this level
        for (class_3222 player : world.method_18456()) {
            class_2338 playerPos = player.method_24515();
            int radius = 24; // Destruction radius around player
            int blocksBroken = 0;
            
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    // Only break within a circular area
                    if (dx*dx + dz*dz > radius*radius) continue;
                    
                    class_2338 pos = new class_2338(playerPos.method_10263() + dx, y, playerPos.method_10260() + dz);
                    class_2680 state = world.method_8320(pos);
                    
                    // Skips states for which method_26215 holds, as well as field_9987 blocks.
                    // Broken blocks drop nothing.
                    if (!state.method_26215() && !state.method_27852(class_2246.field_9987)) {
                        world.method_22352(pos, false); // false = don't drop items
                        blocksBroken++;

                        // Spawn particles at break location
                        if (world.field_9229.method_43057() < 0.05f) {
                            // Roughly 1 broken block in 20 gets a particle, which keeps the count
                            // down on a full disc.
                            world.method_14199(class_2398.field_11236,
                                    pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5,
                                    1, 0, 0, 0, 0);
                        }
                    }
                }
            }
            
            // Plays at most one loud sound per player per layer, and only if something was broken
            // around that player.
            if (blocksBroken > 0) {
                // Synchronized "cracking bang" sound effect (loud and deep)
                player.method_17356(class_3417.field_15152.comp_349(), class_3419.field_15256, 3.0f, 0.5f + world.field_9229.method_43057() * 0.5f);
            }
        }
    }

    /**
     * Both connectors get the same Y, so leaving the Abyss through its floor lands at the current
     * Upside Down ceiling. Returns true if at least one connector moved. If either dimension is
     * not loaded it returns false at once and touches no portal.
     */
    private static boolean applyOffset(MinecraftServer server, double offset) {
        class_3218 upsideDown = server.method_3847(UpsideDownDimension.UPSIDE_DOWN_LEVEL_KEY);
        class_3218 abyss = server.method_3847(AbyssDimension.ABYSS_LEVEL_KEY);
        
        if (upsideDown == null || abyss == null) return false;

        // Base Y is the top of the Upside Down dimension (where the ceiling is at offset 0)
        double baseY = upsideDown.method_31600();
        double newCeilingY = baseY - offset;

        boolean updated = false;

        // Move the Upside Down ceiling connector
        VerticalConnectingPortal ceilPortal = findConnector(upsideDown, VerticalConnectingPortal.ConnectorType.ceil);
        if (ceilPortal != null) {
            ceilPortal.setOriginPos(new class_243(0, newCeilingY, 0));
            // Each dimension has its own portal storage, so each one is flagged right after its
            // own change.
            GlobalPortalStorage.get(upsideDown).onDataChanged();
            updated = true;
        }

        // Point the Abyss floor connector at the new ceiling height
        VerticalConnectingPortal floorPortal = findConnector(abyss, VerticalConnectingPortal.ConnectorType.floor);
        if (floorPortal != null) {
            floorPortal.setDestination(new class_243(0, newCeilingY, 0));
            GlobalPortalStorage.get(abyss).onDataChanged();
            updated = true;
        }

        return updated;
    }

    @Nullable
    private static VerticalConnectingPortal findConnector(class_3218 world, VerticalConnectingPortal.ConnectorType type) {
        // If a dimension holds several connectors of one kind, the first in storage order wins.
        return GlobalPortalStorage.getGlobalPortals(world).stream()
                .filter(VerticalConnectingPortal.class::isInstance)
                .map(VerticalConnectingPortal.class::cast)
                .filter(portal -> matchesConnectorType(portal, type))
                .findFirst()
                .orElse(null);
    }

    private static boolean matchesConnectorType(VerticalConnectingPortal portal, VerticalConnectingPortal.ConnectorType type) {
        // A ceiling connector faces down (negative normal Y) and a floor connector faces up. A
        // horizontal normal matches neither.
        double normalY = portal.getNormal().field_1351;
        return switch (type) {
            case ceil -> normalY < 0;
            case floor -> normalY > 0;
        };
    }
}
