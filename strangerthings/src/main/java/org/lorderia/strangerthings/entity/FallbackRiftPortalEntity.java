/*
 * Represents a rift between the overworld and the Upside Down that teleports entities passing
 * through it. Each server tick, a rift that is teleportable and has a partner UUID collects
 * eligible entities in a trigger box shaped by its orientation. It then resolves the opposite
 * dimension and an arrival point, which is either the stored destPos or the live partner rift's
 * position, preloads chunks there and moves each entity with an exit offset and launch velocity.
 * Size, orientation, visualizer and animation values live in synced entity data so clients see
 * them, while partner, destination and role fields are server-side and persisted. A static
 * cooldown map shared by every rift instance stops an arriving entity from being sent straight
 * back.
 */
package org.lorderia.strangerthings.entity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.class_5454;
import net.minecraft.class_8113;

import org.lorderia.strangerthings.StrangerThingsMod;
import org.lorderia.strangerthings.compat.RiftManager;
import org.lorderia.strangerthings.world.dimension.UpsideDownDimension;

/**
 * Fallback rift portal entity - a lightweight entity that represents a live rift in the world.
 * Handles teleportation of entities that enter the trigger zone.
 *
 * <p>The entity is also used during the two-step rift animation, where it can act as a
 * visualizer that is removed once its animation has run out.</p>
 */
public class FallbackRiftPortalEntity extends class_1297 {

    // ================================================================
    // SynchedEntityData
    // ================================================================

