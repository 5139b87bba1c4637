/*
 * Runs at the end of class_3218's constructor and, only for the world keyed UPSIDE_DOWN_LEVEL_KEY,
 * makes its generation follow the world under class_1937.field_25179. onInit filters the world,
 * finds that overworld and passes both generators to mirrorOverworldGenerator, which branches on
 * the overworld generator's type. A class_3754 generator has its settings and biome source copied
 * onto the Upside Down generator, a class_2897 generator is itself installed in the Upside Down
 * chunk manager and generation context, and other types are only logged. Both working paths also
 * hand over the overworld noise config when it can be read. onInit flags the generator only after
 * mirroring, so the flag reaches whichever object is then installed.
 */
package org.lorderia.strangerthings.mixin;

import java.lang.reflect.Field;

import net.minecraft.class_1937;
import net.minecraft.class_1966;
import net.minecraft.class_2794;
import net.minecraft.class_2897;
import net.minecraft.class_3215;
import net.minecraft.class_3218;
import net.minecraft.class_3754;
import net.minecraft.class_3898;
import net.minecraft.class_5284;
import net.minecraft.class_6880;
import net.minecraft.class_7138;
import net.minecraft.class_9312;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.lorderia.strangerthings.StrangerThingsMod;
import org.lorderia.strangerthings.world.dimension.UpsideDownDimension;
import org.lorderia.strangerthings.world.dimension.UpsideDownGenerator;

@Mixin(class_3218.class)
public class ServerWorldMixin {

    /**
     * After ServerWorld is constructed, mirror the overworld's chunk generator
     * settings and noise config into the Upside Down world, then flag its
     * generator as the Upside Down one.
     */
    @Inject(
            method = "<init>(Lnet/minecraft/server/MinecraftServer;Ljava/util/concurrent/Executor;Lnet/minecraft/class_32$class_5143;Lnet/minecraft/class_5268;Lnet/minecraft/class_5321;Lnet/minecraft/class_5363;Lnet/minecraft/class_3949;Z" +
                    "J" +
                    "Ljava/util/List;ZLnet/minecraft/class_8565;" +
                    ")V",
            at = @At("RETURN")
    )
    private void onInit(CallbackInfo ci) {
        // The double cast reaches the target instance, since the mixin class is not a class_3218
        // at compile time; at RETURN the constructor's own assignments have all run.
        class_3218 world = (class_3218) (Object) this;

        if (!world.method_27983().equals(UpsideDownDimension.UPSIDE_DOWN_LEVEL_KEY)) return;
        // The pattern both tests and binds chunkManager; a chunk source of any other type leaves
        // the world unchanged and unflagged.
        if (!(world.method_14178() instanceof class_3215 chunkManager)) return;

        class_2794 udGenerator = chunkManager.method_12129();
        // The lookup yields null when the overworld has not been constructed yet, and that is the
        // only case routed to the warning below.
        class_3218 overworld = world.method_8503().method_3847(class_1937.field_25179);

        if (overworld != null) {
            class_2794 owGenerator = overworld.method_14178().method_12129();
            mirrorOverworldGenerator(chunkManager, udGenerator, owGenerator, overworld);
        } else {
            // Mirroring is skipped, but the flag step below still runs on the generator the world
            // was built with.
            StrangerThingsMod.LOGGER.warn("[UpsideDown] Overworld not available yet during Upside Down init — mirroring skipped!");
        }

        // Find the final generator instance (may have changed if it was a FlatChunkGenerator)
        class_2794 finalGenerator = chunkManager.method_12129();
        // The generator is re-read rather than reusing udGenerator because the class_2897 path
        // replaces it; in that path the object tested here is the very instance the overworld
        // holds.
        if (finalGenerator instanceof UpsideDownGenerator dynamicGen) {
            dynamicGen.strangerthings$setUpsideDown(true);
        }
    }

