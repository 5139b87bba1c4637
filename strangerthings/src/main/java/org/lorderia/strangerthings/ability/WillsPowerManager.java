package org.lorderia.strangerthings.ability;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1588;
import net.minecraft.class_18;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_2520;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.class_7225;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;
import org.lorderia.strangerthings.StrangerThingsMod;
import org.lorderia.strangerthings.entity.DemoBatEntity;
import org.lorderia.strangerthings.entity.DemoDogEntity;
import org.lorderia.strangerthings.entity.DemogorgonEntity;
import org.lorderia.strangerthings.entity.MeatMonsterEntity;
import org.lorderia.strangerthings.entity.VecnaDeadBodyEntity;
import org.lorderia.strangerthings.entity.VecnaStalkerEntity;
import org.lorderia.strangerthings.init.ModEntities;
import org.lorderia.strangerthings.network.WillsPossessionPayload;
import org.lorderia.strangerthings.util.ServerLifecycleTracker;

public class WillsPowerManager extends class_18 {
    private static final String SAVE_KEY = "wills_powers";
    /**
     * Pairs the no-argument constructor, used for fresh state, with readNbt for loading; the third
     * argument is null.
     */
    private static final class_18.class_8645<WillsPowerManager> TYPE = new class_18.class_8645<>(
            WillsPowerManager::new,
            WillsPowerManager::readNbt,
            null
    );

    /**
     * Only this set is written by method_75, so it alone survives a save; the four maps below live
     * only at runtime and are emptied by resetRuntimeState.
     */
    private final Set<UUID> unlockedPowers = new HashSet<>();
    /**
     * Player UUID to possessed mob UUID; the containsValue checks on this map keep two players
     * from holding the same mob.
     */
    private final Map<UUID, UUID> activePossessions = new HashMap<>();
    /**
     * Player UUID to the absolute game time at which tick ends the possession.
     */
    private final Map<UUID, Long> possessionExpiry = new HashMap<>();
    /**
     * Pose recorded before the first possession and restored on release; computeIfAbsent keeps the
     * original pose while the player cycles between mobs.
     */
    private final Map<UUID, PossessionAnchor> possessionAnchors = new HashMap<>();
    /**
     * Player UUID to the UUID of the VecnaDeadBodyEntity spawned at that player's anchor.
     */
    private final Map<UUID, UUID> possessionBodies = new HashMap<>();

    /**
     * Shared by every server in the process; changing it only affects possessions started
     * afterwards, because the expiry is computed once at start.
     */
    private static int POSSESSION_DURATION_TICKS = 300;

    public static void setPossessionDurationTicks(int ticks) {
        // Clamped to at least 20 ticks, so setPossessionDurationTicks(5) stores 20.
        POSSESSION_DURATION_TICKS = Math.max(20, ticks);
    }

    private static WillsPowerManager instance;
    private static MinecraftServer instanceServer;

    /**
     * Reuses the cached state until a different server object asks, then loads it afresh;
     * synchronized so two first calls cannot both load and replace the cache.
     */
    public static synchronized WillsPowerManager getServerState(MinecraftServer server) {
        // Always get from the overworld to ensure consistency
        if (instance == null || instanceServer != server) {
            class_3218 world = server.method_30002();
            // Fetches the state saved under SAVE_KEY, or builds a new one with TYPE's constructor
            // when none exists.
            instance = world.method_17983().method_17924(TYPE, SAVE_KEY);
            instanceServer = server;
        }
        return instance;
    }

    /**
     * Dimension key, position, head yaw, pitch and body yaw, in that order.
     */
    private record PossessionAnchor(class_5321<class_1937> worldKey, class_243 pos, float yaw, float pitch, float bodyYaw) {}