    private static final class_2940<Float>   RIFT_WIDTH        = class_2945.method_12791(FallbackRiftPortalEntity.class, class_2943.field_13320);
    private static final class_2940<Float>   RIFT_HEIGHT       = class_2945.method_12791(FallbackRiftPortalEntity.class, class_2943.field_13320);
    private static final class_2940<Boolean> IS_WALL_RIFT      = class_2945.method_12791(FallbackRiftPortalEntity.class, class_2943.field_13323);
    private static final class_2940<Boolean> IS_VISUALIZER     = class_2945.method_12791(FallbackRiftPortalEntity.class, class_2943.field_13323);
    private static final class_2940<Boolean> IS_PERFECT_CIRCLE = class_2945.method_12791(FallbackRiftPortalEntity.class, class_2943.field_13323);
    /**
     * Stores a direction ordinal, with -1 meaning no facing; method_58149 decodes it and returns
     * null for negative or out-of-range ids.
     */
    private static final class_2940<Integer> FACING_ID         = class_2945.method_12791(FallbackRiftPortalEntity.class, class_2943.field_13327);
    // Two-step animation: duration (ticks), target dims, and start timestamp
    private static final class_2940<Integer> ANIM_DURATION_TICKS = class_2945.method_12791(FallbackRiftPortalEntity.class, class_2943.field_13327);
    /**
     * The animation targets are only stored and exposed through getAnimTargetW and getAnimTargetH;
     * nothing in this class reads them for its own logic.
     */
    private static final class_2940<Float>   ANIM_TARGET_W       = class_2945.method_12791(FallbackRiftPortalEntity.class, class_2943.field_13320);
    private static final class_2940<Float>   ANIM_TARGET_H       = class_2945.method_12791(FallbackRiftPortalEntity.class, class_2943.field_13320);
    /**
     * Client-local wall-clock start of the current animation; it is neither synced nor saved, and
     * -1 means no animation is running.
     */
    private long animStartMs = -1L;

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        // Defaults describe a 3 by 3 floor rift with no facing, no visualizer role and no
        // animation.
        builder.method_56912(RIFT_WIDTH, 3f);
        builder.method_56912(RIFT_HEIGHT, 3f);
        builder.method_56912(IS_WALL_RIFT, false);
        builder.method_56912(IS_VISUALIZER, false);
        builder.method_56912(IS_PERFECT_CIRCLE, false);
        builder.method_56912(FACING_ID, -1);
        builder.method_56912(ANIM_DURATION_TICKS, 0);
        builder.method_56912(ANIM_TARGET_W, 3f);
        builder.method_56912(ANIM_TARGET_H, 3f);
    }

    @Override
    public void method_5674(class_2940<?> key) {
        super.method_5674(key);
        // The timestamp is only taken in a client-side world, when a new duration arrives. A
        // positive duration stamps the current time, and zero (as sent by clearAnimationData)
        // resets it to -1.
        if (key == ANIM_DURATION_TICKS && this.method_37908() != null && this.method_37908().method_8608()) {
            int dur = this.field_6011.method_12789(ANIM_DURATION_TICKS);
            animStartMs = dur > 0 ? System.currentTimeMillis() : -1L;
        }
    }

    // ================================================================
    // State
    // ================================================================

    private UUID partnerUUID;
    private class_243 destPos;
    private long creationTick;
    private boolean teleportable;
    private boolean isPrimary;
    /**
     * Sixty ticks pass before the same entity may use any rift again.
     */
    private static final int RIFT_PORTAL_COOLDOWN_TICKS = 60;
    private static final double FLOOR_TRIGGER_MIN_Y = 0.25;
    private static final double FLOOR_TRIGGER_MAX_Y = 1.85;
    private static final double FLOOR_EXIT_HEIGHT = 1.5;
    private static final double FLOOR_EXIT_HORIZONTAL = 2.8;
    private static final double LAUNCH_UPWARD_SPEED = 0.85;
    private static final double LAUNCH_HORIZONTAL_SPEED = 0.4;
    private static final double WALL_EXIT_DISTANCE = 1.5;
    private static final int DEST_PRELOAD_CHUNK_RADIUS = 1;
    /**
     * Static so that the rift an entity arrives at sees the cooldown set by the rift it left.
     * Expired entries are removed only when hasRiftCooldown looks them up.
     */
    private static final Map<UUID, Long> RIFT_COOLDOWNS = new HashMap<>(); // rift-teleport cooldowns keyed by entity UUID

    // ================================================================
    // Constructor
    // ================================================================

    public FallbackRiftPortalEntity(class_1299<?> type, class_1937 level) {
        super((class_1299<? extends class_1297>) type, level);
        this.field_5960 = true;
    }

    @Override
    protected void method_5749(class_2487 nbt) {
        // Reads back the keys written by method_5652. Animation fields are not among them, so
        // after a reload they return to their defaults.
        this.field_6011.method_12778(RIFT_WIDTH, nbt.method_10583("RiftWidth"));
        this.field_6011.method_12778(RIFT_HEIGHT, nbt.method_10583("RiftHeight"));
        this.field_6011.method_12778(IS_WALL_RIFT, nbt.method_10577("IsWallRift"));
        this.field_6011.method_12778(IS_VISUALIZER, nbt.method_10577("IsVisualizer"));
        this.field_6011.method_12778(IS_PERFECT_CIRCLE, nbt.method_10577("IsPerfectCircle"));
        this.field_6011.method_12778(FACING_ID, nbt.method_10550("FacingId"));
        this.teleportable = nbt.method_10577("Teleportable");
        this.isPrimary = nbt.method_10577("IsPrimary");
        this.creationTick = nbt.method_10537("CreationTick");
        // Partner and destination are optional; destPos is rebuilt only when all three coordinates
        // were saved, matching the write side.
        if (nbt.method_25928("PartnerUUID")) this.partnerUUID = nbt.method_25926("PartnerUUID");
        if (nbt.method_10545("DestX") && nbt.method_10545("DestY") && nbt.method_10545("DestZ")) {
            this.destPos = new class_243(nbt.method_10574("DestX"), nbt.method_10574("DestY"), nbt.method_10574("DestZ"));
        }
    }

    @Override
    protected void method_5652(class_2487 nbt) {
        nbt.method_10548("RiftWidth", this.field_6011.method_12789(RIFT_WIDTH));
        nbt.method_10548("RiftHeight", this.field_6011.method_12789(RIFT_HEIGHT));
        nbt.method_10556("IsWallRift", this.field_6011.method_12789(IS_WALL_RIFT));
        nbt.method_10556("IsVisualizer", this.field_6011.method_12789(IS_VISUALIZER));
        nbt.method_10556("IsPerfectCircle", this.field_6011.method_12789(IS_PERFECT_CIRCLE));
        nbt.method_10569("FacingId", this.field_6011.method_12789(FACING_ID));
        nbt.method_10556("Teleportable", this.teleportable);
        nbt.method_10556("IsPrimary", this.isPrimary);
        nbt.method_10544("CreationTick", this.creationTick);
        // The partner UUID and destination are written only when set, so a rift without them
        // reloads with both still null.
        if (this.partnerUUID != null) nbt.method_25927("PartnerUUID", this.partnerUUID);
        if (this.destPos != null) {
            nbt.method_10549("DestX", this.destPos.field_1352);
            nbt.method_10549("DestY", this.destPos.field_1351);
            nbt.method_10549("DestZ", this.destPos.field_1350);
        }
    }

    @Override public boolean method_5810() { return false; }
    @Override public boolean method_30948() { return false; }

    @Override
    public void method_5773() {
        super.method_5773();
        // Velocity is zeroed every tick so the rift never drifts from where it was placed.
        this.method_18799(class_243.field_1353);

        if (!this.method_37908().method_8608() && this.isVisualizer()) {
            int animDuration = this.getAnimDurationTicks();
            if (animDuration > 0) {
                // Failsafe: remove visualizers that outlive their animation
                long ticksSinceCreation = RiftManager.getCurrentTick() - this.getCreationTick();
                if (ticksSinceCreation > animDuration + 40) {
                    this.method_31472();
                    return;
                }
            }
        }

        // Server-side teleportation: trigger zone, dest dimension, entity check
        if (!this.method_37908().method_8608()) {
            // Both are required, so a rift that is only a visualizer, or one not yet linked, never
            // teleports anything.
            if (this.teleportable && this.partnerUUID != null) {
                tickTeleportation();
            }
        }
    }

    // ================================================================
    // Teleportation
    // ================================================================

    /**
     * Checks for entities in the trigger zone and teleports them to the destination dimension.
     *
     * <p>Trigger zone geometry differs by rift orientation:
     * <ul>
     *   <li><b>Floor rift:</b> a horizontal box centred on the rift, from
     *       {@link #FLOOR_TRIGGER_MIN_Y} below to {@link #FLOOR_TRIGGER_MAX_Y} above it</li>
     *   <li><b>Wall rift:</b> a thin vertical slab along the facing plane</li>
     * </ul>
     *
     * <p>Players are teleported directly; other entities change dimension through a
     * dimension transition.</p>
     */
    private void tickTeleportation() {
        class_3218 serverLevel = (class_3218) this.method_37908();
        class_238 triggerBox = computeTriggerBox();

        // The cheap box query and filter run first, so an empty zone skips dimension lookup and
        // chunk loading entirely.
        List<class_1297> entities = serverLevel.method_8390(class_1297.class, triggerBox, this::isTeleportCandidate);
        if (entities.isEmpty()) return;

        // Only the overworld and the Upside Down map to each other; a rift in any other dimension
        // gets null and stops here.
        class_5321<class_1937> destDimKey = resolveDest(serverLevel);
        if (destDimKey == null) return;
        class_3218 destWorld = serverLevel.method_8503().method_3847(destDimKey);
        if (destWorld == null) return;

        // A stored destPos takes precedence. Otherwise the partner must be found alive in the
        // destination world, and if it is not, the whole batch waits. Those entities remain in the
        // box and are picked up again on the next tick.
        class_243 resolvedDestPos = this.destPos;
        if (resolvedDestPos == null) {
            class_1297 partner = destWorld.method_14190(this.partnerUUID);
            if (!(partner instanceof FallbackRiftPortalEntity destEntity) || !destEntity.method_5805()) {
                return;
            }
            resolvedDestPos = destEntity.method_19538();
        }
        // Loads the 3 by 3 block of chunks around the arrival point before any entity is moved
        // there.
        preloadDestinationChunks(destWorld, resolvedDestPos, DEST_PRELOAD_CHUNK_RADIUS);
        final class_243 targetPos = resolvedDestPos;
        final boolean floorRift = !this.isWallRift();

        for (class_1297 entity : entities) {
            teleportEntity(serverLevel, destWorld, entity, targetPos, floorRift);
        }
    }

    /**
     * Rejects dead entities, entities still on rift cooldown, other rifts, class_8113 instances,
     * players for whom method_7325 is true, and entities for which method_51848 is true.
     */
    private boolean isTeleportCandidate(class_1297 entity) {
        if (entity == null || !entity.method_5805()) return false;
        if (hasRiftCooldown(entity)) return false;
        if (entity.method_51848()) return false;
        if (entity instanceof FallbackRiftPortalEntity) return false;
        if (entity instanceof class_8113) return false;
        if (entity instanceof class_3222 player && player.method_7325()) return false;
        return true;
    }

    /**
     * Expiry is lazy: once the current tick reaches the stored end tick, the entry is deleted and
     * the entity counts as free.
     */
    private static boolean hasRiftCooldown(class_1297 entity) {
        Long cooldownEnd = RIFT_COOLDOWNS.get(entity.method_5667());
        if (cooldownEnd == null) return false;
        long now = RiftManager.getCurrentTick();
        if (now >= cooldownEnd) {
            RIFT_COOLDOWNS.remove(entity.method_5667());
            return false;
        }
        return true;
    }

    private static void setRiftCooldown(class_1297 entity) {
        long now = RiftManager.getCurrentTick();
        // Example: a teleport at tick 500 stores 560, so the entity is blocked at ticks 500
        // through 559.
        RIFT_COOLDOWNS.put(entity.method_5667(), now + RIFT_PORTAL_COOLDOWN_TICKS);
    }

    private static void preloadDestinationChunks(class_3218 destWorld, class_243 center, int chunkRadius) {
        class_2338 targetBlock = class_2338.method_49638(center);
        // Shifting right by 4 is a floor division by 16, which turns block coordinates into chunk
        // coordinates; negative values also floor, so block -1 lands in chunk -1.
        int centerChunkX = targetBlock.method_10263() >> 4;
        int centerChunkZ = targetBlock.method_10260() >> 4;
        for (int dx = -chunkRadius; dx <= chunkRadius; dx++) {
            for (int dz = -chunkRadius; dz <= chunkRadius; dz++) {
                destWorld.method_8497(centerChunkX + dx, centerChunkZ + dz);
            }
        }
    }

    private void teleportEntity(class_3218 fromWorld, class_3218 destWorld, class_1297 entity,
                               class_243 destPos, boolean floorRift) {
        float yaw = entity.method_36454();
        float pitch = entity.method_36455();
        class_243 adjustedPos = destPos;
        class_243 launchVelocity = null;

        // For floor rifts the entity exits beside and above the target and is thrown outward.
        // Example: with target (10, 64, 10) and exit direction (1, 0, 0), it lands at (12.8, 65.5,
        // 10) with velocity (0.4, 0.85, 0).
        if (floorRift) {
            class_243 exitDir = getHorizontalExitDirection(entity, destPos);
            adjustedPos = new class_243(
                    destPos.field_1352 + exitDir.field_1352 * FLOOR_EXIT_HORIZONTAL,
                    destPos.field_1351 + FLOOR_EXIT_HEIGHT,
                    destPos.field_1350 + exitDir.field_1350 * FLOOR_EXIT_HORIZONTAL);
            launchVelocity = new class_243(
                    exitDir.field_1352 * LAUNCH_HORIZONTAL_SPEED,
                    LAUNCH_UPWARD_SPEED,
                    exitDir.field_1350 * LAUNCH_HORIZONTAL_SPEED);
        } else {
            // Wall rifts use this source rift's own facing, not the partner's. With no facing, the
            // entity lands exactly on the target with no launch velocity.
            class_2350 sourceFacing = this.method_58149();
            if (sourceFacing != null) {
                adjustedPos = new class_243(
                        destPos.field_1352 + sourceFacing.method_10148() * WALL_EXIT_DISTANCE,
                        destPos.field_1351,
                        destPos.field_1350 + sourceFacing.method_10165() * WALL_EXIT_DISTANCE);
                launchVelocity = new class_243(
                        sourceFacing.method_10148() * LAUNCH_HORIZONTAL_SPEED,
                        0.0,
                        sourceFacing.method_10165() * LAUNCH_HORIZONTAL_SPEED);
            }
        }

        final double finalX = adjustedPos.field_1352;
        final double finalY = adjustedPos.field_1351;
        final double finalZ = adjustedPos.field_1350;
        final class_243 finalLaunchVelocity = launchVelocity;

        // Players are moved with their current yaw and pitch and an empty relative-movement set.
        // The launch velocity is applied after the move, and field_6037 is set alongside it.
        if (entity instanceof class_3222 player) {
            player.method_48105(destWorld, finalX, finalY, finalZ,
                    Set.of(), yaw, pitch);
            if (finalLaunchVelocity != null) {
                player.method_18799(finalLaunchVelocity);
                player.field_6037 = true;
            }
        } else {
            // Other entities change dimension through a transition that carries the final
            // position, the launch velocity (zero when there is none) and their rotation.
            class_243 launchVel = (finalLaunchVelocity != null) ? finalLaunchVelocity : class_243.field_1353;
            class_5454 transition =
                    new class_5454(
                            destWorld,
                            new class_243(finalX, finalY, finalZ),
                            launchVel,
                            yaw,
                            pitch,
                            class_5454.field_52245);
            entity.method_5731(transition);
        }

        // The cooldown is recorded on both paths; because the map is static, the partner rift
        // ignores this entity for the next 60 ticks.
        setRiftCooldown(entity);
        StrangerThingsMod.LOGGER.debug("[FallbackRift] Teleported {} through fallback rift",
                entity.method_5477().getString());
    }

    private class_5321<class_1937> resolveDest(class_3218 sl) {
        if (sl.method_27983() == class_1937.field_25179) return UpsideDownDimension.UPSIDE_DOWN_LEVEL_KEY;
        if (sl.method_27983() == UpsideDownDimension.UPSIDE_DOWN_LEVEL_KEY) return class_1937.field_25179;
        return null;
    }

    /**
     * Floor rifts use width along X and height as the Z depth, spanning from 0.25 below to 1.85
     * above the rift. Example: a 3 by 3 rift at (0, 64, 0) gives X from -1.5 to 1.5, Y from 63.75
     * to 65.85 and Z from -1.5 to 1.5.
     */
    private class_238 computeTriggerBox() {
        class_243 pos = this.method_19538();
        float w = getRiftWidth(), h = getRiftHeight();
        if (!this.isWallRift()) {
            return new class_238(
                pos.field_1352 - w / 2.0, pos.field_1351 - FLOOR_TRIGGER_MIN_Y, pos.field_1350 - h / 2.0,
                pos.field_1352 + w / 2.0, pos.field_1351 + FLOOR_TRIGGER_MAX_Y, pos.field_1350 + h / 2.0);
        } else {
            // Without a facing, the box falls back to one built from the position with extents w,
            // h and 0.5. Otherwise the absolute axis components of perp scale the half-width,
            // those of facing scale the 0.4 thickness, and the vertical span is h/2 plus 0.1 each
            // way.
            class_2350 facing = this.method_58149();
            if (facing == null) return class_238.method_30048(pos, w, h, 0.5);
            class_2350 perp = facing.method_10170();
            double halfW = w / 2.0;
            double zThick = 0.4;
            return new class_238(
                pos.field_1352 - Math.abs(perp.method_10148()) * halfW - Math.abs(facing.method_10148()) * zThick,
                pos.field_1351 - h / 2.0 - 0.1,
                pos.field_1350 - Math.abs(perp.method_10165()) * halfW - Math.abs(facing.method_10165()) * zThick,
                pos.field_1352 + Math.abs(perp.method_10148()) * halfW + Math.abs(facing.method_10148()) * zThick,
                pos.field_1351 + h / 2.0 + 0.1,
                pos.field_1350 + Math.abs(perp.method_10165()) * halfW + Math.abs(facing.method_10165()) * zThick);
        }
    }

    /**
     * The exit direction comes from the first usable source. Horizontal velocity is used when its
     * squared length exceeds 1e-4 (speed above 0.01), then the horizontal offset from portalPos,
     * then yaw. Callers pass the destination position as portalPos while the entity is still in
     * the source world. With yaw, 0 gives (0, 0, 1) and 90 gives (-1, 0, 0).
     */
    private static class_243 getHorizontalExitDirection(class_1297 entity, class_243 portalPos) {
        class_243 velocity = entity.method_18798();
        class_243 horizontalVelocity = new class_243(velocity.field_1352, 0.0, velocity.field_1350);
        if (horizontalVelocity.method_1027() > 1.0E-4) {
            return horizontalVelocity.method_1029();
        }

        class_243 fromPortalToEntity = entity.method_19538().method_1020(portalPos);
        class_243 horizontalFromPortal = new class_243(fromPortalToEntity.field_1352, 0.0, fromPortalToEntity.field_1350);
        if (horizontalFromPortal.method_1027() > 1.0E-4) {
            return horizontalFromPortal.method_1029();
        }

        double yawRad = Math.toRadians(entity.method_36454());
        return new class_243(-Math.sin(yawRad), 0.0, Math.cos(yawRad));
    }

    // ================================================================
    // Accessors
    // ================================================================

    public float getRiftWidth()           { return this.field_6011.method_12789(RIFT_WIDTH); }
    public float getRiftHeight()          { return this.field_6011.method_12789(RIFT_HEIGHT); }
    public boolean isWallRift()           { return this.field_6011.method_12789(IS_WALL_RIFT); }
    public boolean isVisualizer()         { return this.field_6011.method_12789(IS_VISUALIZER); }
    public void setVisualizer(boolean v)  { this.field_6011.method_12778(IS_VISUALIZER, v); }
    public boolean isPerfectCircle()      { return this.field_6011.method_12789(IS_PERFECT_CIRCLE); }
    public void setPerfectCircle(boolean v) { this.field_6011.method_12778(IS_PERFECT_CIRCLE, v); }
    /**
     * Decodes FACING_ID as an ordinal of class_2350.values().
     */
    public class_2350 method_58149() {
        int id = this.field_6011.method_12789(FACING_ID);
        if (id < 0) return null;
        class_2350[] dirs = class_2350.values();
        return id < dirs.length ? dirs[id] : null;
    }

    public void setRiftSize(double w, double h) {
        this.field_6011.method_12778(RIFT_WIDTH, (float) w);
        this.field_6011.method_12778(RIFT_HEIGHT, (float) h);
    }

    /**
     * Has the same effect as setRiftSize.
     */
    public void setClientSize(double w, double h) {
        setRiftSize(w, h);
    }

    public void setAnimationData(int durationTicks, double targetW, double targetH) {
        this.field_6011.method_12778(ANIM_TARGET_W, (float) targetW);
        this.field_6011.method_12778(ANIM_TARGET_H, (float) targetH);
        // Duration is written last, since a change to it is what restamps animStartMs on clients.
        this.field_6011.method_12778(ANIM_DURATION_TICKS, durationTicks);
    }
    /**
     * Only the duration is reset; the target sizes keep their last values, and clients set
     * animStartMs back to -1.
     */
    public void clearAnimationData() {
        this.field_6011.method_12778(ANIM_DURATION_TICKS, 0);
    }
    public int getAnimDurationTicks()  { return this.field_6011.method_12789(ANIM_DURATION_TICKS); }
    public float getAnimTargetW()      { return this.field_6011.method_12789(ANIM_TARGET_W); }
    public float getAnimTargetH()      { return this.field_6011.method_12789(ANIM_TARGET_H); }
    public long getAnimStartMs()       { return animStartMs; }

    public void setWallRift(boolean wall, class_2350 facing) {
        this.field_6011.method_12778(IS_WALL_RIFT, wall);
        // A facing id is kept only for a wall rift with a non-null facing; floor rifts always
        // store -1.
        this.field_6011.method_12778(FACING_ID, (wall && facing != null) ? facing.method_10146() : -1);
    }

    public UUID getPartnerUUID()               { return partnerUUID; }
    public void setPartnerUUID(UUID uuid)      { this.partnerUUID = uuid; }
    public class_243 getDestPos()              { return destPos; }
    public void setDestPos(class_243 pos)      { this.destPos = pos; }
    public long getCreationTick()              { return creationTick; }
    public void setCreationTick(long tick)     { this.creationTick = tick; }
    public boolean isTeleportable()            { return teleportable; }
    public void setTeleportable(boolean t)     { this.teleportable = t; }
    public boolean isPrimaryRift()             { return isPrimary; }
    public void setPrimary(boolean primary)    {
        this.isPrimary = primary;
        // Both role tags are removed before one is added, so the entity carries exactly one of
        // them, matching isPrimary.
        this.method_5752().removeIf(tag -> tag.equals("strangerthings:rift_primary") || tag.equals("strangerthings:rift_secondary"));
        this.method_5780(primary ? "strangerthings:rift_primary" : "strangerthings:rift_secondary");
    }

    public class_2338 getRiftBlockPos() { return this.method_24515(); }

    @Override protected boolean method_5818(class_1297 passenger) { return false; }
}
