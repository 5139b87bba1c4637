/*
 * Receives boulder payloads from the server and turns them into client-side effects:
 * falling-boulder trails, impact particles with camera shake and sound, and a short lightning
 * flash. The network handlers only record state, meaning the active boulder list and the two flash
 * fields. tick advances that state, and MusicEscapeClientHandler.tick calls it only while an
 * escape is active. reset clears everything when an escape ends. All state is static, and
 * receivers hop to the client thread through execute before touching it.
 */
package org.lorderia.strangerthings.client;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2246;
import net.minecraft.class_2388;
import net.minecraft.class_2398;
import net.minecraft.class_310;
import net.minecraft.class_3417;

import org.lorderia.strangerthings.StrangerThingsMod;
import org.lorderia.strangerthings.network.LairBoulderPayload;

@Environment(EnvType.CLIENT)
public class LairBoulderClientHandler {
    
    /**
     * Boulders still falling. handleFallingBoulder adds them, and tick removes each one once its
     * fall time has passed; reset clears them all at once.
     */
    private static final List<FallingBoulder> activeBoulders = new ArrayList<>();
    private static final Random RANDOM = new Random();
    
    // Flash lightning state
    private static float lightningFlashIntensity = 0;
    /**
     * Remaining ticks of the flash. tick counts it down and zeroes lightningFlashIntensity when it
     * reaches 0.
     */
    private static int lightningFlashDuration = 0;
    
    public static void registerClient() {
        // Payloads arrive off the client thread, so execute defers handlePayload to the client
        // thread before the static list and fields are changed.
        ClientPlayNetworking.registerGlobalReceiver(LairBoulderPayload.ID,
            (payload, context) -> context.client().execute(() -> handlePayload(payload)));
        
        StrangerThingsMod.LOGGER.info("Registered LairBoulderClientHandler");
    }
    
    private static void handlePayload(LairBoulderPayload payload) {
        // Type 0 starts a fall, 1 plays an impact and 2 flashes lightning; any other value is
        // ignored. For type 2, size is used as the flash intensity and the coordinates are unused.
        switch (payload.type()) {
            case 0 -> handleFallingBoulder(payload.x(), payload.y(), payload.z(), payload.size());
            case 1 -> handleImpact(payload.x(), payload.y(), payload.z(), payload.size());
            case 2 -> handleLightningFlash(payload.size());
        }
    }
    
    private static void handleFallingBoulder(double x, double y, double z, int size) {
        class_310 client = class_310.method_1551();
        // Without field_1687 there is no tick value to start from, so the boulder is dropped
        // rather than queued.
        if (client.field_1687 == null) return;
        
        long currentTick = client.field_1687.method_8510();
        activeBoulders.add(new FallingBoulder(x, y, z, size, currentTick));
        
        StrangerThingsMod.LOGGER.debug("Boulder falling at ({}, {}, {}) size {}", 
            x, y, z, size);
    }
    
    private static void handleImpact(double x, double y, double z, int size) {
        class_310 client = class_310.method_1551();
        if (client.field_1687 == null || client.field_1724 == null) return;
        
        // Spawn dramatic impact particles
        int particleCount = 30 + size * 20;
        
        // Basalt particles flying outward
        var basaltParticle = new class_2388(
            class_2398.field_11217,
            class_2246.field_22091.method_9564());
        
        var deepslateParticle = new class_2388(
            class_2398.field_11217,
            class_2246.field_29031.method_9564());
        
        // particleCount is 30 + 20·size, so size 2 gives 70 debris particles. Each one lands
        // within ±(size+1) blocks horizontally and up to 3 blocks up, and is thrown upward at 0.4
        // to 1.0 with horizontal speed up to ±0.4.
        for (int i = 0; i < particleCount; i++) {
            double offsetX = (RANDOM.nextDouble() - 0.5) * (size + 1) * 2;
            double offsetY = RANDOM.nextDouble() * 3;
            double offsetZ = (RANDOM.nextDouble() - 0.5) * (size + 1) * 2;
            
            double velX = (RANDOM.nextDouble() - 0.5) * 0.8;
            double velY = 0.4 + RANDOM.nextDouble() * 0.6;
            double velZ = (RANDOM.nextDouble() - 0.5) * 0.8;
            
            // Both block particle effects are built once above and shared; each particle picks one
            // by coin flip.
            var particle = RANDOM.nextBoolean() ? basaltParticle : deepslateParticle;
            
            client.field_1713.method_3056(particle,
                x + offsetX, y + offsetY, z + offsetZ,
                velX, velY, velZ);
        }
        
        // Add scattered particles around the impact
        for (int i = 0; i < 15 + size * 5; i++) {
            // This second loop runs 15 + 5·size times (25 for size 2) over a wider ±1.5·(size+2)
            // area, with slight horizontal drift and a fixed upward speed of 0.05.
            double offsetX = (RANDOM.nextDouble() - 0.5) * (size + 2) * 3;
            double offsetY = RANDOM.nextDouble() * 2;
            double offsetZ = (RANDOM.nextDouble() - 0.5) * (size + 2) * 3;
            
            client.field_1713.method_3056(class_2398.field_17430,
                x + offsetX, y + offsetY, z + offsetZ,
                (RANDOM.nextDouble() - 0.5) * 0.1, 0.05, (RANDOM.nextDouble() - 0.5) * 0.1);
        }
        
        // Trigger camera shake based on distance
        double distance = client.field_1724.method_5649(x, y, z);
        // The method_5649 result is compared with 900 and 2500 and then square-rooted, so it is
        // treated as a squared distance: shake reaches 30 blocks and sound reaches 50 blocks.
        if (distance < 900) {
            // Shake falls off linearly with distance and scales with size/2. For example, size 4
            // at 15 blocks (value 225) gives (1 - 15/30) * 2 = 1.0 for 8 + 8 = 16 ticks. Size 0
            // gives no shake at all.
            float shakeIntensity = (float)(1.0 - Math.sqrt(distance) / 30.0) * (size / 2f);
            CameraShakeManager.trigger(shakeIntensity, 8 + size * 2);
        }
        
        // Play impact sound
        if (distance < 2500) {
            // Volume is 1.5 at the impact point and fades to 0 at 50 blocks, so 25 blocks gives
            // 0.75; pitch varies between 0.6 and 0.8.
            float volume = (float)(1.0 - Math.sqrt(distance) / 50.0) * 1.5f;
            client.field_1724.method_5783(class_3417.field_15152.comp_349(), volume, 0.6f + RANDOM.nextFloat() * 0.2f);
        }
        
        StrangerThingsMod.LOGGER.debug("Boulder impact at ({}, {}, {}) size {}", 
            x, y, z, size);
    }
    
