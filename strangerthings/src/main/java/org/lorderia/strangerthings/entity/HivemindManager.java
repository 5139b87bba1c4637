/*
 * Keeps one server-wide record of hivemind alerts, one per player, saved with the overworld's
 * data, and coordinates the members loaded anywhere on the server. Sightings reported by members
 * open an alert for a player in the Upside Down, and each end-of-server tick then spawns Demodog
 * waves near that player. An alert ends when the player goes offline or dies, or after thirty
 * seconds without a sighting, and a cooldown then blocks a new one. Load and unload events keep
 * the loaded-member set current; that set drives alert broadcasts, the wave cap and the pack-order
 * queries. A table of attack slots limits how many members strike at once.
 */
package org.lorderia.strangerthings.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_18;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_7225;
import net.minecraft.server.MinecraftServer;

import org.lorderia.strangerthings.StrangerThingsMod;
import org.lorderia.strangerthings.config.StrangerThingsConfig;
import org.lorderia.strangerthings.init.ModEntities;
import org.lorderia.strangerthings.world.AwakeningManager;
import org.lorderia.strangerthings.world.dimension.UpsideDownDimension;

/**
 * World-persistent manager for the Demodog Hivemind.
 * When any Demodog sees a player, the hivemind activates and keeps spawning waves
 * until the wave limit is reached or the alert times out.
 */

public class HivemindManager extends class_18 {

    /**
     * Key under which the manager is stored in the overworld's saved data; a different key makes
     * existing worlds load a fresh, empty manager.
     */
    private static final String ID = "strangerthings_hivemind_manager";
    /**
     * Factory pair used by getInstance: the constructor when nothing is saved yet, fromNbt when
     * saved data is found.
     */
    public static final class_18.class_8645<HivemindManager> TYPE = new class_18.class_8645<>(
            HivemindManager::new,
            HivemindManager::fromNbt,
            null
    );

    /**
     * UUIDs of members currently loaded, filled by the load event and registerMember and emptied
     * by unload and removeMember; every query below resolves each UUID back to an entity on each
     * call.
     */
    private final Set<UUID> loadedMembers = ConcurrentHashMap.newKeySet();
    private final Set<UUID> allKnownMembers = ConcurrentHashMap.newKeySet();
    /**
     * Last tick, per damaged member, on which its pain was shared; enforces
     * SHARED_DAMAGE_COOLDOWN_TICKS.
     */
    private final Map<UUID, Long> lastSharedDamageTime = new ConcurrentHashMap<>();
    /**
     * Members holding an attack slot, mapped to the tick they last registered or refreshed;
     * canAttackNow prunes entries older than ATTACK_TIMEOUT_TICKS.
     */
    private final Map<UUID, Long> currentAttackers = new ConcurrentHashMap<>();

    // Cinematic Mode
    private boolean cinematicModeEnabled = false;
    /**
     * Held only in memory; fromNbt reads neither cinematic flag, so both are false after a reload.
     */
    private boolean cinematicLightingEnabled = false;

    // Alert state per player
    private final Map<UUID, AlertState> playerAlertStates = new ConcurrentHashMap<>();

    // Concurrent attack cap
    private static final int MAX_SIMULTANEOUS_ATTACKERS = 3;
    /**
     * Ten ticks is half a second, so one member's pain is spread at most twice per second.
     */
    private static final int SHARED_DAMAGE_COOLDOWN_TICKS = 10;
    /**
     * 70 ticks, three and a half seconds: an attacker that stops refreshing loses its slot after
     * that long.
     */
    private static final long ATTACK_TIMEOUT_TICKS = 3 * 20 + 10;

    private final Random random = new Random();

    /**
     * Always reads from the overworld, so callers in any dimension share one instance; TYPE
     * creates and stores it the first time it is asked for.
     */
    public static HivemindManager getInstance(MinecraftServer server) {
        class_3218 overworld = server.method_30002();
        return overworld.method_17983().method_17924(TYPE, ID);
    }

