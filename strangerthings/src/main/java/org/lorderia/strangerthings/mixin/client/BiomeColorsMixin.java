package org.lorderia.strangerthings.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1163;
import net.minecraft.class_1920;
import net.minecraft.class_1937;
import net.minecraft.class_1959;
import net.minecraft.class_2338;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_853;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;
import org.lorderia.strangerthings.client.VecnaCurseEffects;
import org.lorderia.strangerthings.client.VecnaLairClientUtil;
import org.lorderia.strangerthings.client.render.UpsideDownScanRenderer;
import org.lorderia.strangerthings.util.ColorUtils;
import org.lorderia.strangerthings.world.dimension.UpsideDownDimension;

/**
 * Intercepts biome grass/foliage/water color lookups to apply our curse-effect color tinting.
 * 
 * <p>Uses class_1920 as the world parameter type because Sodium passes its LevelSlice
 * (which implements class_1920 but not class_1937) to the color lookup methods.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_1163.class)
public abstract class BiomeColorsMixin {

    /**
     * Extract a real class_1937 from any class_1920 implementation.
     * 
     * <p>Chunk render regions are read through an accessor, Sodium's LevelSlice through
     * reflection, and anything else falls back to the client world.
     */
    private static class_1937 resolveWorld(class_1920 world) {
        // Vanilla chunk render region — read its world through the accessor mixin
        if (world instanceof class_853 region) {
            // The accessor can yield null. In that case fall through to the other lookups rather
            // than return it.
            class_1937 regionWorld = ((ChunkRendererRegionAccessor) region).strangerthings$getWorld();
            if (regionWorld != null) {
                return regionWorld;
            }
        }
        
        // Try to extract the real world from Sodium's LevelSlice
        class_1937 sodiumWorld = getSodiumLevelSliceWorld(world);
        // Null here means the object is not a LevelSlice or has no readable world field, so
        // continue down the chain.
        if (sodiumWorld != null) {
            return sodiumWorld;
        }
        
        // Real class_1937 (e.g. rendering outside Sodium)
        if (world instanceof class_1937 resolvedWorld) {
            return resolvedWorld;
        }

        // Last resort: use client world
        return class_310.method_1551().field_1687;
    }
    
    /** Cached reflection field for Sodium's LevelSlice world reference. */
    private static java.lang.reflect.Field sodiumWorldField = null;
    /**
     * Set before the search runs, so the field lookup happens at most once. If that search finds
     * nothing, every later LevelSlice gets null without searching again.
     */
    private static boolean sodiumWorldFieldChecked = false;
    
    /**
     * Try to extract the real class_1937 from Sodium's LevelSlice via reflection.
     * LevelSlice stores its world in a field but doesn't expose a public getter.
     */
    private static class_1937 getSodiumLevelSliceWorld(class_1920 world) {
        if (world == null) return null;
        
        String className = world.getClass().getName();
        // Matched by class name, so Sodium is never referenced at compile time. Any class whose
        // name contains "LevelSlice" takes this path.
        if (!className.contains("LevelSlice")) return null;
        
        try {
            if (!sodiumWorldFieldChecked) {
                sodiumWorldFieldChecked = true;
                // Find the first class_1937-typed field declared by the class,
                // regardless of the field's name
                try {
                    // Only fields declared by the class itself are searched, not inherited ones.
                    // The first field whose type is class_1937 or a subtype wins.
                    for (java.lang.reflect.Field field : world.getClass().getDeclaredFields()) {
                        if (class_1937.class.isAssignableFrom(field.getType())) {
                            field.setAccessible(true);
                            sodiumWorldField = field;
                            break;
                        }
                    }
                } catch (Exception ignored) {
                    // Reflection not available or field not found
                }
            }
            if (sodiumWorldField == null) return null;
            // The cached field belongs to the first LevelSlice class seen. An object of any other
            // class makes get throw, and the outer catch turns that into null.
            Object fieldValue = sodiumWorldField.get(world);
            if (fieldValue instanceof class_1937 w) {
                return w;
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }
    
    /**
     * Check if the resolved world is the client's world (not a portal buffer's world).
     */
    private static boolean isClientWorld(class_1937 world) {
        class_310 client = class_310.method_1551();
        // Worlds held by portal buffers fail this test. That limits the vision, scan and overlay
        // tints to the client world, while the Upside Down dimension tint applies to any resolved
        // world.
        return client != null && client.field_1687 == world;
    }

    /**
     * Branch order sets priority: Upside Down dimension, then vision in the overworld, then the
     * scan sweep, then the waiting state, then the corruption overlay. Returning without a value
     * leaves the vanilla color.
     */
    @Inject(method = "method_4962(Lnet/minecraft/class_1920;Lnet/minecraft/class_2338;)I", at = @At("HEAD"), cancellable = true)
    private static void strangerthings$tintGrass(class_1920 world, class_2338 pos, CallbackInfoReturnable<Integer> cir) {
        if (world == null || pos == null) return;
        class_1937 resolvedWorld = resolveWorld(world);
        // The last fallback in resolveWorld can be null, so bail out before any biome lookup.
        if (resolvedWorld == null) return;
        boolean isClientWorld = isClientWorld(resolvedWorld);
        
        // Get the biome color first
        class_1959 biome = resolvedWorld.method_23753(pos).comp_349();
        // The grass base color depends on x and z. The foliage base below takes no position.
        int base = biome.method_8711(pos.method_10263(), pos.method_10260());

        if (resolvedWorld.method_27983().equals(UpsideDownDimension.UPSIDE_DOWN_LEVEL_KEY)) {
            cir.setReturnValue(ColorUtils.upsideDownTint(base));
            return;
        }
        if (isClientWorld && resolvedWorld.method_27983().equals(class_1937.field_25179)
                   && VecnaCurseEffects.isUpsideDownVisionActive()
                   && !VecnaCurseEffects.isDisguiseMode()) {
            // Lerp between normal biome color and upside-down color based on intensity
            float intensity = VecnaCurseEffects.getUpsideDownIntensity();
            int tinted = ColorUtils.upsideDownTint(base);
            cir.setReturnValue(lerpColor(base, tinted, intensity));
            return;
        }
        if (isClientWorld && UpsideDownScanRenderer.isScanning()) {
            // Use the per-position ray distance from the radial sweep
            float scanIntensity = UpsideDownScanRenderer.getScanIntensity(
                pos.method_10263(), pos.method_10264(), pos.method_10260()
            );
            // Zero intensity sets nothing here and falls through to the waiting and overlay
            // checks.
            if (scanIntensity > 0.0f) {
                // Interpolate from normal green to red tint
                int redTint = applyRedTint(base, scanIntensity);
                cir.setReturnValue(redTint);
                return;
            }
        }
        // Checked before the overlay, so no static tint shows while the scan is waiting.
        if (isClientWorld && UpsideDownScanRenderer.isWaiting()) {
            // Before scan starts: keep the vanilla color (no scan effect visible yet)
            return;
        }
        if (isClientWorld && UpsideDownScanRenderer.isCorruptionOverlayActive()) {
            // After scan: apply static corruption tint
            cir.setReturnValue(ColorUtils.upsideDownTint(base));
        }
    }

    /**
     * Same branch order as the grass tint. Keep the two in step when changing either.
     */
    @Inject(method = "method_4966(Lnet/minecraft/class_1920;Lnet/minecraft/class_2338;)I", at = @At("HEAD"), cancellable = true)
    private static void strangerthings$tintFoliage(class_1920 world, class_2338 pos, CallbackInfoReturnable<Integer> cir) {
        if (world == null || pos == null) return;
        class_1937 resolvedWorld = resolveWorld(world);
        if (resolvedWorld == null) return;
        boolean isClientWorld = isClientWorld(resolvedWorld);

        // Get the foliage color first
        class_1959 biome = resolvedWorld.method_23753(pos).comp_349();
        int base = biome.method_8698();

        if (resolvedWorld.method_27983().equals(UpsideDownDimension.UPSIDE_DOWN_LEVEL_KEY)) {
            cir.setReturnValue(ColorUtils.upsideDownTint(base));
            return;
        }
        if (isClientWorld && resolvedWorld.method_27983().equals(class_1937.field_25179)
                   && VecnaCurseEffects.isUpsideDownVisionActive()
                   && !VecnaCurseEffects.isDisguiseMode()) {
            // Lerp between normal biome color and upside-down color based on intensity
            float intensity = VecnaCurseEffects.getUpsideDownIntensity();
            int tinted = ColorUtils.upsideDownTint(base);
            cir.setReturnValue(lerpColor(base, tinted, intensity));
            return;
        }
        if (isClientWorld && UpsideDownScanRenderer.isScanning()) {
            // Use the per-position ray distance from the radial sweep
            float scanIntensity = UpsideDownScanRenderer.getScanIntensity(
                pos.method_10263(), pos.method_10264(), pos.method_10260()
            );
            if (scanIntensity > 0.0f) {
                // Interpolate from normal color to red tint
                int redTint = applyRedTint(base, scanIntensity);
                cir.setReturnValue(redTint);
                return;
            }
        }
        if (isClientWorld && UpsideDownScanRenderer.isWaiting()) {
            // Before scan starts: keep the vanilla color (no scan effect visible yet)
            return;
        }
        if (isClientWorld && UpsideDownScanRenderer.isCorruptionOverlayActive()) {
            // After scan: apply static corruption tint
            cir.setReturnValue(ColorUtils.upsideDownTint(base));
        }
    }

    /**
     * Linearly interpolate between two RGB colors.
     */
    private static int lerpColor(int from, int to, float t) {
        // Only the low 24 bits are read. Any top byte is dropped, and the packed result has it as
        // zero.
        int fromR = (from >> 16) & 0xFF;
        int fromG = (from >> 8) & 0xFF;
        int fromB = from & 0xFF;
        int toR = (to >> 16) & 0xFF;
        int toG = (to >> 8) & 0xFF;
        int toB = to & 0xFF;
        
        int r = class_3532.method_48781(t, fromR, toR);
        int g = class_3532.method_48781(t, fromG, toG);
        int b = class_3532.method_48781(t, fromB, toB);
        
        return (r << 16) | (g << 8) | b;
    }
    
    /**
     * Interpolate a color toward red at the given intensity, for the upside-down scan effect.
     */
    private static int applyRedTint(int base, float intensity) {
        // Target color: red (255, 50, 50)
        int baseR = (base >> 16) & 0xFF;
        // Same channel packing as lerpColor, so the result also carries no top byte.
        int baseG = (base >> 8) & 0xFF;
        int baseB = base & 0xFF;
        int targetR = 255;
        int targetG = 50;
        int targetB = 50;
        
        // Smoothly interpolate to red
        int r = class_3532.method_48781(intensity, baseR, targetR);
        int g = class_3532.method_48781(intensity, baseG, targetG);
        int b = class_3532.method_48781(intensity, baseB, targetB);
        
        return (r << 16) | (g << 8) | b;
    }

    /**
     * Water reacts only to the lair and the scan sweep. No dimension, vision or overlay tint
     * applies here.
     */
    @Inject(method = "method_4961(Lnet/minecraft/class_1920;Lnet/minecraft/class_2338;)I", at = @At("HEAD"), cancellable = true)
    private static void strangerthings$tintWater(class_1920 world, class_2338 pos, CallbackInfoReturnable<Integer> cir) {
        if (world == null || pos == null) return;
        class_1937 resolvedWorld = resolveWorld(world);
        if (resolvedWorld == null) return;
        boolean isClientWorld = isClientWorld(resolvedWorld);

        // Blood-red water in Vecna's Lair
        if (isClientWorld && VecnaLairClientUtil.isInVecnaLair(resolvedWorld, pos)) {
            // Checked before the scan, so the lair color wins even during a sweep.
            int bloodRed = 0x8B1111; // Dark blood red
            cir.setReturnValue(bloodRed);
            return;
        }
        
        // Red tint for water when upside-down scan is active
        if (isClientWorld && UpsideDownScanRenderer.isScanning()) {
            // The base color is looked up only while scanning, since no other branch needs it.
            class_1959 biome = resolvedWorld.method_23753(pos).comp_349();
            int base = biome.method_8687();
            float scanIntensity = UpsideDownScanRenderer.getScanIntensity(
                pos.method_10263(), pos.method_10264(), pos.method_10260()
            );
            // With zero intensity nothing is set and the vanilla water color stands.
            if (scanIntensity > 0.0f) {
                int redTint = applyRedTint(base, scanIntensity);
                cir.setReturnValue(redTint);
            }
        }
    }
}
