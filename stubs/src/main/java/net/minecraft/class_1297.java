// Stand-in for Minecraft 1.21.1's entity.Entity (intermediary class_1297): keeps its world, id, UUID, position,
// rotation, velocity, tags, tracked data, passengers and removal state, and moves with plain block collision.
package net.minecraft;

import net.minecraft.server.MinecraftServer;
import qouteall.imm_ptl.core.collision.PortalCollisionHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Keeps entity state in plain fields and moves by whole-axis block tests, but parts of it act
 * otherwise than the game: collision stops short of blocks, riding has no loop check, sounds never
 * play, a cross-world teleport keeps the same object, and NBT holds only some of the game's
 * fields.
 */
public abstract class class_1297 implements class_1275, class_5568, class_9221 {
    private static final AtomicInteger CURRENT_ID = new AtomicInteger();
    private static final int MAX_COMMAND_TAGS = 1024;

    private final class_1299<?> type;
    private class_1937 world;
    private int id = CURRENT_ID.incrementAndGet();
    private UUID uuid;
    private double x;
    private double y;
    private double z;
    private float yaw;
    private float pitch;
    private class_243 velocity = class_243.field_1353;
    private boolean onGround;
    private class_1297.class_5529 removalReason;
    private final Set<String> commandTags = new LinkedHashSet<>();
    private final List<class_1297> passengers = new ArrayList<>();
    private class_1297 vehicle;
    private int fireTicks;
    private boolean invisible;
    private boolean silent;
    private boolean noGravity;
    private boolean sneaking;
    private boolean sprinting;
    private int portalCooldown;
    private class_2561 customName;

    public final class_5819 field_5974;
    protected final class_2945 field_6011;
    public boolean field_5960;
    public double field_6014;
    public double field_6036;
    public double field_5969;
    public double field_6038;
    public double field_5971;
    public double field_5989;
    public float field_5982;
    public float field_6004;
    public int field_6012;
    public float field_6017;
    public boolean field_6037;

    /**
     * The UUID takes two random longs as they come, unlike the game, which also sets the version-4
     * and variant bits.
     */
    public class_1297(class_1299<?> type, class_1937 world) {
        this.type = type;
        this.world = world;
        this.field_5974 = class_5819.method_43047();
        this.uuid = new UUID(field_5974.method_43055(), field_5974.method_43055());
        class_2945.class_9222 builder = new class_2945.class_9222(this);
        method_5693(builder);
        this.field_6011 = builder.method_56914();
    }

    // ---- identity ----

    @Override
    public int method_5628() {
        return id;
    }

    public void method_5838(int id) {
        this.id = id;
    }

    @Override
    public UUID method_5667() {
        return uuid;
    }

    public void method_5826(UUID uuid) {
        this.uuid = uuid;
    }

    public String method_5845() {
        return uuid.toString();
    }

    public class_1299<?> method_5864() {
        return type;
    }

    @Override
    public class_2561 method_5477() {
        return customName != null ? customName : class_2561.method_43471(type.method_5882());
    }

    /**
     * Any removal gives false here, even one whose reason saves, and a vehicle carrying a player
     * still saves; the game checks the reason's save flag and refuses to save a player's vehicle.
     */
    @Override
    public boolean method_31746() {
        return removalReason == null && vehicle == null;
    }

    // ---- world ----

    public class_1937 method_37908() {
        return world;
    }

    public void method_51502(class_1937 world) {
        this.world = world;
    }

    public MinecraftServer method_5682() {
        return world == null ? null : world.method_8503();
    }

    public class_8109 method_48923() {
        return world.method_48963();
    }

    public class_5819 method_59922() {
        return field_5974;
    }

    // ---- position and rotation ----

    public double method_23317() {
        return x;
    }

    public double method_23318() {
        return y;
    }

    public double method_23321() {
        return z;
    }

    public int method_31477() {
        return class_3532.method_15357(x);
    }

    public int method_31478() {
        return class_3532.method_15357(y);
    }

