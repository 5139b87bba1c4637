/*
 * Keeps short-lived spherical zones per server world inside which item entities may spawn, and
 * answers whether a given item lies in one. Block breaks open a 1.75-block zone for 8 ticks and
 * deaths a 4.5-block zone for 40. canSpawnItem returns false when a world has no live zone, and it
 * drops expired zones while it checks.
 */
package org.lorderia.strangerthings.world;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.class_1542;
import net.minecraft.class_2338;
import net.minecraft.class_3218;

public final class UpsideDownDropAllowance {
    private static final int BLOCK_BREAK_ALLOWANCE_TICKS = 8;
    private static final int DEATH_ALLOWANCE_TICKS = 40;
    private static final double BLOCK_BREAK_RADIUS = 1.75;
    private static final double DEATH_RADIUS = 4.5;
    /**
     * Worlds are held weakly, so this map alone does not keep a world reachable.
     */
    private static final Map<class_3218, List<Allowance>> ALLOWANCES = new WeakHashMap<>();

    private UpsideDownDropAllowance() {
    }

    public static void allowBlockBreakDrops(class_3218 world, class_2338 pos) {
        add(world, pos, BLOCK_BREAK_RADIUS, BLOCK_BREAK_ALLOWANCE_TICKS);
    }

    public static void allowDeathDrops(class_3218 world, class_2338 pos) {
        add(world, pos, DEATH_RADIUS, DEATH_ALLOWANCE_TICKS);
    }

    public static boolean canSpawnItem(class_3218 world, class_1542 itemEntity) {
        List<Allowance> allowances = ALLOWANCES.get(world);
        if (allowances == null || allowances.isEmpty()) {
            return false;
        }

        long now = world.method_8510();
        double x = itemEntity.method_23317();
        double y = itemEntity.method_23318();
        double z = itemEntity.method_23321();
        boolean allowed = false;
        Iterator<Allowance> iterator = allowances.iterator();
        while (iterator.hasNext()) {
            Allowance allowance = iterator.next();
            // Expiry is inclusive. A break zone added at tick 1000 still matches at tick 1008 and
            // is removed at tick 1009.
            if (now > allowance.expiresAtTick()) {
                iterator.remove();
                continue;
            }

            // Distance is measured from the block centre against the stored squared radius. An
            // item 1.5 away gives 2.25, which is within a break zone's 3.0625.
            double centerX = allowance.center().method_10263() + 0.5D;
            double centerY = allowance.center().method_10264() + 0.5D;
            double centerZ = allowance.center().method_10260() + 0.5D;
            double dx = x - centerX;
            double dy = y - centerY;
            double dz = z - centerZ;
            double distanceSq = dx * dx + dy * dy + dz * dz;
            if (distanceSq <= allowance.radiusSq()) {
                // The loop does not stop on a match, so expired zones later in the list are still
                // pruned.
                allowed = true;
            }
        }

        if (allowances.isEmpty()) {
            ALLOWANCES.remove(world);
        }
        return allowed;
    }

    private static void add(class_3218 world, class_2338 pos, double radius, int durationTicks) {
        // Allowances count from the world's current time, so each one lasts a fixed number of
        // ticks from when it was added.
        long expiresAt = world.method_8510() + durationTicks;
        ALLOWANCES.computeIfAbsent(world, ignored -> new ArrayList<>())
                .add(new Allowance(pos.method_10062(), radius * radius, expiresAt));
    }

    private record Allowance(class_2338 center, double radiusSq, long expiresAtTick) {
    }
}
