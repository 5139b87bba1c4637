/*
 * Marks generators and chunks as belonging to the upside-down dimension, and publishes that
 * verdict through the shared UpsideDownContext while three generator passes run: method_12088,
 * method_12110 and method_12108. Each pass follows the same pattern. A HEAD injection decides the
 * flag, tags the chunk through UpsideDownChunkMarker and sets the context, and a RETURN injection
 * clears it. method_12088 hands its work to CompletableFuture.supplyAsync, so carryDimension wraps
 * that supplier to set the flag again when the work runs and clear it afterwards. A generator
 * flagged at construction skips the world lookup in the fill pass.
 */
package org.lorderia.strangerthings.mixin;

import java.util.function.Supplier;

import net.minecraft.class_1966;
import net.minecraft.class_2791;
import net.minecraft.class_2893;
import net.minecraft.class_3218;
import net.minecraft.class_3233;
import net.minecraft.class_3754;
import net.minecraft.class_4538;
import net.minecraft.class_4543;
import net.minecraft.class_5138;
import net.minecraft.class_5284;
import net.minecraft.class_6748;
import net.minecraft.class_6880;
import net.minecraft.class_7138;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;
import org.lorderia.strangerthings.duck.StructureAccessorDuck;
import org.lorderia.strangerthings.world.dimension.UpsideDownChunkMarker;
import org.lorderia.strangerthings.world.dimension.UpsideDownContext;
import org.lorderia.strangerthings.world.dimension.UpsideDownDimension;
import org.lorderia.strangerthings.world.dimension.UpsideDownGenerator;

/**
 * Mixin to make NoiseChunkGenerator upside-down aware.
 */
@Mixin(class_3754.class)
public abstract class NoiseChunkGeneratorMixin implements UpsideDownGenerator {
    
    /**
     * Settings holder that setUpsideDown copies at the moment the flag is switched on.
     */
    @Shadow @Final @Mutable
    protected class_6880<class_5284> field_24774;
    
    /**
     * Mark the generator as upside-down when it is built with the upside-down noise settings.
     */
    @Inject(method = "<init>(Lnet/minecraft/class_1966;Lnet/minecraft/class_6880;)V", at = @At("RETURN"))
    private void onInit(class_1966 biomeSource, class_6880<class_5284> settings, CallbackInfo ci) {
        // method_40230 yields an Optional key, so a holder without a key is never marked. Only an
        // identifier whose string is exactly strangerthings:upside_down sets the flag; any other
        // namespace or path leaves it false, even with identical settings content.
        if (settings.method_40230().isPresent() && 
            settings.method_40230().get().method_29177().toString().equals("strangerthings:upside_down")) {
            this.strangerthings$setUpsideDown(true);
        }
    }
    
    /**
     * False until onInit or another call to setUpsideDown turns it on; captureDimension checks it
     * first.
     */
    @Unique
    private boolean strangerthings$isUpsideDownGenerator = false;

    /**
     * Settings reference taken the last time the flag was switched on.
     */
    @Unique
    private class_6880<class_5284> strangerthings$originalSettings;
    
    @Override
    public void strangerthings$setUpsideDown(boolean isUpsideDown) {
        this.strangerthings$isUpsideDownGenerator = isUpsideDown;
        // Only switching on takes a copy; passing false clears the flag but keeps any earlier
        // copy.
        if (isUpsideDown) {
            this.strangerthings$originalSettings = this.field_24774;
        }
    }
    
    @Override
    public boolean strangerthings$isUpsideDown() {
        return this.strangerthings$isUpsideDownGenerator;
    }
    
