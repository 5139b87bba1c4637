/*
 * Per-world ticker with a single static entry point that runs four stages in a fixed order: a
 * periodic method_27910 call, random per-player spawns of a field_6112 entity, occasional small
 * DemoBat groups placed above the ground ahead of a player, and a particle layer chosen by whether
 * the player counts as underground. All state comes from the world passed in and the constants
 * here. Each stage reads the same long from method_8510 and gates on it with its own modulus, so
 * the class keeps nothing between calls. The strike and bat helpers share one shape: project a
 * point 32 to 64 blocks along lookDir with random jitter, give up unless method_8402 returns its
 * chunk, then take a Y from a heightmap query. Players for which method_7325 is true are skipped
 * in every per-player loop.
 */
package org.lorderia.strangerthings.world.atmosphere;

import java.util.List;

import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1538;
import net.minecraft.class_1657;
import net.minecraft.class_1944;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2398;
import net.minecraft.class_2400;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2806;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.class_5819;

import org.lorderia.strangerthings.entity.DemoBatEntity;
import org.lorderia.strangerthings.init.ModEntities;
import org.lorderia.strangerthings.util.TickDiagnostics;

/**
 * Central ticker that enforces signature Upside Down atmosphere beats (perpetual storms,
 * lightning dancing across the sky, and miniature bat flocks wheeling about).
 */
public final class UpsideDownAtmosphere {
    /**
     * Passed to method_27910 on each refresh. The refresh repeats every 40 ticks, so the value is
     * sent again 300 times within one 12000-tick span.
     */
    private static final int STORM_DURATION_TICKS = 12000;
    private static final int WEATHER_REFRESH_INTERVAL = 40;

    /**
     * With the 0.25f chance, an eligible player passes about one check in four, roughly every 160
     * ticks, before the position or entity steps can still drop the attempt.
     */
    private static final int LIGHTNING_CHECK_INTERVAL = 40;
    private static final float LIGHTNING_CHANCE_PER_CHECK = 0.25f;

    /**
     * Checks every 600 ticks with a 0.15 pass per player come to roughly one attempt per player
     * every 4000 ticks.
     */
    private static final int BAT_SWARM_INTERVAL = 600;
    private static final float BAT_SWARM_CHANCE = 0.15f;
    private static final int BAT_SWARM_MIN_SIZE = 1;
    private static final int BAT_SWARM_MAX_SIZE = 3;
    /**
     * chooseStrikePosition also uses these two distances, so changing them moves lightning as well
     * as bats.
     */
    private static final int BAT_SWARM_MIN_DISTANCE = 32;
    private static final int BAT_SWARM_MAX_DISTANCE = 64;
    private static final int BAT_SWARM_MAX_NEARBY = 8;

    // Particle system constants
    private static final int SURFACE_PARTICLE_INTERVAL = 2;
    /**
     * On every second tick each surface player gets 18 mixed particles plus 8 fixed ones, spread
     * up to 24 blocks horizontally.
     */
    private static final int SURFACE_PARTICLES_PER_PLAYER = 18;
    private static final int SURFACE_PARTICLE_RADIUS = 24;

    /**
     * Cave sampling is denser but tighter: 24 attempts within 16 blocks. Air-only placement can
     * drop some of them.
     */
    private static final int CAVE_PARTICLE_INTERVAL = 2;
    private static final int CAVE_PARTICLES_PER_PLAYER = 24;
    private static final int CAVE_PARTICLE_RADIUS = 16;

    /**
     * Every 8 ticks each player gets 6 clusters of 3 to 6 particles, 18 to 36 spawn calls in all.
     */
    private static final int DUST_CLOUD_INTERVAL = 8;
    private static final int DUST_CLOUD_COUNT = 6;

    /**
     * Private constructor, so the class is used only through its static methods.
     */
    private UpsideDownAtmosphere() {
    }

