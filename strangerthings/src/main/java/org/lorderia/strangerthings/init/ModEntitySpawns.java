/*
 * Ties three mob types to placement predicates and adds them as weighted spawn entries, first in
 * the Upside Down biome and then in every overworld biome, all inside register(). Both predicates
 * share one gate. A spawn reason other than the two checked constants passes at once. Those two
 * reasons must find the server awakened, the world in the Upside Down level, and a random roll
 * within a configured chance. The bat predicate then also needs an empty spot near the surface
 * with open space around it, before its final check from class_1588.
 */
package org.lorderia.strangerthings.init;

import net.fabricmc.fabric.api.biome.v1.BiomeModifications;
import net.fabricmc.fabric.api.biome.v1.BiomeSelectors;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1311;
import net.minecraft.class_1317;
import net.minecraft.class_1588;
import net.minecraft.class_2338;
import net.minecraft.class_2902;
import net.minecraft.class_3730;
import net.minecraft.class_5425;
import net.minecraft.class_5819;
import net.minecraft.class_9169;
import net.minecraft.server.MinecraftServer;

import org.lorderia.strangerthings.StrangerThingsMod;
import org.lorderia.strangerthings.config.StrangerThingsConfig;
import org.lorderia.strangerthings.world.AwakeningManager;
import org.lorderia.strangerthings.world.biome.ModBiomes;
import org.lorderia.strangerthings.world.dimension.UpsideDownDimension;

public class ModEntitySpawns {
    /**
     * How many blocks a bat spawn may sit below the heightmap top of its column; at exactly this
     * depth it still passes.
     */
    private static final int DEMOBAT_MAX_SURFACE_DEPTH = 4;
    /**
     * Half-width of the box sampled around a bat spawn, and also its height above it; 1 gives a
     * 3×2×3 box of 18 positions.
     */
    private static final int DEMOBAT_OPEN_AIR_RADIUS = 1;

    public static void register() {
        // Register spawn placements with custom predicates
        class_1317.method_20637(
                ModEntities.DEMOGORGON,
                class_9169.field_48745,
                class_2902.class_2903.field_13203,
                ModEntitySpawns::canSpawnInUpsideDown);

        // Demodogs share the Demogorgon's predicate and both placement arguments; only the bat
        // gets class_9169.field_48742 and its own predicate.
        class_1317.method_20637(
                ModEntities.DEMODOG,
                class_9169.field_48745,
                class_2902.class_2903.field_13203,
                ModEntitySpawns::canSpawnInUpsideDown);

        class_1317.method_20637(
                ModEntities.DEMO_BAT,
                class_9169.field_48742,
                class_2902.class_2903.field_13203,
                ModEntitySpawns::canSpawnDemoBatInUpsideDown);

        // Also add to the upside_down biome
        BiomeModifications.addSpawn(
                BiomeSelectors.includeByKey(ModBiomes.UPSIDE_DOWN_BIOME),
                class_1311.field_6302,
                ModEntities.DEMOGORGON,
                8, 1, 1  // 1 per group
        );

    // Fabric's addSpawn takes a weight, then the smallest and largest group size: demodogs weigh
    // 40 against the Demogorgon's 8 and come in packs of 2 to 4.
    BiomeModifications.addSpawn(
        BiomeSelectors.includeByKey(ModBiomes.UPSIDE_DOWN_BIOME),
        class_1311.field_6302,
        ModEntities.DEMODOG,
        40, 2, 4
    );

        // A weight of 50 gives bats the largest weight of the three, in groups of 3 to 6.
        BiomeModifications.addSpawn(
        BiomeSelectors.includeByKey(ModBiomes.UPSIDE_DOWN_BIOME),
        class_1311.field_6302,
        ModEntities.DEMO_BAT,
        50, 3, 6
    );

        // Spawn in regular overworld biomes too
        BiomeModifications.addSpawn(
                BiomeSelectors.foundInOverworld(),
                class_1311.field_6302,
                ModEntities.DEMOGORGON,
                8, 1, 1  // 1 per group
        );

    // Same weights and group sizes as the Upside Down entries, now applied to every overworld
    // biome.
    BiomeModifications.addSpawn(
        BiomeSelectors.foundInOverworld(),
        class_1311.field_6302,
        ModEntities.DEMODOG,
        40, 2, 4
    );

        BiomeModifications.addSpawn(
        BiomeSelectors.foundInOverworld(),
        class_1311.field_6302,
        ModEntities.DEMO_BAT,
        50, 3, 6
    );

        StrangerThingsMod.LOGGER.info("Registered entity spawns for {}", "strangerthings");
    }