    private int maxHivemindSize() { return StrangerThingsConfig.getHivemindMaxMobs(); }
    private int maxWaves() { return StrangerThingsConfig.getHivemindMaxWaves(); }
    /**
     * Config values in seconds or minutes become 20-per-second ticks: an interval of 15 seconds
     * gives 300 ticks and a 5-minute cooldown gives 6000; the cast drops fractional ticks.
     */
    private long firstWaveDelayTicks() { return (long)(StrangerThingsConfig.getHivemindFirstWaveDelaySec() * 20); }
    private long waveIntervalTicks() { return (long)(StrangerThingsConfig.getHivemindWaveIntervalSec() * 20); }
    private long alertCooldownTicks() { return (long)(StrangerThingsConfig.getHivemindCooldownMinutes() * 60 * 20); }
    private double alertRadius() { return StrangerThingsConfig.getHivemindAlertRadius(); }

    /**
     * Writes every alert, active or cooling down, into the Alerts list when the saved data is
     * written.
     */
    @Override
    public class_2487 method_75(class_2487 nbt, class_7225.class_7874 registryLookup) {
        // We only really need to persist the alert states (cooldowns)
        class_2499 alertList = new class_2499();
        // Each alert becomes one compound holding the player UUID plus the AlertState fields, so
        // fromNbt can rebuild the map entry by entry.
        for (Map.Entry<UUID, AlertState> entry : playerAlertStates.entrySet()) {
            class_2487 alertTag = new class_2487();
            alertTag.method_25927("PlayerUUID", entry.getKey());
            entry.getValue().writeNbt(alertTag);
            alertList.add(alertTag);
        }
        nbt.method_10566("Alerts", alertList);
        return nbt;
    }

    public static HivemindManager fromNbt(class_2487 nbt, class_7225.class_7874 registryLookup) {
        HivemindManager manager = new HivemindManager();
        // 9 = list tag, 10 = compound tag
        if (nbt.method_10573("Alerts", 9)) {
            class_2499 alertList = nbt.method_10554("Alerts", 10);
            for (int i = 0; i < alertList.size(); i++) {
                class_2487 alertTag = alertList.method_10602(i);
                UUID playerUUID = alertTag.method_25926("PlayerUUID");
                AlertState state = AlertState.fromNbt(alertTag);
                // A saved active alert resumes on the first tick after loading; if its player is
                // not online then, tick ends it and starts the cooldown.
                manager.playerAlertStates.put(playerUUID, state);
            }
        }
        return manager;
    }

    /**
     * Must run once at server start: the tick hook drives waves, and the load and unload hooks
     * keep loadedMembers in step with the members actually in memory.
     */
    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(server ->
                getInstance(server).tick(server)
        );

        ServerEntityEvents.ENTITY_LOAD.register((entity, world) -> {
            if (entity instanceof HivemindMember) {
                getInstance(world.method_8503()).onMemberLoaded(entity.method_5667(), (HivemindMember) entity, world);
            }
        });