    /**
     * Tick the global atmosphere effects for the provided server world.
     */
    public static void tick(class_3218 world) {
        // The stages run in this order on every call, each wrapped by TickDiagnostics.measure
        // under its own label. Interval gating happens inside each stage, not here.
        TickDiagnostics.measure("UpsideDownAtmosphere.weather", () -> enforcePerpetualThunder(world));
        TickDiagnostics.measure("UpsideDownAtmosphere.lightning", () -> spawnAmbientLightning(world));
        TickDiagnostics.measure("UpsideDownAtmosphere.bats", () -> spawnBatSwarms(world));
        TickDiagnostics.measure("UpsideDownAtmosphere.particles", () -> spawnHeavyAtmosphere(world));
    }

    private static void enforcePerpetualThunder(class_3218 world) {
        // Only multiples of 40 get through: values 40, 80 and 120 pass, and 41 to 79 return at
        // once.
        if (world.method_8510() % WEATHER_REFRESH_INTERVAL != 0L) {
            return;
        }

        world.method_27910(0, STORM_DURATION_TICKS, true, true);
    }

    private static void spawnAmbientLightning(class_3218 world) {
        if (world.method_8510() % LIGHTNING_CHECK_INTERVAL != 0L) {
            return;
        }

        class_5819 random = world.method_8409();
        for (class_3222 player : world.method_18456()) {
            // Short-circuiting means a player skipped by method_7325 consumes no random draw. A
            // draw above 0.25 also skips the player.
            if (player.method_7325() || random.method_43057() > LIGHTNING_CHANCE_PER_CHECK) {
                continue;
            }

            // A null position means the chunk or height check rejected the target. That player
            // simply gets no strike on this check.
            class_2338 strikePos = chooseStrikePosition(world, player, random);
            if (strikePos == null) {
                continue;
            }

            // method_5883 can return null, and in that case nothing is spawned for this player.
            class_1538 lightning = class_1299.field_6112.method_5883(world);
            if (lightning == null) {
                continue;
            }

            // The block position is converted by class_243.method_24955 and applied before
            // method_8649 adds the entity to the world.
            lightning.method_29495(class_243.method_24955(strikePos));
            world.method_8649(lightning);
        }
    }

    private static class_2338 chooseStrikePosition(class_3218 world, class_3222 player, class_5819 random) {
        // lookDir is scaled by a random distance of 32 to 64, then jittered on X and Z only. The Y
        // of target is discarded because the heightmap supplies it.
        class_243 lookDir = player.method_5828(1.0f).method_1029();
        class_243 target = player.method_19538()
                .method_1019(lookDir.method_1021(random.method_39332(BAT_SWARM_MIN_DISTANCE, BAT_SWARM_MAX_DISTANCE)))
                .method_1031(random.method_43059() * 3.0, 0.0, random.method_43059() * 3.0);

        int blockX = class_3532.method_15357(target.field_1352);
        int blockZ = class_3532.method_15357(target.field_1350);

        // Shifting right by 4 turns block coordinates into chunk coordinates, for example 37 to 2
        // and -1 to -1, since the arithmetic shift rounds toward negative infinity. A null result
        // from method_8402 aborts.
        if (world.method_8402(blockX >> 4, blockZ >> 4, class_2806.field_12803, false) == null) {
            return null;
        }

        // The heightmap value becomes the strike Y directly. A value at or below method_31607()
        // counts as no usable column and returns null.
        int surfaceY = world.method_8624(class_2902.class_2903.field_13197, blockX, blockZ);
        if (surfaceY <= world.method_31607()) {
            return null;
        }

        return new class_2338(blockX, surfaceY, blockZ);
    }