    private static boolean canSpawnInUpsideDown(
            class_1299<? extends class_1308> type,
            class_5425 world,
            class_3730 spawnReason,
            class_2338 pos,
            class_5819 random) {

        // Always allow spawning from eggs, spawners, and commands
        if (spawnReason != class_3730.field_16459 &&
            spawnReason != class_3730.field_16472) {
            return true;
        }

        // AwakeningManager.getInstance takes the server, which is reached through the world's
        // underlying level.
        MinecraftServer server = world.method_8410().method_8503();
        // For natural spawns, check config, awakening, and dimension
        if (!AwakeningManager.getInstance(server).isAwakened()) {
            return false;
        }

        // Check if in upside down dimension
        if (!world.method_8410().method_27983().equals(
                UpsideDownDimension.UPSIDE_DOWN_LEVEL_KEY)) {
            return false;
        }

        // Check config chance
        float chance = (float) StrangerThingsConfig.getDemodogSpawnChance();
        // Any type other than DEMOGORGON, the demodog included, keeps the demodog chance.
        if (type == ModEntities.DEMOGORGON) {
            chance = (float) StrangerThingsConfig.getDemogorgonSpawnChance();
        }

        // A roll above the chance rejects the spawn: with a chance of 0.25, a roll of 0.6 fails
        // and a roll of 0.2 goes on to the final check.
        if (random.method_43057() > chance) {
            return false;
        }

        // Check light level (dark spawn rule)
        return class_1588.method_20680(type, world, spawnReason, pos, random);
    }

    private static boolean canSpawnDemoBatInUpsideDown(
            class_1299<? extends class_1308> type,
            class_5425 world,
            class_3730 spawnReason,
            class_2338 pos,
            class_5819 random) {

        // Allow eggs/spawners/commands anywhere.
        if (spawnReason != class_3730.field_16459 &&
            spawnReason != class_3730.field_16472) {
            return true;
        }

        MinecraftServer server = world.method_8410().method_8503();
        if (!AwakeningManager.getInstance(server).isAwakened()) {
            return false;
        }

        if (!world.method_8410().method_27983().equals(
                UpsideDownDimension.UPSIDE_DOWN_LEVEL_KEY)) {
            return false;
        }

        // Same roll test, against the bat's own configured chance.
        if (random.method_43057() > (float) StrangerThingsConfig.getDemobatSpawnChance()) {
            return false;
        }

        // The spawn block itself must pass the block-state test that isOpenAirFlightSpawn then
        // repeats across the whole box.
        if (!world.method_8320(pos).method_26215()) {
            return false;
        }

        if (!isOpenAirFlightSpawn(world, pos)) {
            return false;
        }

        // Dark spawn check
        return class_1588.method_20679(world, pos, random);
    }

    /**
     * Returns true only if the position lies at most DEMOBAT_MAX_SURFACE_DEPTH below the column's
     * heightmap top and every block in the box around it passes the same state test as the spawn
     * block.
     */
    private static boolean isOpenAirFlightSpawn(class_5425 world, class_2338 pos) {
        int surfaceY = world.method_8624(class_2902.class_2903.field_13202, pos.method_10263(), pos.method_10260());
        // Example: a surface of 70 and y 65 give a depth of 5 and reject, while y 66 gives 4 and
        // passes; a position above the surface gives a negative depth and passes this step.
        if (surfaceY - pos.method_10264() > DEMOBAT_MAX_SURFACE_DEPTH) {
            return false;
        }

        for (int dx = -DEMOBAT_OPEN_AIR_RADIUS; dx <= DEMOBAT_OPEN_AIR_RADIUS; dx++) {
            // dy starts at 0, so the box reaches only upward, never below the spawn block; the
            // first failing sample ends the scan.
            for (int dy = 0; dy <= DEMOBAT_OPEN_AIR_RADIUS; dy++) {
                for (int dz = -DEMOBAT_OPEN_AIR_RADIUS; dz <= DEMOBAT_OPEN_AIR_RADIUS; dz++) {
                    class_2338 samplePos = pos.method_10069(dx, dy, dz);
                    if (!world.method_8320(samplePos).method_26215()) {
                        return false;
                    }
                }
            }
        }

        return true;
    }
}
