/*
 * Creates ambient particles around every non-spectator player in a server world, once per call to
 * tick. Each of the three effects runs on its own schedule, taken from world time modulo an
 * interval: dust every 2 ticks, low haze every 3 and clustered debris every 10. At time 30 all
 * three fire in the same tick, while at time 7 none do. All positions and motion come from the
 * world's shared random source.
 */
package org.lorderia.strangerthings.world.atmosphere;

import net.minecraft.class_2398;
import net.minecraft.class_2400;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5819;

/**
 * Thematic Upside Down atmosphere.
 * Spawns dust storms, debris clouds and ground haze around each non-spectator player.
 */
public final class AbyssAtmosphere {

    private static final int SURFACE_PARTICLE_INTERVAL = 2;
    private static final int SURFACE_PARTICLES_PER_PLAYER = 22;
    private static final int SURFACE_PARTICLE_RADIUS = 28;

    private static final int GROUND_HAZE_INTERVAL = 3;
    private static final int GROUND_HAZE_COUNT = 10;
    private static final int GROUND_HAZE_RADIUS = 18;

    private static final int DEBRIS_CLOUD_INTERVAL = 10;
    private static final int DEBRIS_CLOUD_COUNT = 5; // Number of groups per trigger

    private AbyssAtmosphere() {
    }

    public static void tick(class_3218 world) {
        for (class_3222 player : world.method_18456()) {
            // Spectators are skipped, so they produce no particles of their own.
            if (player.method_7325()) {
                continue;
            }
            spawnDustStorm(world, player);
            spawnGroundHaze(world, player);
            spawnDebrisClouds(world, player);
        }
    }

    private static void spawnDustStorm(class_3218 world, class_3222 player) {
        long time = world.method_8510();
        // Because the check uses world time, every player gets dust on the same ticks rather than
        // on staggered ones.
        if (time % SURFACE_PARTICLE_INTERVAL != 0) {
            return;
        }

        class_5819 random = world.method_8409();
        double px = player.method_23317();
        double py = player.method_23318();
        double pz = player.method_23321();

        // Each dust round places 22 particles per player in a box reaching 28 blocks out on X and
        // Z and from the player's feet up to 14 blocks above.
        for (int i = 0; i < SURFACE_PARTICLES_PER_PLAYER; i++) {
            double x = px + random.method_39332(-SURFACE_PARTICLE_RADIUS, SURFACE_PARTICLE_RADIUS);
            double y = py + random.method_39332(0, 14);
            double z = pz + random.method_39332(-SURFACE_PARTICLE_RADIUS, SURFACE_PARTICLE_RADIUS);

            class_2400 type = chooseDustParticle(random);

            // Wind drift with a slight bias along X
            double vx = random.method_43059() * 0.02 + 0.01;
            // The vertical value gets a small downward offset and a much smaller scale than the
            // horizontal ones, so dust mostly moves sideways.
            double vy = random.method_43059() * 0.003 - 0.001;
            double vz = random.method_43059() * 0.02;

            world.method_14199(type, x, y, z, 1, vx, vy, vz, 0.01);
        }
    }

    private static void spawnGroundHaze(class_3218 world, class_3222 player) {
        long time = world.method_8510();
        if (time % GROUND_HAZE_INTERVAL != 0) {
            return;
        }

        class_5819 random = world.method_8409();
        double px = player.method_23317();
        double py = player.method_23318();
        double pz = player.method_23321();

        for (int i = 0; i < GROUND_HAZE_COUNT; i++) {
            double x = px + random.method_39332(-GROUND_HAZE_RADIUS, GROUND_HAZE_RADIUS);
            // Haze starts in a band from one block below to one block above the player's feet, and
            // its vertical value is always positive, from 0.015 up to just under 0.023.
            double y = py - 1.0 + random.method_43057() * 2.0;
            double z = pz + random.method_39332(-GROUND_HAZE_RADIUS, GROUND_HAZE_RADIUS);

            double vx = random.method_43059() * 0.005;
            double vy = 0.015 + random.method_43057() * 0.008;
            double vz = random.method_43059() * 0.005;

            world.method_14199(class_2398.field_23956, x, y, z, 1, vx, vy, vz, 0.0);
        }
    }

    private static void spawnDebrisClouds(class_3218 world, class_3222 player) {
        long time = world.method_8510();
        if (time % DEBRIS_CLOUD_INTERVAL != 0) {
            return;
        }

        class_5819 random = world.method_8409();
        double px = player.method_23317();
        double py = player.method_23318();
        double pz = player.method_23321();

        // Each debris round builds 5 clusters of 4 to 8 particles, roughly 20 to 40 in total, each
        // centred 3 to 20 blocks above the player.
        for (int i = 0; i < DEBRIS_CLOUD_COUNT; i++) {
            // Spawn in a larger volume for the cloud center
            double x = px + random.method_39332(-28, 28);
            double y = py + random.method_39332(3, 20);
            double z = pz + random.method_39332(-28, 28);

            // Generate a "cloud" of particles
            int clusterSize = random.method_39332(4, 8);
            // The type is chosen once per cluster, not per particle, so every particle in a
            // cluster matches; about 40 percent of clusters use the first type.
            class_2400 type = random.method_43057() < 0.4f ? class_2398.field_22247 : class_2398.field_23956;

            for (int j = 0; j < clusterSize; j++) {
                double cx = x + random.method_43059() * 1.2;
                double cy = y + random.method_43059() * 0.5;
                double cz = z + random.method_43059() * 1.2;

                // Gently drifting debris
                world.method_14199(type, cx, cy, cz, 1, 0.01, 0.002, 0.01, 0.003);
            }
        }
    }

    private static class_2400 chooseDustParticle(class_5819 random) {
        float roll = random.method_43057();
        // One roll splits dust roughly 60/28/12 percent among three types; for example, a roll of
        // 0.7 is past 0.6 but under 0.88 and picks the second.
        if (roll < 0.6f) {
            return class_2398.field_22247;
        } else if (roll < 0.88f) {
            return class_2398.field_23956;
        }
        return class_2398.field_11219;
    }
}