    private static void handleLightningFlash(int intensity) {
        // Intensity 0 gives 0.3 for 3 ticks, and intensity 2 gives 0.7 for 7 ticks. A new flash
        // overwrites one still running instead of adding to it.
        lightningFlashIntensity = 0.3f + intensity * 0.2f;
        lightningFlashDuration = 3 + intensity * 2;
        
        class_310 client = class_310.method_1551();
        if (client.field_1724 != null) {
            // The flash state above is set even when field_1724 is null; only the sound is
            // skipped.
            float volume = 0.3f + intensity * 0.15f;
            client.field_1724.method_5783(class_3417.field_14865, volume, 0.8f + RANDOM.nextFloat() * 0.3f);
        }
        
        StrangerThingsMod.LOGGER.debug("Lightning flash intensity {}", intensity);
    }
    
    public static void tick() {
        class_310 client = class_310.method_1551();
        // Returning here also pauses the flash countdown below, since it sits after this check.
        if (client.field_1687 == null) return;
        
        long currentTick = client.field_1687.method_8510();
        
        // Update falling boulders
        Iterator<FallingBoulder> iter = activeBoulders.iterator();
        while (iter.hasNext()) {
            FallingBoulder boulder = iter.next();
            long elapsed = currentTick - boulder.startTick;
            
            // A boulder is removed after 40 ticks without any impact effect of its own. Impacts
            // come only from a separate type 1 payload.
            if (elapsed >= boulder.fallDuration) {
                iter.remove();
                continue;
            }
            
            // Update position
            float progress = (float) elapsed / boulder.fallDuration;
            // Acceleration-based fall
            float fallProgress = progress * progress;
            // Squaring the progress makes the boulder accelerate toward Y 64. For example,
            // starting at 124, after 20 ticks progress is 0.5 and the fall factor is 0.25, so
            // currentY = 124 - 60 * 0.25 = 109.
            boulder.currentY = boulder.startY - (boulder.startY - 64) * fallProgress;
            
            // Add trail particles while falling
            if (elapsed % 2 == 0) {
                // On every other tick, size + 1 trail particles drop from currentY, spread within
                // ±size/2 blocks of the boulder.
                for (int i = 0; i < boulder.size + 1; i++) {
                    double offsetX = (RANDOM.nextDouble() - 0.5) * boulder.size;
                    double offsetZ = (RANDOM.nextDouble() - 0.5) * boulder.size;
                    
                    client.field_1713.method_3056(class_2398.field_17431,
                        boulder.x + offsetX, boulder.currentY, boulder.z + offsetZ,
                        (RANDOM.nextDouble() - 0.5) * 0.05, -0.1, (RANDOM.nextDouble() - 0.5) * 0.05);
                }
            }
        }
        
        // Update lightning flash
        if (lightningFlashDuration > 0) {
            lightningFlashDuration--;
            // Intensity keeps its set value for the whole duration and drops straight to 0 on the
            // last tick, with no fade.
            if (lightningFlashDuration == 0) {
                lightningFlashIntensity = 0;
            }
        }
    }
    
    public static float getLightningFlashIntensity() {
        return lightningFlashIntensity;
    }
    
    /**
     * Reads the countdown rather than the intensity.
     */
    public static boolean isLightningFlashing() {
        return lightningFlashDuration > 0;
    }
    
    /**
     * Drops all boulders and the flash immediately, with no closing particles or sound.
     * MusicEscapeClientHandler calls this when an escape ends.
     */
    public static void reset() {
        activeBoulders.clear();
        lightningFlashIntensity = 0;
        lightningFlashDuration = 0;
    }
    
    @Environment(EnvType.CLIENT)
    private static class FallingBoulder {
        final double x;
        final double startY;
        final double z;
        final int size;
        final long startTick;
        /**
         * Fall time in ticks, the same for every boulder whatever its size.
         */
        final int fallDuration = 40; // 2 seconds
        /**
         * Rewritten on each tick from startY and elapsed time, and starts equal to startY.
         */
        double currentY;
        
        FallingBoulder(double x, double y, double z, int size, long startTick) {
            this.x = x;
            this.startY = y;
            this.currentY = y;
            this.z = z;
            this.size = size;
            this.startTick = startTick;
        }
    }
}
