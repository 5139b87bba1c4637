package org.lorderia.strangerthings.world;

import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerWorldEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;

import org.lorderia.strangerthings.StrangerThingsMod;

/**
 * Manages Vecna's Lair persistence, checked when the overworld loads.
 * On first run, generates the lair. On subsequent runs, just ensures it exists.
 * Forcibly prevents ALL block breaking in the lair for everyone.
 */
public class VecnaLairState {

    /**
     * Kept in memory only and keyed weakly by server, so it starts empty on every start. That is
     * why ensureLairExists also checks the world for an existing lair.
     */
    private static final Map<MinecraftServer, Boolean> LAIR_GENERATED = new WeakHashMap<>();

    public static void register() {
        // Check on world load if lair needs to be generated
        ServerWorldEvents.LOAD.register((server, world) -> {
            // Only the overworld load triggers the lair check. Other dimensions loading do nothing
            // here.
            if (world.method_27983().equals(class_1937.field_25179)) {
                ensureLairExists(server, world);
            }
        });

        // Force-lock Vecna's Lair: prevent ANY block break in the lair region.
        // Runs BEFORE the break is processed.
        PlayerBlockBreakEvents.BEFORE.register((world, player, pos, state, blockEntity) -> {
            // Only enforce on the logical server
            if (world.method_8608()) return true;

            // Bounds check first
            if (!VecnaLairGenerator.isInLairBounds(pos)) {
                // Breaks outside the lair bounds are left to normal handling.
                return true;
            }

            // Deny the break for everyone, and tell the player why via actionbar
            player.method_7353(
                class_2561.method_30163("\u00a74\u00a7oVecna's power holds these walls together."),
                true
            );
            // Returning false cancels the break for every player, including creative and
            // operators, since nothing above checks who is breaking.
            return false;
        });

        StrangerThingsMod.LOGGER.info("Registered VecnaLairState world load handler");
    }

    /**
     * Ensures Vecna's Lair exists at the shared spawn position.
     * If already generated, just ensures chunks are force-loaded and lair is accessible.
     * If not, generates it for the first time.
     */
    public static void ensureLairExists(MinecraftServer server, class_3218 world) {
        // Skips the world check after the first success in this server session.
        if (LAIR_GENERATED.getOrDefault(server, false)) {
            StrangerThingsMod.LOGGER.debug("Vecna's Lair already generated for this session");
            return;
        }

        // Check if lair already exists at the shared spawn position
        class_2338 spawnPos = VecnaLairGenerator.getSharedSpawnPos();
        // The lair is judged present only by the block directly below the shared spawn position
        // matching class_2246.field_23869. Any other block there leads to a fresh generation.
        class_2680 existingBlock = world.method_8320(spawnPos.method_10074());

        boolean lairExists = !existingBlock.method_26215() && existingBlock.method_27852(class_2246.field_23869);

        if (lairExists) {
            StrangerThingsMod.LOGGER.info("Vecna's Lair already exists at {}, ensuring chunks are force-loaded", spawnPos);

            // Re-force-load the chunks to ensure they stay loaded
            ensureLairChunksForceLoaded(world);

            // Force-loading is redone only on this path. The first-generation path below does not
            // call ensureLairChunksForceLoaded here.
            LAIR_GENERATED.put(server, true);
            return;
        }

        // Not found - generate it for the first time
        StrangerThingsMod.LOGGER.info("Generating Vecna's Lair for the first time...");
        VecnaLairGenerator.generateSharedLair(world);
        LAIR_GENERATED.put(server, true);
        StrangerThingsMod.LOGGER.info("Vecna's Lair generation complete!");
    }

    /**
     * Re-force-loads all chunks in the lair area to survive server restarts.
     */
    private static void ensureLairChunksForceLoaded(class_3218 world) {
        // Both ranges are inclusive: 12 chunks on X times 22 on Z gives 264 force-loaded chunks.
        int startChunkX = 18750;
        int endChunkX = 18761;
        int startChunkZ = 0;
        int endChunkZ = 21;

        int count = 0;
        for (int cx = startChunkX; cx <= endChunkX; cx++) {
            for (int cz = startChunkZ; cz <= endChunkZ; cz++) {
                world.method_17988(cx, cz, true);
                count++;
            }
        }
        StrangerThingsMod.LOGGER.info("Re-force-loaded {} lair chunks on server start", count);
    }

    /**
     * Check if the lair has been generated for this server.
     */
    public static boolean isGenerated(MinecraftServer server) {
        return LAIR_GENERATED.getOrDefault(server, false);
    }
}