    /**
     * Capture the dimension when fillFromNoise is called.
     * Detects whether this is upside-down dimension and sets context for other mixins.
     */
    @Inject(
        method = "method_12088(Lnet/minecraft/class_6748;Lnet/minecraft/class_7138;Lnet/minecraft/class_5138;Lnet/minecraft/class_2791;)Ljava/util/concurrent/CompletableFuture;",
        at = @At("HEAD")
    )
    private void captureDimension(class_6748 blender, class_7138 noiseConfig, class_5138 structureAccessor, class_2791 chunk, CallbackInfoReturnable<?> cir) {
        // A flagged generator settles the answer and skips the lookup below. Otherwise, only a
        // structure accessor implementing StructureAccessorDuck gives a way to find the world.
        boolean isUpsideDown = this.strangerthings$isUpsideDownGenerator;
        
        // Try to get dimension from structure accessor
        if (!isUpsideDown && structureAccessor instanceof StructureAccessorDuck duck) {
            // Only a chunk region or a server world is checked; any other view, or null, fails
            // both instanceof tests and leaves the flag false.
            class_4538 worldView = duck.strangerthings$getWorldView();
            
            // For a chunk region, the key is read from the world it wraps via method_8410, not
            // from the region itself.
            if ((Object) worldView instanceof class_3233 region) {
                if (region.method_8410().method_27983().equals(UpsideDownDimension.UPSIDE_DOWN_LEVEL_KEY)) {
                    isUpsideDown = true;
                }
            } else if (worldView instanceof class_3218 serverWorld) {
                // Regular ServerLevel — check directly
                if (serverWorld.method_27983().equals(UpsideDownDimension.UPSIDE_DOWN_LEVEL_KEY)) {
                    isUpsideDown = true;
                }
            }
        }
        
        // Tag the chunk
        ((UpsideDownChunkMarker) chunk).strangerthings$setUpsideDown(isUpsideDown);
        
        // Set generation context for other mixins
        UpsideDownContext.setUpsideDown(isUpsideDown);
        // The generating flag is only ever set to true here, so a false verdict leaves its current
        // value as it is.
        if (isUpsideDown) {
            UpsideDownContext.setGenerating(true);
        }
    }
    
    /**
     * The fill runs later on a worker thread: carry the context there for its duration.
     */
    @ModifyArg(
        method = "method_12088(Lnet/minecraft/class_6748;Lnet/minecraft/class_7138;Lnet/minecraft/class_5138;Lnet/minecraft/class_2791;)Ljava/util/concurrent/CompletableFuture;",
        at = @At(value = "INVOKE", target = "Ljava/util/concurrent/CompletableFuture;supplyAsync(Ljava/util/function/Supplier;Ljava/util/concurrent/Executor;)Ljava/util/concurrent/CompletableFuture;")
    )
    private Supplier<?> carryDimension(Supplier<?> fill) {
        // Read while the supplyAsync argument is built, after captureDimension ran at HEAD, so the
        // lambda keeps this chunk's verdict as a local instead of reading the shared context
        // later.
        boolean isUpsideDown = UpsideDownContext.isUpsideDown();
        // The wrapper replaces the supplier given to supplyAsync, so the executor thread that runs
        // it sets the context before the original fill and resets it afterwards.
        return () -> {
            UpsideDownContext.setUpsideDown(isUpsideDown);
            if (isUpsideDown) {
                UpsideDownContext.setGenerating(true);
            }
            try {
                return fill.get();
            } finally {
                // finally resets the flag even when the fill throws, so a failed fill does not
                // leave it set after the supplier ends.
                UpsideDownContext.setUpsideDown(false);
            }
        };
    }
    
    /**
     * Clear the upside-down context after fillFromNoise returns.
     */
    @Inject(
        method = "method_12088(Lnet/minecraft/class_6748;Lnet/minecraft/class_7138;Lnet/minecraft/class_5138;Lnet/minecraft/class_2791;)Ljava/util/concurrent/CompletableFuture;",
        at = @At("RETURN")
    )
    private void releaseDimension(class_6748 blender, class_7138 noiseConfig, class_5138 structureAccessor, class_2791 chunk, CallbackInfoReturnable<?> cir) {
        // This runs when method_12088 hands back its future, which can be before the supplier has
        // run, so it only resets the context right after the call; the wrapped supplier does its
        // own reset when the fill ends.
        UpsideDownContext.setUpsideDown(false);
    }
    