    private static void spawnBatSwarms(class_3218 world) {
        // Runs only on multiples of 600, such as 0, 600 and 1200.
        if (world.method_8510() % BAT_SWARM_INTERVAL != 0L) {
            return;
        }

        class_5819 random = world.method_8409();
        for (class_3222 player : world.method_18456()) {
            if (player.method_7325() || random.method_43057() > BAT_SWARM_CHANCE) {
                continue;
            }

            // The crowd check comes before any position work, so a crowded area costs only the
            // entity query.
            if (tooManyNearbyBats(world, player)) {
                continue;
            }

            class_2338 anchor = chooseSkyAnchor(world, player, random);
            if (anchor == null) {
                continue;
            }

            // Each member draws its own offset of up to 6 blocks horizontally and 3 vertically
            // around the anchor, so two bats can land in the same block.
            int swarmSize = random.method_39332(BAT_SWARM_MIN_SIZE, BAT_SWARM_MAX_SIZE);
            for (int i = 0; i < swarmSize; i++) {
                class_2338 spawnPos = anchor.method_10069(
                        random.method_39332(-6, 6),
                        random.method_39332(-3, 3),
                        random.method_39332(-6, 6)
                );

                DemoBatEntity bat = ModEntities.DEMO_BAT.method_5883(world);
                if (bat != null) {
                    // Adding 0.5 centres the bat in its block. The fourth argument is a random
                    // fraction of 360 and the fifth is 0.
                    bat.method_5808(
                            spawnPos.method_10263() + 0.5,
                            spawnPos.method_10264() + 0.5,
                            spawnPos.method_10260() + 0.5,
                            random.method_43057() * 360.0f,
                            0.0f
                    );
                    bat.method_6449(false);
                    world.method_8649(bat);
                }
            }
        }
    }

    private static boolean tooManyNearbyBats(class_3218 world, class_1657 player) {
        // The search box is method_5829 of the player passed through method_1009(80, 80, 80). Only
        // bats passing method_5805 are counted, and 8 or more block a new swarm.
        class_238 area = player.method_5829().method_1009(80, 80, 80);
        List<DemoBatEntity> bats = world.method_18023(
                ModEntities.DEMO_BAT,
                area,
                class_1309::method_5805
        );
        return bats.size() >= BAT_SWARM_MAX_NEARBY;
    }

    private static class_2338 chooseSkyAnchor(class_3218 world, class_3222 player, class_5819 random) {
        class_243 lookDir = player.method_5828(1.0f).method_1029();
        // Same projection as chooseStrikePosition, but the X and Z jitter factor is 2 instead of
        // 3.
        class_243 horizontalTarget = player.method_19538().method_1019(lookDir.method_1021(
                random.method_39332(BAT_SWARM_MIN_DISTANCE, BAT_SWARM_MAX_DISTANCE)))
                .method_1031(random.method_43059() * 2.0, 0.0, random.method_43059() * 2.0);

        int blockX = class_3532.method_15357(horizontalTarget.field_1352);
        int blockZ = class_3532.method_15357(horizontalTarget.field_1350);

        if (world.method_8402(blockX >> 4, blockZ >> 4, class_2806.field_12803, false) == null) {
            return null;
        }

        // Uses heightmap field_13202, unlike field_13197 for strikes. The result is the base that
        // the spawn height is added to.
        int topY = world.method_8624(class_2902.class_2903.field_13202, blockX, blockZ);
        if (topY <= world.method_31607()) {
            return null;
        }

        // maxY is bottom plus comp_652 minus 10: a bottom of -64 with 384 gives 310.
        int maxY = world.method_31607() + world.method_8597().comp_652() - 10;
        // Adds 24 to 40 above topY, then method_15340 bounds the result to bottom+10 through maxY.
        // For example, topY 300 plus 30 is 330, held at 310.
        int spawnY = class_3532.method_15340(topY + random.method_39332(24, 40), world.method_31607() + 10, maxY);

        return new class_2338(blockX, spawnY, blockZ);
    }

    /**
     * Spawns heavy atmospheric particles: dense surface ash, particles under cave ceilings, and dust clouds.
     */
    private static void spawnHeavyAtmosphere(class_3218 world) {
        // This stage has no interval gate of its own. Each branch below gates on time separately.
        class_5819 random = world.method_8409();
        long time = world.method_8510();

        for (class_3222 player : world.method_18456()) {
            if (player.method_7325()) {
                continue;
            }

            class_2338 playerPos = player.method_24515();
            int skyLight = world.method_8314(class_1944.field_9284, playerPos);
            // A player counts as underground when sky light is under 4, or when their Y is more
            // than 10 below method_8615(). With 63 there, Y 52 counts even in full sky light, but
            // Y 53 does not.
            boolean isUnderground = skyLight < 4 || playerPos.method_10264() < world.method_8615() - 10;

            if (isUnderground) {
                // CAVE ATMOSPHERE
                spawnCaveAtmosphere(world, player, random, time);
            } else {
                // SURFACE ATMOSPHERE
                spawnSurfaceAtmosphere(world, player, random, time);
            }

            // Dust clouds and ash (occasionally)
            if (time % DUST_CLOUD_INTERVAL == 0L) {
                // Every multiple of 8 is also a multiple of 2, so dust ticks always coincide with
                // the branch particle ticks.
                spawnDustClouds(world, player, random, isUnderground);
            }
        }
    }

