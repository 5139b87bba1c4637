/*
 * Adds four behaviours to every class_1308: it cancels two methods while WillsPowerManager reports
 * the mob possessed, it lets a riding player become the controlling passenger, and it keeps
 * disallowed spawns out of the Upside Down. Spawn filtering has two steps that share one tag. The
 * spawn-initialization hook only tags a mob whose spawn reason is listed and whose id is not one
 * of four strangerthings types. The tick hook later removes tagged mobs in that level, first
 * spawning a MeatMonsterEntity near mobs of type field_6077. Both steps do nothing during a
 * Flashback replay.
 */
package org.lorderia.strangerthings.mixin;

import net.minecraft.class_1266;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1315;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3730;
import net.minecraft.class_5425;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;
import org.lorderia.strangerthings.ability.WillsPowerManager;
import org.lorderia.strangerthings.compat.FlashbackReplayCompat;
import org.lorderia.strangerthings.entity.MeatMonsterEntity;
import org.lorderia.strangerthings.init.ModEntities;
import org.lorderia.strangerthings.world.dimension.UpsideDownDimension;

@Mixin(class_1308.class)
public abstract class MobEntityMixin extends class_1309 {

    /**
     * Marker shared by the two spawn hooks. The initialization hook adds it and the tick hook
     * checks it, so removal happens on the mob's next tick rather than while it is being spawned.
     */
    private static final String UPSIDE_DOWN_BLOCKED_SPAWN_TAG = "strangerthings:ud_blocked_spawn";

    protected MobEntityMixin(class_1299<? extends class_1309> type, class_1937 world) {
        super(type, world);
    }

    /**
     * Prevent vanilla mobs from updating their goal controls while possessed.
     */
    @Inject(method = "method_20417()V", at = @At("HEAD"), cancellable = true)
    private void onUpdateGoalControls(CallbackInfo ci) {
        // This hook and onTickNewAi use the same lookup, keyed on method_5667(). A possessed mob
        // therefore skips both methods until the manager stops reporting it.
        if (WillsPowerManager.isEntityPossessed(this.method_5667())) {
            ci.cancel();
        }
    }

    @Inject(method = "method_5773()V", at = @At("HEAD"))
    private void onTickHead(CallbackInfo ci) {
        // These guards run in order and each one returns with no effect. The mob goes further only
        // when field_9236 is false, no Flashback replay is running, it is in the Upside Down level
        // and it carries the blocked-spawn tag.
        if (method_37908().field_9236) {
            return;
        }
        if (FlashbackReplayCompat.isInReplay()) {
            return;
        }

        if (!method_37908().method_27983().equals(UpsideDownDimension.UPSIDE_DOWN_LEVEL_KEY)) {
            return;
        }

        if (!method_5752().contains(UPSIDE_DOWN_BLOCKED_SPAWN_TAG)) {
            return;
        }

        // Blocked mobs of this type are replaced by a meat monster spawned nearby.
        if (method_5864() == class_1299.field_6077 && !method_5752().contains("strangerthings:swap_bypass") && method_37908() instanceof class_3218 serverWorld) {
            // The angle is uniform over a full turn and dist lies in [3, 6) blocks. For example, a
            // mob at x 100.4, z 50.2 with angle 0 and dist 4 gives spawnX (int)104.4 = 104 and
            // spawnZ 50.
            double angle = serverWorld.field_9229.method_43058() * Math.PI * 2;
            double dist = 3 + serverWorld.field_9229.method_43058() * 3;
            int spawnX = (int) (method_23317() + Math.cos(angle) * dist);
            int spawnZ = (int) (method_23321() + Math.sin(angle) * dist);
            // Y comes from method_8624 for the field_13203 heightmap at that column, so the
            // monster takes the column's height, not the removed mob's Y.
            int spawnY = serverWorld.method_8624(
                class_2902.class_2903.field_13203, spawnX, spawnZ);
            MeatMonsterEntity meatMonster = new MeatMonsterEntity(ModEntities.MEAT_MONSTER, method_37908());
            // Adding 0.5 centres the monster in its block column; the yaw is the world's random
            // value scaled by 360 and the pitch is 0.
            meatMonster.method_5808(spawnX + 0.5, spawnY, spawnZ + 0.5, serverWorld.field_9229.method_43057() * 360, 0);
            serverWorld.method_8649(meatMonster);
        }

        // This runs for every tagged mob that gets this far, including field_6077 mobs that
        // spawned a replacement or carried swap_bypass, which is why the replacement reads this
        // mob's position before this call.
        method_31472();
    }

    @Inject(method = "method_5642()Lnet/minecraft/class_1309;", at = @At("HEAD"), cancellable = true)
    private void strangerthings$getControllingPassenger(CallbackInfoReturnable<class_1309> cir) {
        // Any player passenger becomes the controlling passenger whatever the mob's own rules say;
        // with another passenger or none, the original method runs unchanged.
        class_1297 passenger = ((class_1308)(Object)this).method_31483();
        if (passenger instanceof class_1657 player) {
            cir.setReturnValue(player);
        }
    }

    /**
     * Prevent vanilla mobs from running their AI tick while possessed.
     */
    @Inject(method = "method_6023()V", at = @At("HEAD"), cancellable = true)
    private void onTickNewAi(CallbackInfo ci) {
        if (WillsPowerManager.isEntityPossessed(this.method_5667())) {
            ci.cancel();
        }
    }

    @Inject(
        method = "method_5943(Lnet/minecraft/class_5425;Lnet/minecraft/class_1266;Lnet/minecraft/class_3730;Lnet/minecraft/class_1315;)Lnet/minecraft/class_1315;",
        at = @At("TAIL")
    )
    private void strangerthings$markDisallowedUpsideDownSpawns(class_5425 world, class_1266 difficulty, class_3730 spawnReason, class_1315 entityData, CallbackInfoReturnable<class_1315> cir) {
        if (FlashbackReplayCompat.isInReplay()) {
            return;
        }
        if (!world.method_8410().method_27983().equals(UpsideDownDimension.UPSIDE_DOWN_LEVEL_KEY)) {
            return;
        }
        if (!strangerthings$shouldBlockInUpsideDown(spawnReason)) {
            return;
        }

        class_1299<?> type = this.method_5864();
        class_2960 id = class_1299.method_5890(type);
        // A type with no registered id is left untagged and so stays in the world.
        if (id == null) {
            return;
        }

        // Example with a listed spawn reason: strangerthings:demodog is allowed, while
        // minecraft:zombie, or any strangerthings id outside these four, is tagged. With an
        // unlisted reason nothing is tagged at all.
        boolean allowed = "strangerthings".equals(id.method_12836()) && (
            "demogorgon".equals(id.method_12832()) ||
                "demodog".equals(id.method_12832()) ||
                "demo_bat".equals(id.method_12832()) ||
                "meat_monster".equals(id.method_12832())
        );

        if (!allowed) {
            // Tagged mobs are removed on their next tick in onTickHead.
            this.method_5780(UPSIDE_DOWN_BLOCKED_SPAWN_TAG);
        }
    }

    /**
     * Returns true for exactly eight spawn reasons. Every other reason falls to default and gives
     * false, so spawns with those reasons are never filtered.
     */
    private static boolean strangerthings$shouldBlockInUpsideDown(class_3730 spawnReason) {
        return switch (spawnReason) {
            case field_16459, field_16472, field_16474, field_16527,
                 field_16467, field_16463, field_16460, field_16461 -> true;
            default -> false;
        };
    }
}