    public int method_31479() {
        return class_3532.method_15357(z);
    }

    public class_243 method_19538() {
        return new class_243(x, y, z);
    }

    @Override
    public class_2338 method_24515() {
        return class_2338.method_49637(x, y, z);
    }

    public class_1923 method_31476() {
        return new class_1923(method_24515());
    }

    public void method_23327(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void method_5814(double x, double y, double z) {
        method_23327(x, y, z);
    }

    public void method_33574(class_243 pos) {
        method_5814(pos.field_1352, pos.field_1351, pos.field_1350);
    }

    public void method_24203(double x, double y, double z) {
        method_5808(x, y, z, yaw, pitch);
    }

    public void method_29495(class_243 pos) {
        method_24203(pos.field_1352, pos.field_1351, pos.field_1350);
    }

    public void method_5808(double x, double y, double z, float yaw, float pitch) {
        method_5814(x, y, z);
        field_6014 = x;
        field_6036 = y;
        field_5969 = z;
        field_6038 = x;
        field_5971 = y;
        field_5989 = z;
        method_36456(yaw);
        method_36457(pitch);
        field_5982 = this.yaw;
        field_6004 = this.pitch;
    }

    public void method_5725(class_2338 pos, float yaw, float pitch) {
        method_5808(pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5, yaw, pitch);
    }

    public void method_5759(double x, double y, double z, float yaw, float pitch, int interpolationSteps) {
        method_5814(x, y, z);
        method_5710(yaw, pitch);
    }

    public float method_36454() {
        return yaw;
    }

    public float method_36455() {
        return pitch;
    }

    /**
     * Wraps yaw by remainder into (-360, 360); the game stores the yaw as given and discards
     * non-finite values.
     */
    public void method_36456(float yaw) {
        this.yaw = yaw % 360.0F;
    }

    public void method_36457(float pitch) {
        this.pitch = Math.max(-90.0F, Math.min(90.0F, pitch % 360.0F));
    }

    public void method_5710(float yaw, float pitch) {
        method_36456(yaw);
        method_36457(pitch);
    }

    public float method_5705(float tickDelta) {
        return tickDelta == 1.0F ? yaw : class_3532.method_16439(tickDelta, field_5982, yaw);
    }

    public float method_5695(float tickDelta) {
        return tickDelta == 1.0F ? pitch : class_3532.method_16439(tickDelta, field_6004, pitch);
    }

    public float method_43078() {
        return 0.0F;
    }

    public void method_5636(float bodyYaw) {
    }

    public void method_5847(float headYaw) {
    }

    public class_243 method_5720() {
        return rotationVector(pitch, yaw);
    }

    public class_243 method_5828(float tickDelta) {
        return rotationVector(method_5695(tickDelta), method_5705(tickDelta));
    }

    private static class_243 rotationVector(float pitch, float yaw) {
        float p = pitch * (float) (Math.PI / 180.0);
        float w = -yaw * (float) (Math.PI / 180.0);
        float cosW = class_3532.method_15362(w);
        float sinW = class_3532.method_15374(w);
        float cosP = class_3532.method_15362(p);
        float sinP = class_3532.method_15374(p);
        return new class_243(sinW * cosP, -sinP, cosW * cosP);
    }

    public class_2350 method_5735() {
        return class_2350.method_10142(-Math.sin(Math.toRadians(yaw)), 0, Math.cos(Math.toRadians(yaw)));
    }

    public class_2350 method_58149() {
        return method_5735();
    }

    public float method_5751() {
        return type.method_18388() * 0.85F;
    }

    public double method_23320() {
        return y + method_5751();
    }

    public class_243 method_33571() {
        return new class_243(x, method_23320(), z);
    }

    /**
     * Ignores tickDelta and gives the current eye position; the game interpolates from the
     * previous tick's position.
     */
    public class_243 method_5836(float tickDelta) {
        return method_33571();
    }

    public float method_17681() {
        return type.method_17685();
    }

    public float method_17682() {
        return type.method_18388();
    }

    @Override
    public class_238 method_5829() {
        return method_33332();
    }

    protected class_238 method_33332() {
        double halfWidth = method_17681() / 2.0;
        return new class_238(x - halfWidth, y, z - halfWidth, x + halfWidth, y + method_17682(), z + halfWidth);
    }

    public double method_5649(double x, double y, double z) {
        double dx = this.x - x;
        double dy = this.y - y;
        double dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double method_5707(class_243 pos) {
        return method_5649(pos.field_1352, pos.field_1351, pos.field_1350);
    }

    public double method_5858(class_1297 other) {
        return method_5707(other.method_19538());
    }

    public float method_5739(class_1297 other) {
        return (float) Math.sqrt(method_5858(other));
    }

    // ---- velocity and movement ----

    public class_243 method_18798() {
        return velocity;
    }

    public void method_18799(class_243 velocity) {
        this.velocity = velocity;
    }

    public void method_18800(double x, double y, double z) {
        method_18799(new class_243(x, y, z));
    }

    public boolean method_24828() {
        return onGround;
    }

    public void method_5875(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public boolean method_5740() {
        return noGravity;
    }

    /**
     * Moves by the given offset, stopped by blocks that have a collision shape: each axis is tried on its own,
     * as the game resolves collisions axis by axis (y first).
     */
    public void method_5784(class_1313 movementType, class_243 movement) {
        if (field_5960 || world == null) {
            method_5814(x + movement.field_1352, y + movement.field_1351, z + movement.field_1350);
            return;
        }
        double dy = movement.field_1351;
        double dx = movement.field_1352;
        double dz = movement.field_1350;
        // A blocked axis loses its whole offset here, so the entity stops short of the block,
        // where the game clips the offset to move it flush against the block's face.
        if (dy != 0 && collides(method_5829().method_997(new class_243(0, dy, 0)))) {
            onGround = dy < 0;
            dy = 0;
            velocity = new class_243(velocity.field_1352, 0, velocity.field_1350);
        } else if (dy != 0) {
            onGround = false;
        }
        y += dy;
        if (dx != 0 && collides(method_5829().method_997(new class_243(dx, 0, 0)))) {
            dx = 0;
        }
        x += dx;
        if (dz != 0 && collides(method_5829().method_997(new class_243(0, 0, dz)))) {
            dz = 0;
        }
        z += dz;
        if (!onGround && movement.field_1351 == 0) {
            onGround = collides(method_5829().method_997(new class_243(0, -0.01, 0)));
        }
        if (onGround) {
            field_6017 = 0;
        } else if (dy < 0) {
            field_6017 -= (float) dy;
        }
    }

    // With Immersive Portals installed, its mixin leaves out what is behind a portal the entity is going through.
    private boolean collides(class_238 box) {
        return !world.method_8587(this, box) && PortalCollisionHandler.collidesThisSide(this, box);
    }

    /** Gravity and drag for entities that do not steer themselves. */
    protected void tickPhysics() {
        if (!noGravity) {
            velocity = velocity.method_1031(0, -0.04, 0);
        }
        method_5784(class_1313.field_6308, velocity);
        velocity = velocity.method_1021(0.98);
        if (onGround) {
            velocity = new class_243(velocity.field_1352 * 0.6, velocity.field_1351, velocity.field_1350 * 0.6);
        }
    }

    public void method_5697(class_1297 entity) {
        if (method_5794(entity) || entity.field_5960 || field_5960) {
            return;
        }
        double dx = entity.x - x;
        double dz = entity.z - z;
        double max = Math.max(Math.abs(dx), Math.abs(dz));
        if (max >= 0.01) {
            max = Math.sqrt(max);
            dx /= max;
            dz /= max;
            double factor = Math.min(1.0, 1.0 / max) * 0.05;
            dx *= factor;
            dz *= factor;
            if (method_5810()) {
                method_18800(velocity.field_1352 - dx, velocity.field_1351, velocity.field_1350 - dz);
            }
            if (entity.method_5810()) {
                entity.method_18800(entity.velocity.field_1352 + dx, entity.velocity.field_1351, entity.velocity.field_1350 + dz);
            }
        }
    }

    public boolean method_5810() {
        return false;
    }

    /** Whether a player's look can land on it. */
    public boolean method_5863() {
        return false;
    }

    /** A player uses (right-clicks) this entity. */
    public class_1269 method_5688(class_1657 player, class_1268 hand) {
        return class_1269.field_5811;
    }

    public boolean method_30948() {
        return false;
    }

    /**
     * Only a direct rider-vehicle link counts; the game compares root vehicles, so two riders of
     * one vehicle, or an entity and itself, are connected there but not here.
     */
    public boolean method_5794(class_1297 entity) {
        return method_5854() == entity || entity.method_5854() == this;
    }

    public class_239 method_5745(double maxDistance, float tickDelta, boolean includeFluids) {
        class_243 start = method_5836(tickDelta);
        class_243 end = start.method_1019(method_5828(tickDelta).method_1021(maxDistance));
        return world.method_17742(new class_3959(start, end, class_3959.class_3960.field_17559,
            includeFluids ? class_3959.class_242.field_1347 : class_3959.class_242.field_1348, this));
    }

    // ---- ticking ----

    public void method_5773() {
        method_5670();
    }

    /** The game's baseTick: age, previous position and rotation, fire and portal cooldown. */
    public void method_5670() {
        field_6014 = x;
        field_6036 = y;
        field_5969 = z;
        field_5982 = yaw;
        field_6004 = pitch;
        field_6012++;
        if (portalCooldown > 0) {
            portalCooldown--;
        }
        if (fireTicks > 0) {
            if (method_5799()) {
                fireTicks = 0;
            } else {
                if (fireTicks % 20 == 0 && !world.method_8608()) {
                    method_5643(method_48923().method_48813(), 1.0F);
                }
                fireTicks--;
            }
        }
        if (y < world.method_31607() - 64) {
            method_5825();
        }
    }

    /** Falling out of the world. */
    protected void method_5825() {
        method_31472();
    }

    // ---- damage and fire ----

    public boolean method_5643(class_1282 source, float amount) {
        return false;
    }

    public boolean method_5747(float fallDistance, float damageMultiplier, class_1282 damageSource) {
        return false;
    }

    public void method_5768() {
        method_5650(class_1297.class_5529.field_26998);
    }

    public void method_5639(float seconds) {
        method_20803(Math.max(fireTicks, class_3532.method_15384(seconds * 20.0)));
    }

    public void method_20803(int fireTicks) {
        this.fireTicks = fireTicks;
    }

    public boolean method_5809() {
        return fireTicks > 0;
    }

    // ---- fluids ----

    public boolean method_5799() {
        // Reads only the fluid in the block at the entity's position; the game sets this flag each
        // tick from fluids anywhere in the bounding box.
        return world.method_8316(method_24515()).method_15767(class_3486.field_15517);
    }

    public boolean method_5777(class_6862<class_3611> fluidTag) {
        return world.method_8316(class_2338.method_49637(x, method_23320(), z)).method_15767(fluidTag);
    }

    // ---- flags ----

    public void method_5648(boolean invisible) {
        this.invisible = invisible;
    }

    public boolean method_5767() {
        return invisible;
    }

    public void method_5803(boolean silent) {
        this.silent = silent;
    }

    public boolean method_5715() {
        return sneaking;
    }

    public void method_5660(boolean sneaking) {
        this.sneaking = sneaking;
    }

    public boolean method_5624() {
        return sprinting;
    }

    public boolean method_7325() {
        return false;
    }

    public boolean method_51848() {
        return portalCooldown > 0;
    }

    public void method_51850(int cooldown) {
        this.portalCooldown = cooldown;
    }

    // ---- command tags ----

    public Set<String> method_5752() {
        return commandTags;
    }

    public boolean method_5780(String tag) {
        return commandTags.size() < MAX_COMMAND_TAGS && commandTags.add(tag);
    }

    public boolean method_5738(String tag) {
        return commandTags.remove(tag);
    }

    // ---- passengers ----

    public List<class_1297> method_5685() {
        return Collections.unmodifiableList(passengers);
    }

    public class_1297 method_31483() {
        return passengers.isEmpty() ? null : passengers.get(0);
    }

    public class_1309 method_5642() {
        return null;
    }

    public class_1297 method_5854() {
        return vehicle;
    }

    public boolean method_5765() {
        return vehicle != null;
    }

    protected boolean method_5818(class_1297 passenger) {
        return passengers.isEmpty();
    }

    public boolean method_5873(class_1297 entity, boolean force) {
        // Unlike the game, which walks the target's vehicle chain and refuses, nothing here stops
        // a ride loop: an entity may mount its own passenger.
        if (entity == vehicle || entity == this) {
            return false;
        }
        if (!force && !entity.method_5818(this)) {
            return false;
        }
        if (vehicle != null) {
            method_5848();
        }
        vehicle = entity;
        entity.passengers.add(this);
        return true;
    }

    public void method_5848() {
        if (vehicle != null) {
            vehicle.passengers.remove(this);
            vehicle = null;
        }
    }

    /** The game's tickRiding: a passenger ticks with no velocity of its own, then its vehicle places it. */
    public void method_5842() {
        method_18799(class_243.field_1353);
        method_5773();
        if (vehicle != null) {
            vehicle.method_5865(this);
        }
    }

    /** The passenger's seat: this entity's top (its passenger attachment), less the passenger's vehicle attachment. */
    public final void method_5865(class_1297 passenger) {
        double vehicleAttachment = passenger instanceof class_1657 ? 0.6 : 0.0;
        passenger.method_5814(x, y + method_17682() - vehicleAttachment, z);
    }

    // ---- sounds ----

    /** Sounds are only heard by players' clients: nothing to play here. */
    public void method_5783(class_3414 sound, float volume, float pitch) {
    }

    // ---- teleporting ----

    public boolean method_48105(class_3218 world, double x, double y, double z, Set<class_2709> flags, float yaw, float pitch) {
        if (world == this.world) {
            method_5808(x, y, z, yaw, pitch);
            return true;
        }
        class_1297 moved = method_5731(new class_5454(world, new class_243(x, y, z), class_243.field_1353, yaw, pitch, class_5454.field_52245));
        return moved != null;
    }

    /** Moves the entity to the target's world and position; across worlds it leaves the old world and joins the new. */
    public class_1297 method_5731(class_5454 target) {
        // Across worlds this moves the same object and returns it; the game makes a copy in the
        // new world, removes this one for changing dimension, and returns the copy.
        class_3218 targetWorld = target.comp_2820();
        if (targetWorld != world && world instanceof class_3218 oldWorld) {
            method_5848();
            oldWorld.removeEntity(this, class_1297.class_5529.field_27002);
            removalReason = null;
            this.world = targetWorld;
            method_5808(target.comp_2821().field_1352, target.comp_2821().field_1351, target.comp_2821().field_1350, target.comp_2823(), target.comp_2824());
            method_18799(target.comp_2822());
            targetWorld.method_8649(this);
        } else {
            method_5808(target.comp_2821().field_1352, target.comp_2821().field_1351, target.comp_2821().field_1350, target.comp_2823(), target.comp_2824());
            method_18799(target.comp_2822());
        }
        target.comp_2826().method_60884(this);
        return this;
    }

    // ---- removal ----

    public void method_5650(class_1297.class_5529 reason) {
        if (removalReason == null) {
            removalReason = reason;
            method_5848();
            for (class_1297 passenger : new ArrayList<>(passengers)) {
                passenger.method_5848();
            }
            if (world != null) {
                world.removeEntity(this, reason);
            }
            method_36209();
        }
    }

    public void method_31472() {
        method_5650(class_1297.class_5529.field_26999);
    }

    public boolean method_31481() {
        return removalReason != null;
    }

    public void method_36209() {
    }

    public boolean method_5805() {
        return !method_31481();
    }

    // ---- saving ----

    /** Writes the entity with its type's id, as its chunk saves it; false for one that is not saved. */
    public boolean method_5662(class_2487 nbt) {
        if (method_31481() || !type.method_5893()) {
            return false;
        }
        nbt.method_10582("id", class_1299.method_5890(type).toString());
        method_5647(nbt);
        return true;
    }

    public class_2487 method_5647(class_2487 nbt) {
        // Leaves out fields the game also writes, among them Fire, Air, Invulnerable, CustomName
        // and Passengers.
        nbt.method_10566("Pos", doubles(x, y, z));
        nbt.method_10566("Motion", doubles(velocity.field_1352, velocity.field_1351, velocity.field_1350));
        class_2499 rotation = new class_2499();
        rotation.add(class_2494.method_23244(yaw));
        rotation.add(class_2494.method_23244(pitch));
        nbt.method_10566("Rotation", rotation);
        nbt.method_10548("FallDistance", field_6017);
        nbt.method_10556("OnGround", onGround);
        nbt.method_10569("PortalCooldown", portalCooldown);
        nbt.method_25927("UUID", uuid);
        nbt.method_10556("NoGravity", noGravity);
        nbt.method_10556("Silent", silent);
        class_2499 tags = new class_2499();
        for (String tag : commandTags) {
            tags.add(class_2519.method_23256(tag));
        }
        nbt.method_10566("Tags", tags);
        method_5652(nbt);
        return nbt;
    }

    private static class_2499 doubles(double... values) {
        class_2499 list = new class_2499();
        for (double value : values) {
            list.add(class_2489.method_23241(value));
        }
        return list;
    }

    public void method_5651(class_2487 nbt) {
        class_2499 pos = nbt.method_10554("Pos", 6);
        class_2499 motion = nbt.method_10554("Motion", 6);
        class_2499 rotation = nbt.method_10554("Rotation", 5);
        method_5808(pos.method_10611(0), pos.method_10611(1), pos.method_10611(2), rotation.method_10604(0), rotation.method_10604(1));
        method_18800(motion.method_10611(0), motion.method_10611(1), motion.method_10611(2));
        field_6017 = nbt.method_10583("FallDistance");
        onGround = nbt.method_10577("OnGround");
        portalCooldown = nbt.method_10550("PortalCooldown");
        if (nbt.method_25928("UUID")) {
            uuid = nbt.method_25926("UUID");
        }
        noGravity = nbt.method_10577("NoGravity");
        silent = nbt.method_10577("Silent");
        commandTags.clear();
        class_2499 tags = nbt.method_10554("Tags", 8);
        for (int i = 0; i < tags.size(); i++) {
            commandTags.add(tags.method_10608(i));
        }
        method_5749(nbt);
    }

    // ---- tracked data and NBT ----

    protected abstract void method_5693(class_2945.class_9222 builder);

    protected abstract void method_5749(class_2487 nbt);

    protected abstract void method_5652(class_2487 nbt);

    public class_2945 method_5841() {
        return field_6011;
    }

    @Override
    public void method_5674(class_2940<?> data) {
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + method_5477().getString() + "'/" + id + ", x=" + String.format("%.2f", x)
            + ", y=" + String.format("%.2f", y) + ", z=" + String.format("%.2f", z) + "]";
    }

    public enum class_5529 {
        field_26998(true, false),
        field_26999(true, false),
        field_27000(false, true),
        field_27001(false, false),
        field_27002(false, false);

        private final boolean destroy;
        private final boolean save;

        class_5529(boolean destroy, boolean save) {
            this.destroy = destroy;
            this.save = save;
        }

    }
}