        ServerEntityEvents.ENTITY_UNLOAD.register((entity, world) -> {
            if (entity instanceof HivemindMember) {
                getInstance(world.method_8503()).onMemberUnloaded(entity.method_5667());
            }
        });
    }

    // ---- Core Tick -----------------------------------------------------------

    private void tick(MinecraftServer server) {
        // Timestamps here come from the overworld clock, the same clock reportSighting and
        // clearAlert use.
        if (!StrangerThingsConfig.isHivemindEnabled()) return;
        long currentTime = server.method_30002().method_8510();

        boolean dirty = false;

        // An explicit iterator lets expired states be removed while walking the map.
        Iterator<Map.Entry<UUID, AlertState>> it = playerAlertStates.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, AlertState> entry = it.next();
            AlertState state = entry.getValue();
            UUID playerUUID = entry.getKey();
            class_1657 player = server.method_3760().method_14602(playerUUID);

            // 1. Cleanup: If not active and out of cooldown, remove the state after a while
            if (!state.isActive && currentTime > state.cooldownUntil) {
                // Clear it once the cooldown ended more than 1200 ticks ago.
                if (currentTime > state.cooldownUntil + 1200L) {
                    // Example: a cooldown ending at tick 10000 keeps the state through tick 11200
                    // and drops it at 11201; until then a new sighting reuses the same entry.
                    it.remove();
                    dirty = true;
                }
                continue;
            }

            // Inactive states still inside their cooldown skip this block and are kept unchanged.
            if (state.isActive) {
                // 2. Player offline or dead: end the alert and start the cooldown
                if (player == null || !player.method_5805()) {
                    // Unlike the timeout path below, this path does not tell members to drop the
                    // player.
                    state.isActive = false;
                    state.cooldownUntil = currentTime + alertCooldownTicks();
                    dirty = true;
                    continue;
                }

                // Timeout: no sighting for 30s
                if (currentTime - state.lastSightingTime > 20 * 30) {
                    // Six hundred ticks since the last reportSighting; each new sighting pushes
                    // this back, so a pack that keeps seeing the player keeps the alert alive.
                    StrangerThingsMod.LOGGER.info("Hivemind alert timed out for {}", player.method_5477().getString());
                    state.isActive = false;
                    state.cooldownUntil = currentTime + alertCooldownTicks();
                    // Tells loaded members whose hivemind target is this player to drop it.
                    clearAlertForPlayer(server, playerUUID);
                    dirty = true;
                    continue;
                }

                // 3. Spawning Waves
                if (state.currentWave < maxWaves() && currentTime >= state.nextWaveTime) {
                    // Try to spawn next wave
                    if (spawnWave(server, player, state.currentWave + 1)) {
                        // The count grows only on success, so a failed attempt uses up no wave;
                        // with a limit of 3, waves 1, 2 and 3 spawn and the alert then idles until
                        // timeout. The random part adds 0 to 399 ticks, so a 300-tick interval
                        // puts the next wave 300 to 699 ticks later.
                        state.currentWave++;
                        // Next wave after the config interval plus random variance
                        state.nextWaveTime = currentTime + waveIntervalTicks() + random.nextInt(400);
                        dirty = true;
                    } else {
                        // If couldn't spawn (cap reached, etc), try again in 10 seconds
                        state.nextWaveTime = currentTime + 200L;
                    }
                }
            }
        }

        if (dirty) {
            // Marks the saved data changed so the alert map is written at the next save; the
            // 200-tick retry alone does not mark it.
            method_80();
        }
    }

    // ---- Visual Sighting -----------------------------------------------------

    public void reportSighting(class_1297 reporter, class_1657 target) {
        // Every guard must pass before any state changes: feature on, cinematic mode off, server
        // side, world awakened and reporter in the Upside Down; the target's own dimension is not
        // checked.
        if (!StrangerThingsConfig.isHivemindEnabled()) return;
        if (cinematicModeEnabled || reporter.method_37908().method_8608()) return;
        MinecraftServer server = reporter.method_5682();
        if (server == null) return;
        if (!AwakeningManager.getInstance(server).isAwakened()) return;
        if (!isInUpsideDown((class_3218) reporter.method_37908())) return;

        // Ignore creative and spectator modes
        if (target.method_7337() || target.method_7325()) return;

        // Get or create alert state
        AlertState state = playerAlertStates.computeIfAbsent(target.method_5667(), uuid -> new AlertState());
        // The sighting is recorded and broadcast before the reporter's ability is checked, so a
        // sighting by any member keeps an active alert from timing out.
        long currentTime = server.method_30002().method_8510();
        state.lastSightingTime = currentTime;
        state.lastKnownPos = target.method_19538();

        // Broadcast location to nearby registered pack members
        broadcastAlertToMembers(server, target.method_5667(), target.method_19538());

        // Activate if cooldown is over
        boolean canStartAlert = !state.isActive && currentTime > state.cooldownUntil;
        // A new cycle needs no active alert and a passed cooldown: with cooldownUntil 9000, a
        // sighting at 9000 is refused and one at 9001 starts.
        if (canStartAlert) {
            // Only Demodogs with the ability can start a new hivemind cycle
            if (reporter instanceof HivemindMember hm && !hm.canCallReinforcements()) return;

            StrangerThingsMod.LOGGER.info("Hivemind ACTIVATED for player {}", target.method_5477().getString());
            // Resets the wave count and schedules the first wave after the configured delay; tick
            // reads the wave limit from config again on every pass.
            state.isActive = true;
            state.currentWave = 0;
            state.maxWaves = maxWaves();
            state.nextWaveTime = currentTime + firstWaveDelayTicks();
            method_80();
        } else if (state.isActive) {
            // Already active? Just update the last position and time (done above)
            // This is just to keep the state dirty for timeout tracking if needed
            method_80();
        }
    }

    /**
     * Returns true only if at least one dog was placed; tick treats false as a retry in 200 ticks,
     * so any failed guard here just delays the wave.
     */
    private boolean spawnWave(MinecraftServer server, class_1657 target, int waveNumber) {
        if (!(target.method_37908() instanceof class_3218 world)) return false;
        if (!AwakeningManager.getInstance(server).isAwakened()) return false;
        if (!isInUpsideDown(world)) return false;

        // Count current pack near target
        int nearbyCount = countNearbyMembers(server, target.method_19538(), alertRadius());
        // The cap counts loaded, living members within the alert radius of the player, not only
        // dogs spawned by this alert.
        if (nearbyCount >= maxHivemindSize()) {
            StrangerThingsMod.LOGGER.debug("Hivemind cap reached ({}/{}), skipping wave.", nearbyCount, maxHivemindSize());
            return false; 
        }

        // Wave size: first wave 1, later waves up to 2
        int toSpawn;
        // Example with a cap of 6 and 5 members nearby: wave 1 spawns 1 and a later wave spawns
        // min(2, 1) = 1; with 6 nearby the check above already returned false.
        if (waveNumber == 1) {
            toSpawn = 1; // Start with just a scout
        } else {
            toSpawn = Math.min(2, maxHivemindSize() - nearbyCount);
        }

        // Ensure we don't spawn more than allowed
        int spaceRemaining = maxHivemindSize() - nearbyCount;
        toSpawn = Math.min(toSpawn, spaceRemaining);
        if (toSpawn <= 0) return false;

        StrangerThingsMod.LOGGER.info("Spawning Hivemind Wave {} ({} demodogs) for {}", waveNumber, toSpawn, target.method_5477().getString());

        int spawned = 0;
        for (int i = 0; i < toSpawn; i++) {
            // Each dog gets its own position search, and a dog whose search fails is skipped, so a
            // wave can come out smaller than planned.
            class_2338 spawnPos = findSpawnPosition(world, target.method_19538());
            if (spawnPos != null) {
                DemoDogEntity dog = ModEntities.DEMODOG.method_5883(world);
                if (dog != null) {
                    dog.method_5725(spawnPos, random.nextFloat() * 360f, 0f);
                    // The player is set as the dog's target at once, so it heads for the player
                    // without waiting to see it.
                    dog.method_5980(target);
                    dog.setCanCallReinforcements(false); // They join the hive, but don't call themselves
                    // Adding the dog to the world fires the load event, which puts it into
                    // loadedMembers and so into the next cap count.
                    world.method_8649(dog);
                    spawned++;
                }
            }
        }

        return spawned > 0;
    }

    /**
     * Compares squared distances: a radius of 32 gives 1024, so a member 30 blocks away (900) is
     * alerted.
     */
    private void broadcastAlertToMembers(MinecraftServer server, UUID targetUUID, class_243 pos) {
        double radius = alertRadius();
        double radiusSq = radius * radius;

        for (UUID memberUUID : loadedMembers) {
            HivemindMember member = getLoadedMember(server, memberUUID);
            // Skips UUIDs whose entity is no longer found in any loaded world.
            if (member == null || !(member instanceof class_1297 e)) continue;

            if (e.method_19538().method_1025(pos) <= radiusSq) {
                member.receiveHivemindAlert(targetUUID, pos);
            }
        }
    }

    /**
     * Only members whose current hivemind target is this player are cleared; members tracking
     * other players keep their alerts.
     */
    private void clearAlertForPlayer(MinecraftServer server, UUID targetUUID) {
        for (UUID memberUUID : loadedMembers) {
            HivemindMember member = getLoadedMember(server, memberUUID);
            if (member != null && targetUUID.equals(member.getHivemindTarget())) {
                member.clearHivemindAlert();
            }
        }
    }

    // ---- Shared Damage Pain --------------------------------------------------

    public void broadcastSharedPain(class_1309 source, float amount) {
        // The cooldown and the search both centre on the damaged member, so each member spreads
        // its own pain independently.
        if (!StrangerThingsConfig.isHivemindSharedDamage()) return;
        if (cinematicModeEnabled) return;
        if (!(source.method_37908() instanceof class_3218 world)) return;
        long currentTime = world.method_8510();
        Long lastTime = lastSharedDamageTime.get(source.method_5667());
        // Example: pain shared at tick 100 blocks further sharing from this member until tick 110.
        if (lastTime != null && (currentTime - lastTime) < SHARED_DAMAGE_COOLDOWN_TICKS) return;
        // The timestamp is stored before the ratio check below, so a hit too small to share still
        // starts the ten-tick window.
        lastSharedDamageTime.put(source.method_5667(), currentTime);

        double radius = alertRadius();
        // Grows the member's bounding box by the alert radius on every side, so the search is a
        // box, not a sphere, and only covers the member's own world.
        class_238 box = source.method_5829().method_1014(radius);
        List<class_1309> nearby = world.method_8390(
                class_1309.class, box,
                e -> e instanceof HivemindMember && e != source && e.method_5805()
        );

        // Example: 8 damage at a ratio of 0.25 gives each nearby member 2; a ratio of 0.05 on the
        // same hit gives 0.4 and nothing is shared.
        float sharedAmount = amount * (float) StrangerThingsConfig.getHivemindSharedDamageRatio();
        if (sharedAmount < 0.5f) return;
        // Nearby members take magic damage from the damaged member's world rather than the
        // original damage source.
        class_1282 magicSource = source.method_48923().method_48831();
        for (class_1309 member : nearby) {
            member.method_5643(magicSource, sharedAmount);
        }
    }

    public void broadcastPanic(class_1297 source, class_1297 attacker) {
        // Disabled
    }

    public void updateTargetPosition(class_3218 world, class_243 pos) {
        // Disabled
    }

    // ---- Attack Coordination -------------------------------------------------

    private HivemindMember getLoadedMember(MinecraftServer server, UUID uuid) {
        // Searches each loaded world in turn and returns the first match; null when the entity is
        // not loaded or is not a hivemind member.
        for (class_3218 world : server.method_3738()) {
            class_1297 e = world.method_14190(uuid);
            if (e instanceof HivemindMember hm) return hm;
        }
        return null;
    }

    private void onMemberLoaded(UUID uuid, HivemindMember member, class_3218 world) {
        loadedMembers.add(uuid);
        allKnownMembers.add(uuid);
    }

    private void onMemberUnloaded(UUID uuid) {
        loadedMembers.remove(uuid);
    }

    /**
     * Adds a member directly, ahead of the load event; adding twice changes nothing since both are
     * sets.
     */
    public void registerMember(UUID uuid) {
        allKnownMembers.add(uuid);
        loadedMembers.add(uuid);
    }

    /**
     * Also drops the member's shared-pain timestamp; any attack slot it holds stays until
     * unregisterAttack or the timeout.
     */
    public void removeMember(UUID uuid) {
        allKnownMembers.remove(uuid);
        loadedMembers.remove(uuid);
        lastSharedDamageTime.remove(uuid);
    }

    /**
     * Each UUID is looked up across all worlds; dead members and those outside the radius are not
     * counted.
     */
    private int countNearbyMembers(MinecraftServer server, class_243 center, double radius) {
        double radiusSq = radius * radius;
        int count = 0;
        for (UUID uuid : loadedMembers) {
            class_1297 e = null;
            for (class_3218 w : server.method_3738()) {
                e = w.method_14190(uuid);
                if (e != null) break;
            }
            if (e != null && e.method_5805() && e.method_19538().method_1025(center) <= radiusSq) {
                count++;
            }
        }
        return count;
    }

    /**
     * Grants a slot when the entity already holds one or fewer than three are held; it does not
     * claim the slot, so several callers can pass in the same tick until registerAttack runs.
     */
    public boolean canAttackNow(UUID entityId, MinecraftServer server) {
        if (server == null) return false;
        long currentTime = server.method_30002().method_8510();

        // Clean stale attackers
        currentAttackers.entrySet().removeIf(e -> currentTime - e.getValue() > ATTACK_TIMEOUT_TICKS);

        return currentAttackers.containsKey(entityId) || currentAttackers.size() < MAX_SIMULTANEOUS_ATTACKERS;
    }

    /**
     * Puts or overwrites the entry with the current tick, so calling it again also refreshes the
     * slot.
     */
    public void registerAttack(UUID entityId, MinecraftServer server) {
        if (server == null) return;
        long currentTime = server.method_30002().method_8510();
        currentAttackers.put(entityId, currentTime);
    }

    public void unregisterAttack(UUID entityId) {
        currentAttackers.remove(entityId);
    }

    /**
     * Only updates entities already holding a slot; a refresh never claims a new one.
     */
    public void refreshAttack(UUID entityId, MinecraftServer server) {
        if (server == null) return;
        long currentTime = server.method_30002().method_8510();
        if (currentAttackers.containsKey(entityId)) {
            currentAttackers.put(entityId, currentTime);
        }
    }

    // ---- Pack Awareness ------------------------------------------------------

    public int[] getPackPosition(MinecraftServer server, UUID memberUUID, UUID targetUUID) {
        // The pack is every loaded living mob member whose current target has targetUUID, sorted
        // by UUID so all members see the same order and get distinct indexes. Example: three such
        // members with the caller sorting second gives {1, 3}; null if the caller is not in that
        // pack.
        if (targetUUID == null || server == null) return null;

        List<UUID> packMembers = new ArrayList<>();

        for (UUID uuid : loadedMembers) {
            class_1297 e = null;
            for (class_3218 w : server.method_3738()) {
                e = w.method_14190(uuid);
                if (e != null) break;
            }
            if (e instanceof class_1309 living && living.method_5805() &&
                    (e instanceof class_1308 mob)) {
                class_1309 target = mob.method_5968();
                if (target != null && target.method_5667().equals(targetUUID)) {
                    packMembers.add(uuid);
                }
            }
        }

        Collections.sort(packMembers);

        int index = packMembers.indexOf(memberUUID);
        if (index == -1) return null;
        return new int[]{index, packMembers.size()};
    }

    public int countCloserAttackers(UUID requesterUUID, UUID targetUUID,
                                    double requesterDistance, MinecraftServer server) {
        // Counts other loaded members targeting the same entity that stand strictly closer to it
        // than requesterDistance, so ties are not counted; 0 when the target is not found in any
        // loaded world.
        if (targetUUID == null || server == null) return 0;

        int closerCount = 0;

        class_1297 targetEntity = null;
        for (class_3218 w : server.method_3738()) {
            targetEntity = w.method_14190(targetUUID);
            if (targetEntity != null) break;
        }
        if (targetEntity == null) return 0;

        for (UUID uuid : loadedMembers) {
            if (uuid.equals(requesterUUID)) continue;
            class_1297 e = null;
            for (class_3218 w : server.method_3738()) {
                e = w.method_14190(uuid);
                if (e != null) break;
            }
            if (e instanceof class_1309 living && living.method_5805() &&
                    (e instanceof class_1308 mob)) {
                class_1309 target = mob.method_5968();
                if (target != null && target.method_5667().equals(targetUUID)) {
                    // Straight-line distance between the two entities, comparable only if
                    // requesterDistance is measured the same way.
                    double theirDist = e.method_5739(targetEntity);
                    if (theirDist < requesterDistance) closerCount++;
                }
            }
        }
        return closerCount;
    }

    // ---- Helpers -------------------------------------------------------------

    private boolean isInUpsideDown(class_3218 world) {
        // Compares the identifiers of this world's dimension key and the Upside Down key.
        return world.method_27983().method_29177()
                .equals(UpsideDownDimension.UPSIDE_DOWN_LEVEL_KEY.method_29177());
    }

    /**
     * Up to ten random tries on a ring around the player; null after ten failures makes spawnWave
     * skip that dog.
     */
    private class_2338 findSpawnPosition(class_3218 world, class_243 center) {
        for (int i = 0; i < 10; i++) {
            double angle = random.nextDouble() * Math.PI * 2;
            // nextInt(25) adds 0 to 24, so distances run from 30 to 54 blocks.
            double dist = 30 + random.nextInt(25);
            double x = center.field_1352 + Math.cos(angle) * dist;
            double z = center.field_1350 + Math.sin(angle) * dist;
            // Takes the heightmap's top position for that column; the Y of 0 passed in plays no
            // part in the lookup.
            class_2338 pos = world.method_8598(
                    class_2902.class_2903.field_13203,
                    new class_2338((int) x, 0, (int) z)
            );
            // Rejects spots 20 or more blocks above or below the player, and requires a solid
            // block directly underneath.
            if (Math.abs(pos.method_10264() - center.field_1351) < 20) {
                if (world.method_8320(pos.method_10074()).method_26212(world, pos.method_10074())) return pos;
            }
        }
        return null;
    }

    // ---- Cinematic Mode ------------------------------------------------------

    public void setCinematicModeEnabled(boolean enabled) {
        // Turning it on ends active alerts without a cooldown and without telling members to drop
        // targets; sightings and shared pain are ignored while it is on.
        this.cinematicModeEnabled = enabled;
        if (enabled) {
            // End all active alerts
            for (AlertState state : playerAlertStates.values()) {
                state.isActive = false;
            }
            method_80();
        }
    }

    public boolean isCinematicModeEnabled() { return cinematicModeEnabled; }
    public void setCinematicLightingEnabled(boolean enabled) { this.cinematicLightingEnabled = enabled; }
    public boolean isCinematicLightingEnabled() { return cinematicLightingEnabled; }
    // No-op: the hivemind size comes from the config.
    public void setMaxHivemindSize(int size) {}

    /**
     * Unlike setCinematicModeEnabled, this starts each active alert's cooldown and clears members'
     * targets; inactive alerts are left as they are.
     */
    public void clearAlert(MinecraftServer server) {
        for (Map.Entry<UUID, AlertState> entry : playerAlertStates.entrySet()) {
            AlertState state = entry.getValue();
            if (state.isActive) {
                state.isActive = false;
                state.cooldownUntil = server.method_30002().method_8510() + alertCooldownTicks();
                clearAlertForPlayer(server, entry.getKey());
            }
        }
        method_80();
    }

    /**
     * Per-player alert record whose fields round-trip through writeNbt and fromNbt.
     */
    private static class AlertState {
        boolean isActive = false;
        long lastSightingTime = 0;
        class_243 lastKnownPos;
        int currentWave = 0;
        /**
         * Set from config when an alert starts and saved, while tick reads the wave limit from
         * config each time.
         */
        int maxWaves = 2;
        long nextWaveTime = 0;
        long cooldownUntil = 0;

        public void writeNbt(class_2487 tag) {
            tag.method_10556("IsActive", isActive);
            tag.method_10544("LastSightingTime", lastSightingTime);
            // The position is optional; fromNbt rebuilds it only when LastX is present.
            if (lastKnownPos != null) {
                tag.method_10549("LastX", lastKnownPos.field_1352);
                tag.method_10549("LastY", lastKnownPos.field_1351);
                tag.method_10549("LastZ", lastKnownPos.field_1350);
            }
            tag.method_10569("CurrentWave", currentWave);
            tag.method_10569("MaxWaves", maxWaves);
            tag.method_10544("NextWaveTime", nextWaveTime);
            tag.method_10544("CooldownUntil", cooldownUntil);
        }

        public static AlertState fromNbt(class_2487 tag) {
            AlertState state = new AlertState();
            state.isActive = tag.method_10577("IsActive");
            state.lastSightingTime = tag.method_10537("LastSightingTime");
            if (tag.method_10545("LastX")) {
                state.lastKnownPos = new class_243(tag.method_10574("LastX"), tag.method_10574("LastY"), tag.method_10574("LastZ"));
            }
            // Absent keys read back as zero or false.
            state.currentWave = tag.method_10550("CurrentWave");
            state.maxWaves = tag.method_10550("MaxWaves");
            state.nextWaveTime = tag.method_10537("NextWaveTime");
            state.cooldownUntil = tag.method_10537("CooldownUntil");
            return state;
        }
    }
}