    /**
     * Ember/ash mix for surface areas.
     */
    private static void spawnSurfaceAtmosphere(class_3218 world, class_3222 player, class_5819 random, long time) {
        if (time % SURFACE_PARTICLE_INTERVAL != 0L) {
            return;
        }

        double px = player.method_23317();
        double py = player.method_23318();
        double pz = player.method_23321();

        for (int i = 0; i < SURFACE_PARTICLES_PER_PLAYER; i++) {
            // Vertical offsets run from -6 to +10 around the player, so most particles sit above
            // them.
            double x = px + random.method_39332(-SURFACE_PARTICLE_RADIUS, SURFACE_PARTICLE_RADIUS);
            double y = py + random.method_39332(-6, 10);
            double z = pz + random.method_39332(-SURFACE_PARTICLE_RADIUS, SURFACE_PARTICLE_RADIUS);

            // Mix of ash, embers and spores
            class_2400 particleType = chooseRandomSurfaceParticle(random);

            // Varied velocities for realistic movement
            double vx = random.method_43059() * 0.01;
            // The random part is scaled to 0.005 and then shifted by -0.002, so a zero draw gives
            // a speed of -0.002.
            double vy = random.method_43059() * 0.005 - 0.002; // Slight downward drift with variation
            double vz = random.method_43059() * 0.01;

            world.method_14199(particleType, x, y, z, 1, vx, vy, vz, 0.02);
        }

        // Additional ash clouds swirling around
        for (int i = 0; i < 8; i++) {
            double x = px + random.method_39332(-SURFACE_PARTICLE_RADIUS, SURFACE_PARTICLE_RADIUS);
            // This pass always sits 8 to 16 above the player, with field_22247 and fixed arguments
            // of 0.1, -0.05 and 0.1.
            double y = py + random.method_39332(8, 16);
            double z = pz + random.method_39332(-SURFACE_PARTICLE_RADIUS, SURFACE_PARTICLE_RADIUS);

            world.method_14199(class_2398.field_22247, x, y, z, 1, 0.1, -0.05, 0.1, 0.0);
        }
    }