    /**
     * Reads the overworld's noise settings and applies them to the Upside Down's
     * chunk manager and generator.
     */
    private void mirrorOverworldGenerator(class_3215 udChunkManager, class_2794 udGenerator,
                                           class_2794 owGenerator, class_3218 overworld) {
        // Get OW noise config
        class_7138 owNoiseConfig = null;
        // Each nested pattern must match for owNoiseConfig to be set; if any fails it stays null
        // and every later noise-config copy is skipped.
        if (overworld.method_14178() instanceof class_3215 owChunkManager) {
            if (owChunkManager instanceof ServerChunkManagerAccessor owAccessor) {
                class_3898 owLoadingManager = owAccessor.getChunkLoadingManager();
                if (owLoadingManager instanceof ServerChunkLoadingManagerAccessor owLoaderAccessor) {
                    owNoiseConfig = owLoaderAccessor.strangerthings$getNoiseConfig();
                }
            }
        }

        if (owGenerator instanceof class_3754 owNoise) {
            // When the overworld generator is class_3754 but the Upside Down one is not, this
            // branch copies nothing and logs nothing.
            if (udGenerator instanceof class_3754) {
                // Settings and biome source are read through accessor interfaces that other mixins
                // apply to class_3754 and class_2794; these casts succeed only when those mixins
                // are in place.
                class_6880<class_5284> owSettings =
                        ((NoiseChunkGeneratorAccessor) owNoise).strangerthings$getSettings();
                class_1966 owBiomeSource =
                        ((ChunkGeneratorAccessor) owNoise).strangerthings$getBiomeSource();

                ((NoiseChunkGeneratorAccessor) udGenerator).strangerthings$setSettings(owSettings);
                ((ChunkGeneratorAccessor) udGenerator).strangerthings$setBiomeSource(owBiomeSource);

                // Copy the overworld's NoiseConfig to the UD's ChunkLoadingManager
                if (owNoiseConfig != null && udChunkManager instanceof ServerChunkManagerAccessor udAccessor) {
                    class_3898 udLoadingManager = udAccessor.getChunkLoadingManager();
                    if (udLoadingManager instanceof ServerChunkLoadingManagerAccessor udLoaderAccessor) {
                        udLoaderAccessor.strangerthings$setNoiseConfig(owNoiseConfig);
                        StrangerThingsMod.LOGGER.info("[UpsideDown] Copied overworld NoiseConfig to Upside Down");
                    }
                }

                String settingsKey = owSettings.method_40230().map(k -> k.method_29177().toString()).orElse("unknown");
                StrangerThingsMod.LOGGER.info("[UpsideDown] Mirrored overworld noise settings: {} with biome source: {}",
                        settingsKey, owBiomeSource.getClass().getSimpleName());
            }
        } else if (owGenerator instanceof class_2897) {
            // Overworld is SuperFlat — reuse the overworld's FlatChunkGenerator for the Upside Down
            try {
                // Find the ChunkGenerator field by type (match by assignability, not name)
                Field managerGeneratorField = null;
                // The first declared field whose type is class_2794 or a subtype wins;
                // getDeclaredFields promises no order, so the choice is unambiguous only when
                // class_3215 declares one such field.
                for (Field f : class_3215.class.getDeclaredFields()) {
                    if (class_2794.class.isAssignableFrom(f.getType())) {
                        managerGeneratorField = f;
                        break;
                    }
                }
                if (managerGeneratorField != null) {
                    // setAccessible lifts Java access checks so the field can be written; if it
                    // throws, the catch below logs and skips the remaining steps.
                    managerGeneratorField.setAccessible(true);
                    managerGeneratorField.set(udChunkManager, owGenerator);
                    StrangerThingsMod.LOGGER.info("[UpsideDown] Swapped generator in ServerChunkManager");
                } else {
                    StrangerThingsMod.LOGGER.warn("[UpsideDown] Could not find ChunkGenerator field in ServerChunkManager");
                }

                // Also replace in ServerChunkLoadingManager via generationContext and copy NoiseConfig
                if (udChunkManager instanceof ServerChunkManagerAccessor accessor) {
                    class_3898 loadingManager = accessor.getChunkLoadingManager();
                    if (loadingManager instanceof ServerChunkLoadingManagerAccessor loaderAccessor) {
                        class_9312 oldCtx = loaderAccessor.strangerthings$getGenerationContext();
                        // Without a context only the chunk manager field has been swapped; the
                        // noise config copy below still runs.
                        if (oldCtx != null) {
                            // The context is rebuilt with every other value carried over from
                            // oldCtx and owGenerator in the second position.
                            class_9312 newCtx = new class_9312(
                                    oldCtx.comp_2434(), owGenerator,
                                    oldCtx.comp_2436(), oldCtx.comp_2437(), oldCtx.comp_2808()
                            );
                            loaderAccessor.strangerthings$setGenerationContext(newCtx);
                            StrangerThingsMod.LOGGER.info("[UpsideDown] Swapped generator in ServerChunkLoadingManager via context");
                        }

                        if (owNoiseConfig != null) {
                            loaderAccessor.strangerthings$setNoiseConfig(owNoiseConfig);
                            StrangerThingsMod.LOGGER.info("[UpsideDown] Copied overworld NoiseConfig for SuperFlat world");
                        }
                    }
                }

                StrangerThingsMod.LOGGER.info("[UpsideDown] Mirrored overworld FlatChunkGenerator for SuperFlat world");
            } catch (Exception e) {
                StrangerThingsMod.LOGGER.error("[UpsideDown] Failed to swap generator for SuperFlat world", e);
            }
        } else {
            StrangerThingsMod.LOGGER.warn("[UpsideDown] Unknown overworld generator type: {} — using default settings",
                    owGenerator.getClass().getSimpleName());
        }
    }
}