    /**
     * Writes unlockedPowers as a list of UUID strings under "UnlockedPowers"; possession maps are
     * not written, so a reload starts with no active possessions.
     */
    @Override
    public class_2487 method_75(class_2487 nbt, class_7225.class_7874 registryLookup) {
        class_2499 list = new class_2499();
        for (UUID uuid : unlockedPowers) {
            list.add(class_2519.method_23256(uuid.toString()));
        }
        nbt.method_10566("UnlockedPowers", list);
        return nbt;
    }

    public static WillsPowerManager readNbt(class_2487 nbt, class_7225.class_7874 registryLookup) {
        WillsPowerManager state = new WillsPowerManager();
        if (nbt.method_10545("UnlockedPowers")) {
            // Element type 8 selects string tags, matching what method_75 writes.
            class_2499 list = nbt.method_10554("UnlockedPowers", 8);
            for (class_2520 element : list) {
                // A malformed entry is logged and skipped so the rest of the UUIDs still load.
                try {
                    state.unlockedPowers.add(UUID.fromString(element.method_10714()));
                } catch (IllegalArgumentException e) {
                    StrangerThingsMod.LOGGER.error("Failed to parse UUID for WillsPowerManager: " + element.method_10714());
                }
            }
        }
        return state;
    }

    /**
     * Meant to run once at startup; calling it again would register each handler a second time.
     */
    public static void register() {
        // Register server tick event
        ServerTickEvents.END_SERVER_TICK.register(WillsPowerManager::tick);
        // Without this the static instance would carry possessions and the old server reference
        // into the next server run.
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> resetRuntimeState());
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> cleanupDisconnectedPlayer(handler.field_14140));
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> sanitizeJoinedPlayer(handler.field_14140));
        StrangerThingsMod.LOGGER.info("Registered WillsPowerManager");
    }

    /**
     * Maps are cleared before the reference is dropped, so code still holding the old instance
     * sees no possessions; the next getServerState call loads a new one.
     */
    private static void resetRuntimeState() {
        if (instance != null) {
            instance.activePossessions.clear();
            instance.possessionExpiry.clear();
            instance.possessionAnchors.clear();
            instance.possessionBodies.clear();
        }
        instance = null;
        instanceServer = null;
    }

    /**
     * Set.add returns false for a duplicate, so method_80, the message and the log run only on the
     * first grant.
     */
    public static void grantPowers(class_3222 player) {
        WillsPowerManager state = getServerState(player.method_5682());
        if (state.unlockedPowers.add(player.method_5667())) {
            state.method_80();
            player.method_7353(class_2561.method_43470("§5You feel a strange connection to the Upside Down..."), true);
            StrangerThingsMod.LOGGER.info("Granting Will's Powers to " + player.method_5477().getString());
        }
    }

    public static void revokePowers(class_3222 player) {
        WillsPowerManager state = getServerState(player.method_5682());
        // Revoking also ends an active possession; endPossession returns at once when there is
        // none.
        if (state.unlockedPowers.remove(player.method_5667())) {
            state.method_80();
            endPossession(player);
        }
    }

    public static boolean hasPowers(class_3222 player) {
        return getServerState(player.method_5682()).unlockedPowers.contains(player.method_5667());
    }

    public static boolean isPossessing(class_3222 player) {
        return getServerState(player.method_5682()).activePossessions.containsKey(player.method_5667());
    }

    public static UUID getPossessedEntityUuid(class_3222 player) {
        return getServerState(player.method_5682()).activePossessions.get(player.method_5667());
    }

    /**
     * Chooses the nearest living Upside Down monster within 20 blocks of the player's bounding box
     * that no other player already holds; it does nothing if the player lacks powers or is already
     * possessing.
     */
    public static void tryPossess(class_3222 player) {
        if (!hasPowers(player) || isPossessing(player)) return;

        // Find nearest Upside Down monster
        class_238 box = player.method_5829().method_1014(20.0);
        WillsPowerManager state = getServerState(player.method_5682());
        List<class_1308> nearbyMobs = player.method_37908().method_8390(class_1308.class, box, (entity) -> 
            isUpsideDownMonster(entity) && entity.method_5805()
                && !state.activePossessions.containsValue(entity.method_5667())
        );

        if (nearbyMobs.isEmpty()) {
            player.method_7353(class_2561.method_43470("No monsters nearby to possess..."), true);
            return;
        }

        // Sort by distance
        nearbyMobs.sort(Comparator.comparingDouble(player::method_5858));
        class_1308 target = nearbyMobs.get(0);

        startPossession(player, target);
    }

    /**
     * Uses a wider 30-block search than tryPossess and keeps the current mob in the list even
     * though it appears in activePossessions; if nothing qualifies, e.g. the current mob died and
     * no other monster is near, the possession ends.
     */
    public static void cyclePossession(class_3222 player) {
        if (!isPossessing(player)) return;

        WillsPowerManager state = getServerState(player.method_5682());
        UUID currentMobUuid = state.activePossessions.get(player.method_5667());
        
        // Find all nearby Upside Down monsters
        class_238 box = player.method_5829().method_1014(30.0);
        List<class_1308> nearbyMobs = player.method_37908().method_8390(class_1308.class, box, (entity) -> 
            isUpsideDownMonster(entity) && entity.method_5805()
                && (entity.method_5667().equals(currentMobUuid)
                    || !state.activePossessions.containsValue(entity.method_5667()))
        );

        if (nearbyMobs.isEmpty()) {
            endPossession(player);
            return;
        }

        // Find index of current mob
        int currentIndex = -1;
        for (int i = 0; i < nearbyMobs.size(); i++) {
            if (nearbyMobs.get(i).method_5667().equals(currentMobUuid)) {
                currentIndex = i;
                break;
            }
        }

        // Cycle to next
        int nextIndex = (currentIndex + 1) % nearbyMobs.size();
        class_1308 nextMob = nearbyMobs.get(nextIndex);

        // Skips the switch when the cycle lands on the same mob, which would otherwise dismount,
        // re-mount and reset the expiry.
        if (!nextMob.method_5667().equals(currentMobUuid)) {
            startPossession(player, nextMob);
        }
    }

    /**
     * Plays the attack animation, then picks the best living non-monster target in front of the
     * possessed mob and attacks it; it does nothing when no possession is tracked or the mob
     * cannot be found.
     */
    public static void performAttack(class_3222 player) {
        if (!isPossessing(player)) return;

        WillsPowerManager state = getServerState(player.method_5682());
        UUID mobUuid = state.activePossessions.get(player.method_5667());
        if (mobUuid == null) return;

        class_1308 possessedMob = findMobByUuid(player.method_5682(), mobUuid);
        if (possessedMob == null) return;

        class_3218 serverWorld = (class_3218) possessedMob.method_37908();

        // Only these three types have an attack animation; other possessable monsters skip this
        // step.
        if (possessedMob instanceof DemogorgonEntity demogorgon) {
            demogorgon.startPossessedAttackAnimation();
        } else if (possessedMob instanceof DemoDogEntity demodog) {
            demodog.startPossessedAttackAnimation();
        } else if (possessedMob instanceof MeatMonsterEntity meatMonster) {
            meatMonster.startPossessedAttackAnimation();
        }

        class_243 eyePos = possessedMob.method_33571();
        float yawRad = possessedMob.method_36454() * ((float)Math.PI / 180F);
        float pitchRad = possessedMob.method_36455() * ((float)Math.PI / 180F);
        // Look direction from yaw and pitch: yaw 0, pitch 0 gives (0, 0, 1); yaw 90 gives (-1, 0,
        // 0); pitch 90 gives (0, -1, 0).
        double lookX = -Math.sin(yawRad) * Math.cos(pitchRad);
        double lookY = -Math.sin(pitchRad);
        double lookZ = Math.cos(yawRad) * Math.cos(pitchRad);
        class_243 lookVec = new class_243(lookX, lookY, lookZ).method_1029();

        double attackRange = possessedMob instanceof DemogorgonEntity ? 5.25D : 4.0D;
        // A coarse box stretched from the mob's box along the look direction by the range and
        // padded by 1.5 collects candidates; the exact distance and angle tests below do the real
        // filtering.
        class_238 searchBox = possessedMob.method_5829().method_18804(lookVec.method_1021(attackRange)).method_1014(1.5D);
        class_1309 bestTarget = null;
        double bestScore = Double.MAX_VALUE;

        // Candidates exclude the mob, its rider, dead entities and any Upside Down monster, so a
        // possessed mob never hits its own kind.
        for (class_1309 target : serverWorld.method_8390(
            class_1309.class,
            searchBox,
            entity -> entity != possessedMob
                && entity != player
                && entity.method_5805()
                && !(entity instanceof class_1308 mob && isUpsideDownMonster(mob))
        )) {

            class_243 toTarget = target.method_33571().method_1020(eyePos);
            double distance = toTarget.method_1033();

            // Measured eye to eye, so a target inside the box can still be out of range.
            if (distance > attackRange) continue;

            class_243 toTargetNorm = toTarget.method_1029();
            double dot = lookVec.method_1026(toTargetNorm);

            // A dot below 0.2 means more than about 78 degrees off the look direction.
            if (dot < 0.2) continue;

            // Lower scores win. A target 2 blocks dead ahead (dot 1) scores 2.0, while one 1.5
            // blocks off to the side (dot 0.3) scores 1.5 × 1.7 = 2.55, so the one ahead is chosen
            // though farther.
            double score = distance * (2.0 - dot);

            if (score < bestScore) {
                bestScore = score;
                bestTarget = target;
            }
        }

        // With no target found, the call stops after the animation.
        if (bestTarget != null) {
            possessedMob.method_6104(class_1268.field_5808);
            if (possessedMob instanceof class_1588 hostileMob) {
                hostileMob.method_5980(bestTarget);
            }
            possessedMob.method_6121(bestTarget);
        }
    }

    /**
     * Handles both a first possession and a switch from cyclePossession; the anchor and body from
     * the first possession are kept across switches.
     */
    private static void startPossession(class_3222 player, class_1308 target) {
        WillsPowerManager state = getServerState(player.method_5682());
        UUID playerUuid = player.method_5667();

        // cyclePossession calls this while a possession is active, so the old one is exited here
        
        boolean alreadyPossessing = state.activePossessions.containsKey(playerUuid);
        // The old mob loses its possessed flag before the player mounts the new one, so only one
        // mob per player is flagged.
        if (alreadyPossessing) {
            // Exit first old possessed mob
             player.method_5848();
             UUID oldMobUuid = state.activePossessions.get(playerUuid);
             class_1308 oldMob = findMobByUuid(player.method_5682(), oldMobUuid);
             if (oldMob != null) {
                 setPossessedState(oldMob, false);
             }
        }

        // Must run before mounting so the anchor records the player's own position rather than the
        // mob's.
        ensurePossessionAnchor(state, player);

        state.activePossessions.put(playerUuid, target.method_5667());
        // Each start sets a fresh full duration, so switching mobs also renews the time limit.
        state.possessionExpiry.put(playerUuid, player.method_37908().method_8510() + POSSESSION_DURATION_TICKS);

        setPossessedState(target, true);
        
        // Ride the entity
        player.method_5873(target, true);
        player.method_5648(true); // Player itself invulnerable while possessing
        player.method_7353(class_2561.method_43470("§5Possessing " + target.method_5477().getString()), true);
        // Sends the mob's network id with true; every ending path sends -1 with false.
        WillsPossessionPayload.send(player, target.method_5628(), true);
        
        StrangerThingsMod.LOGGER.info("Player {} possessing {}", player.method_5477().getString(), target.method_5477().getString());
    }

    /**
     * Only Demogorgon and DemoDog carry a possessed flag; other monster types are ridden without
     * one.
     */
    private static void setPossessedState(class_1308 mob, boolean possessed) {
        if (mob instanceof DemogorgonEntity demogorgon) {
            demogorgon.setPossessed(possessed);
        } else if (mob instanceof DemoDogEntity demodog) {
            demodog.setPossessed(possessed);
        }
    }

    /**
     * Clears the mob side first, then dismounts the player, restores the anchor and removes the
     * body.
     */
    public static void endPossession(class_3222 player) {
        WillsPowerManager state = getServerState(player.method_5682());
        if (!state.activePossessions.containsKey(player.method_5667())) return;

        clearTrackedPossession(state, player.method_5682(), player.method_5667());
        releasePlayerFromPossessionState(state, player);
        
        player.method_7353(class_2561.method_43470("§5Possession ended."), true);
        WillsPossessionPayload.send(player, -1, false);
    }

    /**
     * Takes no server argument, so it resolves state through getActiveState and answers false when
     * none is loaded.
     */
    public static boolean isEntityPossessed(UUID entityUuid) {
        WillsPowerManager state = getActiveState();
        if (state == null) return false;
        return state.activePossessions.containsValue(entityUuid);
    }

    @Nullable
    private static WillsPowerManager getActiveState() {
        // Without a tracked server it falls back to the cached instance, which is null after the
        // server stops.
        MinecraftServer server = ServerLifecycleTracker.getServer();
        if (server == null) {
            return instance;
        }

        return getServerState(server);
    }

    /**
     * Defines which entities can be possessed and which are spared by performAttack; DemoBat and
     * VecnaStalker are possessable but get neither an animation nor a possessed flag.
     */
    private static boolean isUpsideDownMonster(class_1297 entity) {
        return entity instanceof DemogorgonEntity 
            || entity instanceof DemoDogEntity 
            || entity instanceof DemoBatEntity 
            || entity instanceof VecnaStalkerEntity
            || entity instanceof MeatMonsterEntity;
    }

    private static void ensurePossessionAnchor(WillsPowerManager state, class_3222 player) {
        UUID playerUuid = player.method_5667();
        state.possessionAnchors.computeIfAbsent(playerUuid, uuid -> new PossessionAnchor(
            player.method_37908().method_27983(),
            player.method_19538(),
            player.method_36454(),
            player.method_36455(),
            player.method_43078()
        ));

        // A new body is spawned when none is tracked or the tracked one can no longer be found, as
        // after a rejoin.
        if (!hasActiveBody(state, player.method_5682(), playerUuid)) {
            spawnPossessionBody(state, player);
        }
    }

    private static boolean hasActiveBody(WillsPowerManager state, MinecraftServer server, UUID playerUuid) {
        UUID bodyUuid = state.possessionBodies.get(playerUuid);
        // findEntityByUuid scans every loaded entity in every world, so this check costs time in
        // proportion to the entity count.
        return bodyUuid != null && findEntityByUuid(server, bodyUuid) instanceof VecnaDeadBodyEntity;
    }

    private static void spawnPossessionBody(WillsPowerManager state, class_3222 player) {
        PossessionAnchor anchor = state.possessionAnchors.get(player.method_5667());
        if (anchor == null) {
            return;
        }

        // Removes any previously tracked body first so each player has at most one.
        cleanupPossessionBody(state, player.method_5682(), player.method_5667());

        class_3218 anchorWorld = player.method_5682().method_3847(anchor.worldKey());
        // If the anchor's dimension is not loaded, no body is spawned and nothing is recorded.
        if (anchorWorld == null) {
            return;
        }

        VecnaDeadBodyEntity body = (VecnaDeadBodyEntity) ModEntities.VECNA_DEAD_BODY.method_5883(anchorWorld);
        if (body == null) {
            return;
        }

        class_243 pos = anchor.pos();
        // The body is placed at the anchor position facing the saved body yaw.
        body.setPossessionStasis(player, pos.field_1352, pos.field_1351, pos.field_1350, anchor.bodyYaw());
        anchorWorld.method_8649(body);

        state.possessionBodies.put(player.method_5667(), body.method_5667());
    }

    private static void cleanupPossessionBody(WillsPowerManager state, MinecraftServer server, UUID playerUuid) {
        // The map entry is removed even when the entity is no longer found.
        UUID bodyUuid = state.possessionBodies.remove(playerUuid);
        if (bodyUuid == null) {
            return;
        }

        class_1297 body = findEntityByUuid(server, bodyUuid);
        if (body != null) {
            body.method_31472();
        }
    }

    private static void clearTrackedPossession(WillsPowerManager state, MinecraftServer server, UUID playerUuid) {
        clearTrackedPossession(state, server, playerUuid, true);
    }

    /**
     * tick passes false because it removes the expiry through its own iterator; removing it from
     * the map here mid-iteration would throw ConcurrentModificationException.
     */
    private static void clearTrackedPossession(WillsPowerManager state, MinecraftServer server, UUID playerUuid, boolean removeExpiry) {
        UUID mobUuid = state.activePossessions.remove(playerUuid);
        if (removeExpiry) {
            state.possessionExpiry.remove(playerUuid);
        }
        if (mobUuid == null) {
            return;
        }

        class_1308 mob = findMobByUuid(server, mobUuid);
        if (mob != null) {
            setPossessedState(mob, false);
        }
    }

    private static void releasePlayerFromPossessionState(WillsPowerManager state, class_3222 player) {
        // Dismounts only from an Upside Down monster, so a player riding anything else keeps that
        // vehicle; a null vehicle fails the instanceof test.
        if (isUpsideDownMonster(player.method_5854())) {
            player.method_5848();
        }
        player.method_5648(false);
        // field_6017 is zeroed both here and again after the teleport in restorePlayerToAnchor.
        player.field_6017 = 0.0F;
        restorePlayerToAnchor(state, player);
        cleanupPossessionBody(state, player.method_5682(), player.method_5667());
    }

    /**
     * On disconnect any tracked entry, or riding an Upside Down monster with nothing tracked,
     * triggers a full release, so the player is not left mounted or invulnerable and the body is
     * removed.
     */
    private static void cleanupDisconnectedPlayer(class_3222 player) {
        WillsPowerManager state = getServerState(player.method_5682());
        UUID playerUuid = player.method_5667();
        boolean hasPossessionState = state.activePossessions.containsKey(playerUuid)
            || state.possessionExpiry.containsKey(playerUuid)
            || state.possessionAnchors.containsKey(playerUuid)
            || state.possessionBodies.containsKey(playerUuid);

        if (!hasPossessionState && !isUpsideDownMonster(player.method_5854())) {
            return;
        }

        clearTrackedPossession(state, player.method_5682(), playerUuid);
        releasePlayerFromPossessionState(state, player);
    }

    /**
     * If the tracked mob still exists, the possession resumes: the anchor and body are restored if
     * missing, the player re-mounts and the client is told again; the expiry is left unchanged.
     */
    private static void sanitizeJoinedPlayer(class_3222 player) {
        WillsPowerManager state = getServerState(player.method_5682());
        UUID playerUuid = player.method_5667();
        UUID possessedMobUuid = state.activePossessions.get(playerUuid);
        class_1308 possessedMob = possessedMobUuid == null ? null : findMobByUuid(player.method_5682(), possessedMobUuid);

        if (possessedMob != null) {
            ensurePossessionAnchor(state, player);
            if (player.method_5854() != possessedMob) {
                player.method_5873(possessedMob, true);
            }
            player.method_5648(true);
            WillsPossessionPayload.send(player, possessedMob.method_5628(), true);
            return;
        }

        // Otherwise any leftover entry, or riding a monster, counts as stale and is cleared along
        // with the client view.
        boolean hasStalePossessionState = possessedMobUuid != null
            || state.possessionExpiry.containsKey(playerUuid)
            || state.possessionAnchors.containsKey(playerUuid)
            || state.possessionBodies.containsKey(playerUuid)
            || isUpsideDownMonster(player.method_5854());
        if (!hasStalePossessionState) {
            return;
        }

        clearTrackedPossession(state, player.method_5682(), playerUuid);
        releasePlayerFromPossessionState(state, player);
        WillsPossessionPayload.send(player, -1, false);
    }

    private static void restorePlayerToAnchor(WillsPowerManager state, class_3222 player) {
        // The anchor is removed before use, so an unloaded dimension drops it without any
        // teleport.
        PossessionAnchor anchor = state.possessionAnchors.remove(player.method_5667());
        if (anchor == null) {
            return;
        }

        class_3218 anchorWorld = player.method_5682().method_3847(anchor.worldKey());
        if (anchorWorld == null) {
            return;
        }

        class_243 pos = anchor.pos();
        // Moves the player into the anchor's world at the saved position, yaw and pitch, then
        // restores body and head yaw.
        player.method_48105(anchorWorld, pos.field_1352, pos.field_1351, pos.field_1350, Set.of(), anchor.yaw(), anchor.pitch());
        player.method_5636(anchor.bodyYaw());
        player.method_5847(anchor.yaw());
        player.field_6017 = 0.0F;
    }

    @Nullable
    private static class_1297 findEntityByUuid(MinecraftServer server, UUID uuid) {
        // Linear search across all worlds; returns the first entity whose UUID matches.
        for (class_3218 world : server.method_3738()) {
            for (class_1297 entity : world.method_27909()) {
                if (entity.method_5667().equals(uuid)) {
                    return entity;
                }
            }
        }
        return null;
    }

    @Nullable
    private static class_1308 findMobByUuid(MinecraftServer server, UUID uuid) {
        class_1297 entity = findEntityByUuid(server, uuid);
        // A matching entity that is not a class_1308 yields null, just as a missing one does.
        return entity instanceof class_1308 mob ? mob : null;
    }

    /**
     * Runs at the end of every server tick over possessionExpiry, so only possessions with an
     * expiry entry are kept mounted or expired.
     */
    private static void tick(MinecraftServer server) {
        WillsPowerManager state = getServerState(server);
        long currentWorldTime = server.method_30002().method_8510();
        Iterator<Map.Entry<UUID, Long>> it = state.possessionExpiry.entrySet().iterator();
        
        while (it.hasNext()) {
            Map.Entry<UUID, Long> entry = it.next();
            UUID playerUuid = entry.getKey();
            Long expiry = entry.getValue();

            UUID mobUuid = state.activePossessions.get(playerUuid);
            if (mobUuid != null) {
                class_3222 player = server.method_3760().method_14602(playerUuid);
                class_1308 mob = findMobByUuid(server, mobUuid);
                // Re-mounts a player who got separated from the mob by any other means, and
                // restores invulnerability.
                if (player != null && mob != null && player.method_5854() != mob) {
                    player.method_5873(mob, true);
                    player.method_5648(true);
                }
            }

            // Example: started at time 1000 with 300 ticks gives expiry 1300; the first tick
            // reading 1300 or later releases the player.
            if (currentWorldTime >= expiry) {
                // The expiry entry is removed below through the iterator.
                clearTrackedPossession(state, server, playerUuid, false);

                class_3222 player = server.method_3760().method_14602(playerUuid);
                if (player != null) {
                    releasePlayerFromPossessionState(state, player);
                    player.method_7353(class_2561.method_43470("§5Possession expired."), true);
                    WillsPossessionPayload.send(player, -1, false);
                } else {
                    // Player offline or doesn't exist, clear the anchor and body if they were stored
                    state.possessionAnchors.remove(playerUuid);
                    cleanupPossessionBody(state, server, playerUuid);
                }

                // Iterator removal keeps the loop valid while the map shrinks.
                it.remove();
            }
        }
    }
}