    /**
     * Particles under ceilings + drifting embers in caves.
     */
    private static void spawnCaveAtmosphere(class_3218 world, class_3222 player, class_5819 random, long time) {
        if (time % CAVE_PARTICLE_INTERVAL != 0L) {
            return;
        }

        double px = player.method_23317();
        double py = player.method_23318();
        double pz = player.method_23321();

        // Floating embers and drifting particles
        for (int i = 0; i < CAVE_PARTICLES_PER_PLAYER; i++) {
            double x = px + random.method_39332(-CAVE_PARTICLE_RADIUS, CAVE_PARTICLE_RADIUS);
            double y = py + random.method_39332(-4, 6);
            double z = pz + random.method_39332(-CAVE_PARTICLE_RADIUS, CAVE_PARTICLE_RADIUS);

            // Samples whose block fails method_26215 are dropped without a retry, so fewer than 24
            // may appear.
            class_2338 particlePos = new class_2338(class_3532.method_15357(x), class_3532.method_15357(y), class_3532.method_15357(z));
            class_2680 state = world.method_8320(particlePos);

            if (state.method_26215()) {
                class_2400 particleType = chooseRandomCaveParticle(random);

                double vx = random.method_43059() * 0.005;
                double vy = random.method_43059() * 0.003;
                double vz = random.method_43059() * 0.005;

                world.method_14199(particleType, x, y, z, 1, vx, vy, vz, 0.01);
            }
        }

        // Particles just below ceilings (scan upward for block above)
        for (int i = 0; i < 4; i++) {
            double x = px + random.method_39332(-CAVE_PARTICLE_RADIUS, CAVE_PARTICLE_RADIUS);
            double z = pz + random.method_39332(-CAVE_PARTICLE_RADIUS, CAVE_PARTICLE_RADIUS);

            // The scan starts 2 above the floored player Y and checks 10 blocks up: py 40.3 starts
            // at 42 and stops at 51.
            class_2338 checkPos = new class_2338(class_3532.method_15357(x), class_3532.method_15357(py) + 2, class_3532.method_15357(z));

            // Look for ceiling above
            for (int yOff = 0; yOff < 10; yOff++) {
                class_2338 ceiling = checkPos.method_10086(yOff);
                // The first block failing method_26215 is taken as the ceiling. break limits each
                // column to one spawn, and a column with no hit within 10 blocks spawns nothing.
                if (!world.method_8320(ceiling).method_26215()) {
                    double y = ceiling.method_10264() - 0.5;
                    world.method_14199(class_2398.field_28803, x, y, z, 2, 0.3, -0.1, 0.3, 0.0);
                    break;
                }
            }
        }
    }

    /**
     * Occasional dust clouds and ash swirls that drift through the area.
     */
    private static void spawnDustClouds(class_3218 world, class_3222 player, class_5819 random, boolean underground) {
        double px = player.method_23317();
        double py = player.method_23318();
        double pz = player.method_23321();

        // Radius follows the flag passed in from spawnHeavyAtmosphere: 16 underground, 24 on the
        // surface.
        int radius = underground ? CAVE_PARTICLE_RADIUS : SURFACE_PARTICLE_RADIUS;

        for (int i = 0; i < DUST_CLOUD_COUNT; i++) {
            double x = px + random.method_39332(-radius, radius);
            double y = py + random.method_39332(-3, 5);
            double z = pz + random.method_39332(-radius, radius);

            // Create small clusters of particles for dust cloud effect
            int clusterSize = random.method_39332(3, 6);
            // The type is drawn once per cluster, so every particle in a cluster shares it. About
            // 0.3 of draws pick field_23956.
            class_2400 type = random.method_43057() < 0.3f ? class_2398.field_23956 : class_2398.field_22247;

            for (int j = 0; j < clusterSize; j++) {
                // Members spread by random offsets scaled by 0.8 on X and Z and 0.4 on Y around
                // the cluster centre.
                double cx = x + random.method_43059() * 0.8;
                double cy = y + random.method_43059() * 0.4;
                double cz = z + random.method_43059() * 0.8;

                // Slow drift
                world.method_14199(type, cx, cy, cz, 1, 0.02, 0.01, 0.02, 0.005);
            }
        }
    }

    private static class_2400 chooseRandomSurfaceParticle(class_5819 random) {
        float chance = random.method_43057();
        // The thresholds split the draw into bands of 0.55, 0.25, 0.12 and 0.08, with the last
        // band taking everything from 0.92 up.
        if (chance < 0.55f) {
            return class_2398.field_22247; // Most common
        } else if (chance < 0.8f) {
            return class_2398.field_23956; // Lighter ash
        } else if (chance < 0.92f) {
            return class_2398.field_28803; // Occasional embers
        } else {
            return class_2398.field_11219; // Rare mycelium spores (atmospheric)
        }
    }

    private static class_2400 chooseRandomCaveParticle(class_5819 random) {
        float chance = random.method_43057();
        // Cave bands are 0.4, 0.25, 0.2 and 0.15, which gives field_28803 and field_11219 larger
        // shares than the surface bands.
        if (chance < 0.4f) {
            return class_2398.field_22247;
        } else if (chance < 0.65f) {
            return class_2398.field_23956;
        } else if (chance < 0.85f) {
            return class_2398.field_28803;
        } else {
            return class_2398.field_11219;
        }
    }
}
