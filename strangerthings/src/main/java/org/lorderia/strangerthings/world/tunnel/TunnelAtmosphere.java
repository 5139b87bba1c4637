/*
 * Spawns ambient particles around players who stand in tunnel zones. tick returns at once when the
 * world has no zones and otherwise acts every second tick of world time. On those ticks it hands
 * each qualifying player to spawnTunnelParticles, and on ticks also divisible by 5 to
 * spawnSporeClouds; zone membership comes from TunnelNetwork through isInTunnel. Particle spots
 * that land in a non-air block are dropped, and drips use findCeiling to hang under the nearest
 * block overhead. spawnSurfaceParticles is a separate public entry that puffs particles from one
 * open face of a given block.
 */
package org.lorderia.strangerthings.world.tunnel;

import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2398;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.class_5819;

import org.lorderia.strangerthings.init.ModBlocks;

public class TunnelAtmosphere {

    /**
     * Intervals are counted in world ticks; the radius is in blocks on X and Z.
     */
    private static final int TUNNEL_PARTICLE_INTERVAL = 2;
    private static final int TUNNEL_PARTICLES_PER_PLAYER = 24;
    private static final int TUNNEL_PARTICLE_RADIUS = 10;
    private static final int SPORE_CLOUD_INTERVAL = 5;
    private static final int SPORE_CLOUD_COUNT = 6;

    public static void tick(class_3218 world) {
        if (!TunnelNetwork.hasTunnelZones(world)) {
            return;
        }
        // Uses world time, so every player in the world shares the same cadence.
        if (world.method_8510() % TUNNEL_PARTICLE_INTERVAL != 0) {
            return;
        }

        class_5819 random = world.method_8409();

        for (class_3222 player : world.method_18456()) {
            // Players for whom method_7325 returns true get nothing.
            if (player.method_7325()) {
                continue;
            }

            class_2338 playerPos = player.method_24515();
            if (!isInTunnel(world, playerPos)) {
                continue;
            }

            spawnTunnelParticles(world, player, random);

            // This check sits inside the every-2-ticks gate, so clouds only appear when time is a
            // multiple of 10 (10, 20, ...), not every 5 ticks.
            if (world.method_8510() % SPORE_CLOUD_INTERVAL == 0) {
                spawnSporeClouds(world, player, random);
            }
        }
    }

    public static boolean isInTunnel(class_3218 world, class_2338 pos) {
        return TunnelNetwork.isInTunnelZone(world, pos);
    }