    /**
     * Capture the dimension when the surface is built.
     */
    @Inject(
        method = "method_12110(Lnet/minecraft/class_3233;Lnet/minecraft/class_5138;Lnet/minecraft/class_7138;Lnet/minecraft/class_2791;)V",
        at = @At("HEAD")
    )
    private void captureSurfaceDimension(class_3233 chunkRegion, class_5138 structureAccessor, class_7138 noiseConfig, class_2791 chunk, CallbackInfo ci) {
        // Unlike the fill, this ignores the generator's own flag and uses only the key of the
        // region's world. For example, a flagged generator working in another dimension gets false
        // here.
        boolean isUpsideDown = chunkRegion.method_8410().method_27983().equals(UpsideDownDimension.UPSIDE_DOWN_LEVEL_KEY);
        
        ((UpsideDownChunkMarker) chunk).strangerthings$setUpsideDown(isUpsideDown);
        // Both true and false are written, so a true left over from an earlier pass is overwritten
        // at the start.
        UpsideDownContext.setUpsideDown(isUpsideDown);
        if (isUpsideDown) {
            UpsideDownContext.setGenerating(true);
        }
    }
    
    /**
     * Clear context after surface building.
     */
    @Inject(
        method = "method_12110(Lnet/minecraft/class_3233;Lnet/minecraft/class_5138;Lnet/minecraft/class_7138;Lnet/minecraft/class_2791;)V",
        at = @At("RETURN")
    )
    private void clearSurfaceDimension(class_3233 chunkRegion, class_5138 structureAccessor, class_7138 noiseConfig, class_2791 chunk, CallbackInfo ci) {
        // RETURN injections do not run when the surface pass throws, so in that case the flag
        // stays as set at HEAD.
        UpsideDownContext.setUpsideDown(false);
    }
    
    /**
     * Capture the dimension when applyCarvers is called,
     * so that carvers know which dimension they run in.
     */
    @Inject(
        method = "method_12108(Lnet/minecraft/class_3233;JLnet/minecraft/class_7138;Lnet/minecraft/class_4543;Lnet/minecraft/class_5138;Lnet/minecraft/class_2791;Lnet/minecraft/class_2893$class_2894;)V",
        at = @At("HEAD")
    )
    private void captureCarveDimension(class_3233 chunkRegion, long seed, class_7138 noiseConfig, class_4543 biomeAccess, class_5138 structureAccessor, class_2791 chunk, class_2893.class_2894 carverStep, CallbackInfo ci) {
        // Same key check as the surface pass, repeated on every carver-step call, so each call
        // re-tags the chunk.
        boolean isUpsideDown = chunkRegion.method_8410().method_27983().equals(UpsideDownDimension.UPSIDE_DOWN_LEVEL_KEY);
        
        ((UpsideDownChunkMarker) chunk).strangerthings$setUpsideDown(isUpsideDown);
        UpsideDownContext.setUpsideDown(isUpsideDown);
        if (isUpsideDown) {
            UpsideDownContext.setGenerating(true);
        }
    }
    
    /**
     * Clear context after carving.
     */
    @Inject(
        method = "method_12108(Lnet/minecraft/class_3233;JLnet/minecraft/class_7138;Lnet/minecraft/class_4543;Lnet/minecraft/class_5138;Lnet/minecraft/class_2791;Lnet/minecraft/class_2893$class_2894;)V",
        at = @At("RETURN")
    )
    private void clearCarveDimension(class_3233 chunkRegion, long seed, class_7138 noiseConfig, class_4543 biomeAccess, class_5138 structureAccessor, class_2791 chunk, class_2893.class_2894 carverStep, CallbackInfo ci) {
        // Resets only the upside-down flag; the generating flag set at HEAD is left as it is.
        UpsideDownContext.setUpsideDown(false);
    }
}
