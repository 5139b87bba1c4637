/*
 * Intercepts method_8649 on class_3218 before the entity is added and refuses some entities,
 * testing cases in a fixed order where the first match returns. In the Upside Down dimension, item
 * entities survive only with a class_1657 owner or UpsideDownDropAllowance's approval,
 * class_1299.field_6077 entities are swapped for a nearby MeatMonsterEntity, and entities tagged
 * UPSIDE_DOWN_BLOCKED_SPAWN_TAG are refused. In any world, entities in VoidManager's void area or
 * with method_23317 above 1900000 are refused unless exempt. Refusal calls method_31472 on the
 * entity and returns false.
 */
package org.lorderia.strangerthings.mixin;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_2902;
import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;
import org.lorderia.strangerthings.compat.FlashbackReplayCompat;
import org.lorderia.strangerthings.entity.DemogorgonEntity;
import org.lorderia.strangerthings.entity.MeatMonsterEntity;
import org.lorderia.strangerthings.init.ModEntities;
import org.lorderia.strangerthings.util.VoidManager;
import org.lorderia.strangerthings.world.UpsideDownDropAllowance;
import org.lorderia.strangerthings.world.dimension.UpsideDownDimension;

@Mixin(class_3218.class)
public class WorldSpawnMixin {
    private static final String UPSIDE_DOWN_BLOCKED_SPAWN_TAG = "strangerthings:ud_blocked_spawn";

    @Inject(method = "method_8649(Lnet/minecraft/class_1297;)Z", at = @At("HEAD"), cancellable = true)
    private void preventEntitySpawnsInLair(class_1297 entity, CallbackInfoReturnable<Boolean> cir) {
        if (entity == null) {
            return;
        }
        // During a replay every entity goes to the original method unchanged.
        if (FlashbackReplayCompat.isInReplay()) {
            return;
        }

        class_3218 world = (class_3218) (Object) this;

        if (world.method_27983().equals(UpsideDownDimension.UPSIDE_DOWN_LEVEL_KEY)
            && entity instanceof class_1542 itemEntity) {

            // A stack whose method_24921 is a class_1657 is kept without consulting
            // UpsideDownDropAllowance.
            if (itemEntity.method_24921() instanceof class_1657) {
                return;
            }
            if (UpsideDownDropAllowance.canSpawnItem(world, itemEntity)) {
                return;
            }
            entity.method_31472();
            cir.setReturnValue(false);
            return;
        }

        if (world.method_27983().equals(UpsideDownDimension.UPSIDE_DOWN_LEVEL_KEY)
            && entity.method_5864() == class_1299.field_6077) {
            if (entity.method_5752().contains("strangerthings:swap_bypass")) {
                return;
            }
            // The angle covers a full turn and the distance falls in [3, 6); with both randoms at
            // 0.5 the angle is π and dist 4.5, so an entity at 10.2 gives spawnX (int)5.7 = 5. The
            // casts truncate toward zero, so -3.7 becomes -3.
            double angle = world.field_9229.method_43058() * Math.PI * 2;
            double dist = 3 + world.field_9229.method_43058() * 3;
            int spawnX = (int) (entity.method_23317() + Math.cos(angle) * dist);
            int spawnZ = (int) (entity.method_23321() + Math.sin(angle) * dist);
            // spawnY comes from the heightmap at the truncated column, and the +0.5 below centres
            // the mob in that column.
            int spawnY = world.method_8624(class_2902.class_2903.field_13203, spawnX, spawnZ);

            MeatMonsterEntity meatMonster = new MeatMonsterEntity(
                ModEntities.MEAT_MONSTER,
                world
            );
            meatMonster.method_5808(
                spawnX + 0.5,
                spawnY,
                spawnZ + 0.5,
                world.field_9229.method_43057() * 360.0f,
                0.0f
            );
            // The nested method_8649 call runs this same hook for the meat monster, which the void
            // or distance checks can still refuse.
            world.method_8649(meatMonster);
            entity.method_31472();
            cir.setReturnValue(false);
            return;
        }

        if (world.method_27983().equals(UpsideDownDimension.UPSIDE_DOWN_LEVEL_KEY)
            && entity.method_5752().contains(UPSIDE_DOWN_BLOCKED_SPAWN_TAG)) {
            entity.method_31472();
            cir.setReturnValue(false);
            return;
        }

        // Entities of type field_6097 skip the void and distance checks entirely.
        if (entity.method_5864() == class_1299.field_6097) {
            return;
        }

        if (VoidManager.isInVoidArea(entity.method_23317(), entity.method_23318(), entity.method_23321())) {
            if (entity instanceof DemogorgonEntity) {
                return;
            }
            entity.method_31472();
            cir.setReturnValue(false);
        } else if (entity.method_23317() > 1900000) {
            class_1299<?> type = entity.method_5864();

            // Past the limit only these four types are kept; the comparison is strict, so exactly
            // 1900000 still passes.
            if (type == class_1299.field_6052 || type == class_1299.field_6089 ||
                    type == class_1299.field_6044 || type == class_1299.field_6112) {
                return;
            }

            entity.method_31472();
            cir.setReturnValue(false);
        }
    }
}