    private static boolean hasNearbyTunnelBlocks(class_3218 world, class_2338 center, int radius) {
        int radiusSq = radius * radius;
        for (int dx = -radius; dx <= radius; dx += 2) {
            for (int dy = -radius; dy <= radius; dy += 2) {
                for (int dz = -radius; dz <= radius; dz += 2) {
                    if (dx * dx + dy * dy + dz * dz > radiusSq) {
                        continue;
                    }
                    class_2338 checkPos = center.method_10069(dx, dy, dz);
                    class_2680 state = world.method_8320(checkPos);
                    if (state.method_27852(ModBlocks.UPSIDE_DOWN_DIRT)
                            || state.method_27852(ModBlocks.UPSIDE_DOWN_GRASS)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Makes 24 tries per call. A try that lands in a non-air block is skipped rather than retried,
     * so cramped tunnels show fewer particles.
     */
    private static void spawnTunnelParticles(class_3218 world, class_3222 player, class_5819 random) {
        double px = player.method_23317();
        double py = player.method_23318();
        double pz = player.method_23321();

        for (int i = 0; i < TUNNEL_PARTICLES_PER_PLAYER; i++) {
            double x = px + random.method_39332(-TUNNEL_PARTICLE_RADIUS, TUNNEL_PARTICLE_RADIUS);
            // The vertical offset leans upward, from 2 below to 4 above the player's feet.
            double y = py + random.method_39332(-2, 4);
            double z = pz + random.method_39332(-TUNNEL_PARTICLE_RADIUS, TUNNEL_PARTICLE_RADIUS);

            class_2338 particlePos = new class_2338(class_3532.method_15357(x), class_3532.method_15357(y), class_3532.method_15357(z));
            class_2680 state = world.method_8320(particlePos);
            if (!state.method_26215()) {
                continue;
            }

            // One roll picks the particle kind: 40% for the first, then 20% for each of the other
            // three.
            float roll = random.method_43057();
            if (roll < 0.4f) {
                world.method_14199(
                    class_2398.field_28803,
                    x, y, z,
                    1,
                    random.method_43059() * 0.006,
                    random.method_43059() * 0.004,
                    random.method_43059() * 0.006,
                    0.008
                );
            } else if (roll < 0.6f) {
                world.method_14199(
                    class_2398.field_22247,
                    x, y, z,
                    1,
                    random.method_43059() * 0.008,
                    -0.002,
                    random.method_43059() * 0.008,
                    0.004
                );
            } else if (roll < 0.8f) {
                world.method_14199(
                    class_2398.field_23956,
                    x, y, z,
                    1,
                    random.method_43059() * 0.01,
                    random.method_43059() * 0.005,
                    random.method_43059() * 0.01,
                    0.006
                );
            } else {
                world.method_14199(
                    class_2398.field_11219,
                    x, y, z,
                    1,
                    random.method_43059() * 0.003,
                    random.method_43059() * 0.002,
                    random.method_43059() * 0.003,
                    0.002
                );
            }
        }

        // A few drips hanging from the ceiling above the player
        for (int i = 0; i < 4; i++) {
            // The ceiling scan starts one block above the feet; if no block lies within 8, this
            // drip is skipped.
            double x = px + random.method_39332(-TUNNEL_PARTICLE_RADIUS, TUNNEL_PARTICLE_RADIUS);
            double z = pz + random.method_39332(-TUNNEL_PARTICLE_RADIUS, TUNNEL_PARTICLE_RADIUS);

            class_2338 ceiling = findCeiling(world, new class_2338(class_3532.method_15357(x), class_3532.method_15357(py) + 1, class_3532.method_15357(z)));
            if (ceiling != null) {
                // Places the drip 0.2 below the ceiling block's bottom face, just under the
                // overhang.
                double y = ceiling.method_10264() - 0.2;
                world.method_14199(
                    class_2398.field_28802,
                    x, y, z,
                    1,
                    0.15, 0.0, 0.15,
                    0.0
                );
            }
        }
    }

    private static void spawnSporeClouds(class_3218 world, class_3222 player, class_5819 random) {
        double px = player.method_23317();
        double py = player.method_23318();
        double pz = player.method_23321();

        // Six cloud centres. Each one that lands in air becomes a cluster of 3 to 5 particles,
        // jittered by a gaussian scaled 0.4 sideways and 0.2 vertically.
        for (int cloudIndex = 0; cloudIndex < SPORE_CLOUD_COUNT; cloudIndex++) {
            double cx = px + random.method_39332(-TUNNEL_PARTICLE_RADIUS, TUNNEL_PARTICLE_RADIUS);
            double cy = py + random.method_39332(-2, 3);
            double cz = pz + random.method_39332(-TUNNEL_PARTICLE_RADIUS, TUNNEL_PARTICLE_RADIUS);

            class_2338 cloudPos = new class_2338(class_3532.method_15357(cx), class_3532.method_15357(cy), class_3532.method_15357(cz));
            if (!world.method_8320(cloudPos).method_26215()) {
                continue;
            }

            int clusterSize = 3 + random.method_43048(3);
            for (int j = 0; j < clusterSize; j++) {
                double x = cx + random.method_43059() * 0.4;
                double y = cy + random.method_43059() * 0.2;
                double z = cz + random.method_43059() * 0.4;

                world.method_14199(
                    class_2398.field_28803,
                    x, y, z,
                    1,
                    0.015, 0.008, 0.015,
                    0.004
                );
            }
        }
    }

    // First non-air block within 8 blocks upward, or null.
    private static class_2338 findCeiling(class_3218 world, class_2338 start) {
        // The start block itself is checked first, so a start already inside a block is returned
        // as is; the scan covers start.y through start.y+7.
        for (int yOff = 0; yOff < 8; yOff++) {
            class_2338 check = start.method_10086(yOff);
            class_2680 state = world.method_8320(check);
            if (!state.method_26215()) {
                return check;
            }
        }
        return null;
    }

    /**
     * Emits particles on about 1 call in 20 (method_43048(20) == 0) and at most one face's worth
     * per call.
     */
    public static void spawnSurfaceParticles(class_3218 world, class_2338 tunnelBlockPos, class_5819 random) {
        if (random.method_43048(20) != 0) {
            return;
        }

        // Faces are tried in enum order and the loop stops at the first air neighbour, so earlier
        // directions win when several faces are open.
        for (class_2350 dir : class_2350.values()) {
            class_2338 adjacent = tunnelBlockPos.method_10093(dir);
            if (!world.method_8320(adjacent).method_26215()) {
                continue;
            }

            // An offset of 0.6 from the block centre puts the puff 0.1 outside that face, and the
            // velocity spread below points outward along the same direction.
            double x = tunnelBlockPos.method_10263() + 0.5 + dir.method_10148() * 0.6;
            double y = tunnelBlockPos.method_10264() + 0.5 + dir.method_10164() * 0.6;
            double z = tunnelBlockPos.method_10260() + 0.5 + dir.method_10165() * 0.6;

            world.method_14199(
                class_2398.field_28803,
                x, y, z,
                2,
                dir.method_10148() * 0.02 + random.method_43059() * 0.01,
                dir.method_10164() * 0.02 + random.method_43059() * 0.01,
                dir.method_10165() * 0.02 + random.method_43059() * 0.01,
                0.02
            );
            break;
        }
    }
}
