package org.lorderia.strangerthings.client;

import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1299;
import net.minecraft.class_1538;
import net.minecraft.class_2398;
import net.minecraft.class_2902;
import net.minecraft.class_310;
import net.minecraft.class_3417;
import net.minecraft.class_5819;

import org.lorderia.strangerthings.client.render.VecnaVisionRenderer;
import org.lorderia.strangerthings.curse.NightmareEffectHandler;

/**
 * Client-side tracking of Vecna curse state for visual/audio effects.
 */
@Environment(EnvType.CLIENT)
public class VecnaCurseEffects {
    /**
     * All state is static and belongs to the single local player. Some fields hold wall-clock
     * milliseconds and others hold tick counts.
     */
    private static boolean cursed = false;
    private static long curseStartTime = 0;
    private static long curseDuration = 0; // In ticks
    private static boolean debugMode = false;
    private static boolean disguiseMode = false; // Persistent toggle (not tied to cursed state)

    // Nightmare visual state
    private static int nightmareVisualTicks = 0;
    private static int currentNightmareType = -1;
    private static final int NIGHTMARE_VISUAL_DURATION = 20; // 1 second at 20 TPS

    // Upside Down vision animation state
    // Intensity goes from 0.0 (normal) to 1.0 (full upside down)
    private static boolean upsideDownActive = false;
    private static float upsideDownIntensity = 0.0f;
    /**
     * This holds a System.currentTimeMillis value, not a tick count.
     */
    private static long upsideDownStartTick = 0;
    private static final int UPSIDE_DOWN_DURATION = 200; // 10 seconds at 20 TPS
    private static final float TRANSITION_SPEED = 0.05f; // Intensity change per tick (~20 ticks for full transition)

    // Track when chunk rebuilds are needed
    private static boolean wasActive = false;
    private static float previousIntensity = 0.0f;
    private static final int REBUILD_RATE = 2; // Rebuild every N ticks while transitioning

    // Effect area in block coordinates, grown as the player moves while the effect is active
    private static int effectMinX = 0, effectMaxX = 0;
    private static int effectMinZ = 0, effectMaxZ = 0;

    // Gradual fade-out state: when true, we're fading OUT from the 10-second effect
    // and should use the EXPANDED rebuild area (includes player's movement history)
    private static boolean isFadingOut = false;

    // Flickering effect state
    // Creates a lights-flickering-like effect when activating
    private static boolean isFlickering = false;
    private static int flickerTicksRemaining = 0;
    private static final int FLICKER_DURATION = 25; // ~1.25 seconds of flickering
    private static final int FLICKER_RATE = 4; // Change intensity every 4 ticks (~5 times per second)
    private static int flickerCounter = 0;
    private static Random flickerRandom = new Random();

    // Fade-out flickering effect (texture swaps flickering when ending)
    private static boolean isFadeOutFlickering = false;
    private static int fadeOutFlickerTicks = 0;
    private static float textureFlickerIntensity = 0.0f;

    // Vecna kill transform animation state
    // A progressive transformation to the Upside Down with flickering that grows brighter over time
    private static boolean vecnaKillTransformActive = false;
    /**
     * This holds a wall-clock millisecond value, and 0 when no transform has started.
     */
    private static long vecnaKillStartTime = 0;
    // Timing for the transform flicker (in milliseconds for smooth animation)
    private static final int PHASE_1_END_MS = 3000;   // 0-3 seconds: initial flicker
    private static final int PHASE_2_END_MS = 5000;   // 3-5 seconds: second phase
    private static final int PHASE_3_END_MS = 7000;   // 5-7 seconds: brighter
    private static final int PHASE_4_END_MS = 8000;   // 7-8 seconds: settle to full

    public static void startCurse(long duration, boolean debug) {
        cursed = true;
        curseStartTime = System.currentTimeMillis();
        curseDuration = duration;
        debugMode = debug;
    }

    /**
     * Disguise mode, the start and fade-out flickers and the kill transform are left untouched.
     * Only the curse timing and the nightmare overlay are cleared.
     */
    public static void endCurse() {
        cursed = false;
        curseStartTime = 0;
        curseDuration = 0;
        nightmareVisualTicks = 0;
        currentNightmareType = -1;
        // Intensity is not reset here; tick() fades it out
        upsideDownActive = false;
    }

    /**
     * Set or clear disguise mode.
     * This triggers persistent Upside Down visuals without the full curse effect.
     */
    public static void setDisguiseMode(boolean enabled) {
        disguiseMode = enabled;
        if (enabled) {
            // With wasActive set, the first tick that finds zero intensity runs the end-of-effect
            // rebuild and area reset, even if disguise is switched off again before the intensity
            // rises.
            wasActive = true;
        }
    }

    /**
     * Check if disguise mode is active (for persistent Upside Down visuals).
     */
    public static boolean isDisguiseMode() {
        return disguiseMode;
    }

    public static boolean isCursed() {
        return cursed;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    /**
     * Get estimated remaining ticks based on client time.
     */
    public static long getEstimatedRemainingTicks() {
        if (!cursed) return 0;
        // Both the start and the current time are wall-clock milliseconds. For example, 1200 ticks
        // with 30000 ms elapsed gives 600 elapsed ticks and 600 remaining. Once the duration has
        // passed, the result stays at 0.
        long elapsedMs = System.currentTimeMillis() - curseStartTime;
        long elapsedTicks = elapsedMs / 50; // 50ms per tick
        return Math.max(0, curseDuration - elapsedTicks);
    }

    /**
     * Trigger a visual effect for a nightmare.
     */
    public static void triggerNightmareVisual(int nightmareTypeOrdinal) {
        currentNightmareType = nightmareTypeOrdinal;
        nightmareVisualTicks = NIGHTMARE_VISUAL_DURATION;

        // Play sound based on nightmare type
        class_310 client = class_310.method_1551();
        // The nightmare timer above is set even without a player or world. Only the sounds and the
        // vision start depend on them.
        if (client.field_1724 != null && client.field_1687 != null) {
            if (nightmareTypeOrdinal == NightmareEffectHandler.NightmareType.VISION_FLASH.ordinal()) {
                // Jump scare sound for vision flash
                client.field_1724.method_5783(class_3417.field_38068, 2.0f, 0.5f);
                // Start the cinematic vision
                VecnaVisionRenderer.startVision();
            } else if (nightmareTypeOrdinal == NightmareEffectHandler.NightmareType.CLOCK_TICK.ordinal()) {
                // Ticking clock sound
                client.field_1724.method_5783(class_3417.field_17265, 2.0f, 0.6f);
            }
        }
    }

    private static int rebuildTickCounter = 0;

    // Track lair state so effects are cancelled once on entering
    private static boolean wasInVecnaLair = false;

    /**
     * Called every client tick to update nightmare visual state.
     * Also forces chunk rebuilds for the cinematic vision effect.
     */
    public static void tick() {
        // Check if player is in Vecna's Lair - if so, INSTANTLY cancel all effects
        if (isPlayerInVecnaLair()) {
            // The cancel runs only on the tick the player enters. After that, every tick inside
            // the lair returns early, so nightmare timers, the vision renderer and all fades are
            // frozen until the player leaves.
            if (!wasInVecnaLair) {
                // Just entered the lair - instantly cancel all effects
                instantCancelAllEffects();
            }
            wasInVecnaLair = true;
            return; // Don't process any effects while in the lair
        }
        wasInVecnaLair = false;

        if (nightmareVisualTicks > 0) {
            nightmareVisualTicks--;
        }

        // Update vision renderer for timing
        VecnaVisionRenderer.tick();

        // Update Vecna kill transform animation
        if (vecnaKillTransformActive) {
            updateVecnaKillTransform();
        }

        class_310 client = class_310.method_1551();

        // Grow the effect area based on player position
        if (client.field_1724 != null && (upsideDownActive || upsideDownIntensity > 0)) {
            int playerX = (int) client.field_1724.method_23317();
            int playerZ = (int) client.field_1724.method_23321();

            // View distance plus 2 chunks, in blocks
            int viewDistance = client.field_1690.method_42503().method_41753();
            // With a view distance of 12, the radius is (12 + 2) * 16 = 224 blocks on each side of
            // the player.
            int effectRadius = (viewDistance + 2) * 16;

            // Start from the player when the area has been reset
            if (effectMinX == effectMaxX) {
                effectMinX = effectMaxX = playerX;
                effectMinZ = effectMaxZ = playerZ;
            }

            // Expand the area to include locations where blocks changed
            effectMinX = Math.min(effectMinX, playerX - effectRadius);
            effectMaxX = Math.max(effectMaxX, playerX + effectRadius);
            effectMinZ = Math.min(effectMinZ, playerZ - effectRadius);
            effectMaxZ = Math.max(effectMaxZ, playerZ + effectRadius);
        }

        // Handle flickering effect when activating
        if (isFlickering && flickerTicksRemaining > 0) {
            flickerTicksRemaining--;
            // The kill transform drives its own flicker counter
            if (!vecnaKillTransformActive) flickerCounter++;

            // Every FLICKER_RATE ticks, change intensity randomly
            if (flickerCounter >= FLICKER_RATE) {
                flickerCounter = 0;

                // Add randomness - sometimes bright, sometimes dim
                if (flickerRandom.nextFloat() < 0.7f) {
                    // 70% chance: bright flash (high intensity)
                    upsideDownIntensity = 0.7f + flickerRandom.nextFloat() * 0.3f;
                } else {
                    // 30% chance: dim flash (low intensity)
                    upsideDownIntensity = flickerRandom.nextFloat() * 0.3f;
                }

                // Force chunk rebuild during flickering
                scheduleChunksForRebuild();
            }

            // When flicker ends, set to full intensity
            if (flickerTicksRemaining <= 0) {
                isFlickering = false;
                upsideDownIntensity = 1.0f;
                scheduleChunksForRebuild();
            }
        } else if (upsideDownActive) {
            // Check if the effect duration has expired
            long elapsedTicks = (System.currentTimeMillis() - upsideDownStartTick);
            // upsideDownStartTick holds a System.currentTimeMillis value, so this compares
            // milliseconds. 10000 ms equals UPSIDE_DOWN_DURATION ticks at 50 ms each, and the
            // length follows wall-clock time, not the number of ticks run.
            if (elapsedTicks > 10000) { // 10 seconds = 200 ticks in milliseconds
                // Start gradual fade-out
                upsideDownActive = false;
                isFadingOut = true;
                // Start the ending flicker effect for textures
                isFadeOutFlickering = true;
                fadeOutFlickerTicks = FLICKER_DURATION;
                // Textures stay swapped at 1.0 until the first fade-out flicker step rolls a new
                // value.
                textureFlickerIntensity = 1.0f;
            } else if (!isFlickering && upsideDownIntensity < 1.0f) {
                // Gradually increase to full intensity (if not already flickering)
                upsideDownIntensity = Math.min(1.0f, upsideDownIntensity + TRANSITION_SPEED);
            }
        } else {
            // Gradually decrease to zero
            if (upsideDownIntensity > 0) {
                // At TRANSITION_SPEED 0.05, fading from 1.0 to 0 takes 20 ticks.
                upsideDownIntensity = Math.max(0.0f, upsideDownIntensity - TRANSITION_SPEED);
                // We're still fading out
                isFadingOut = true;
            }

            // Handle fade-out flickering (textures flickering back to normal)
            if (isFadeOutFlickering && fadeOutFlickerTicks > 0) {
                fadeOutFlickerTicks--;
                flickerCounter++;

                // Every FLICKER_RATE ticks, change texture flicker intensity
                if (flickerCounter >= FLICKER_RATE) {
                    flickerCounter = 0;

                    // Only 40% of steps are bright here, against 70% when starting, so the
                    // textures spend more time back to normal as the effect ends. The bright range
                    // of 0.6 to 1.0 always exceeds 0.5, and the dim range never does.
                    if (flickerRandom.nextFloat() < (0.4f)) {
                        // Bright moment
                        textureFlickerIntensity = 0.6f + flickerRandom.nextFloat() * 0.4f;
                    } else {
                        // Dim moment
                        textureFlickerIntensity = flickerRandom.nextFloat() * 0.3f;
                    }

                    // Force chunk rebuild during fade-out flickering
                    scheduleExpandedChunksForRebuild();
                }

                // When flicker ends, set texture intensity to zero
                if (fadeOutFlickerTicks <= 0) {
                    isFadeOutFlickering = false;
                    textureFlickerIntensity = 0.0f;
                    scheduleExpandedChunksForRebuild();
                }
            }
        }

        // Override for disguise mode - persistent Upside Down visuals without curse
        if (disguiseMode) {
            upsideDownActive = true;
            // Gradually increase to full intensity for disguise mode
            if (upsideDownIntensity < 1.0f) {
                upsideDownIntensity = Math.min(1.0f, upsideDownIntensity + TRANSITION_SPEED);
            }
        } else if (!cursed && !isFlickering && !isFadingOut && upsideDownIntensity > 0 && !upsideDownActive) {
        }

        // Each fade step moves the intensity by 0.05, well above this 0.001 tolerance. Only a held
        // value counts as unchanged.
        boolean intensityChanging = Math.abs(upsideDownIntensity - previousIntensity) > 0.001f;
        boolean isNowActive = upsideDownIntensity > 0 || isFadeOutFlickering;

        // Outside flickering, rebuild periodically while the intensity changes
        if (!isFlickering && !isFadeOutFlickering) {
            rebuildTickCounter++;
            // With REBUILD_RATE 2, a 20-tick fade from 1.0 to 0 gets about 10 rebuilds. The
            // counter keeps climbing while nothing changes, so the first change after a pause
            // rebuilds at once.
            if (intensityChanging && rebuildTickCounter >= REBUILD_RATE) {
                rebuildTickCounter = 0;
                // Use expanded area if fading out, limited area otherwise
                if (isFadingOut) {
                    scheduleExpandedChunksForRebuild();
                } else {
                    scheduleChunksForRebuild();
                }
            }
        }

        // Effect just ended: rebuild the expanded area and reset state
        if (wasActive && !isNowActive) {
            scheduleExpandedChunksForRebuild();
            isFadingOut = false; // Reset fade-out state
            isFlickering = false; // Reset flickering state
            isFadeOutFlickering = false; // Reset fade-out flickering
            textureFlickerIntensity = 0.0f;
            // Reset effect area when fully done
            effectMinX = 0;
            effectMaxX = 0;
            effectMinZ = 0;
            effectMaxZ = 0;
        }

        wasActive = isNowActive;
        previousIntensity = upsideDownIntensity;

        // Spawn atmospheric particles (dust, ash, lightning) if active
        if (upsideDownIntensity > 0) {
            spawnNightmareAtmosphere(client);
        }
    }

    private static void spawnNightmareAtmosphere(class_310 client) {
        if (client.field_1687 == null || client.field_1724 == null) return;

        class_5819 random = client.field_1724.method_59922();

        // Occasional lightning, more frequent at higher intensity
        if (random.method_43057() < 0.025f * upsideDownIntensity) {
            // Force lightning ambient setting temporarily for better sky
            client.field_1687.method_8509(10 + random.method_43048(10));

            // Play thunder sound for lightning flashes
            client.field_1724.method_5783(class_3417.field_14865,
                10.0f, 0.8f + random.method_43057() * 0.2f);

            // 20% chance for a double strike
            int count = 1 + (random.method_43057() < 0.2f ? 1 : 0);
            for (int i=0; i<count; i++) {
                 // Spawn purely visual lightning bolts near the player
                 class_1538 lightning = class_1299.field_6112.method_5883(client.field_1687);
                 if (lightning != null) {
                     double angle = random.method_43058() * Math.PI * 2;
                     // Strikes land up to 40 blocks from the player in a random direction.
                     double dist = random.method_43058() * 40; // Wider area for dramatic effect
                     double lx = client.field_1724.method_23317() + Math.cos(angle) * dist;
                     double lz = client.field_1724.method_23321() + Math.sin(angle) * dist;
                     double topY = client.field_1687.method_8624(class_2902.class_2903.field_13197, (int)lx, (int)lz);
                     lightning.method_24203(lx, topY, lz);
                     lightning.method_29498(true); // Cosmetic only
                     client.field_1687.method_53875(lightning);
                 }
            }
        }

        // Skip particles this tick with probability based on intensity
        if (client.field_1724.method_59922().method_43057() > upsideDownIntensity) return;

        double px = client.field_1724.method_23317();
        double py = client.field_1724.method_23318();
        double pz = client.field_1724.method_23321();

        // Spores around player (base dust cloud)
        int sporeCount = (int)(15 * upsideDownIntensity);
        for (int i = 0; i < sporeCount; i++) {
             double x = px + random.method_43059() * 10.0;
             double y = py + random.method_43059() * 6.0;
             double z = pz + random.method_43059() * 10.0;
             client.field_1713.method_3056(
                 class_2398.field_28803,
                 x, y, z,
                 random.method_43059() * 0.02,
                 random.method_43059() * 0.02,
                 random.method_43059() * 0.02
             );
        }

        // Falling ash
        int ashCount = (int)(10 * upsideDownIntensity);
        for (int i = 0; i < ashCount; i++) {
             double x = px + random.method_43059() * 12.0;
             double y = py + random.method_43059() * 8.0;
             double z = pz + random.method_43059() * 12.0;
             client.field_1713.method_3056(
                 class_2398.field_22247,
                 x, y, z,
                 random.method_43059() * 0.05,
                 random.method_43059() * 0.05,
                 random.method_43059() * 0.05
             );
        }

        // Additional white ash particles
        int whiteAshCount = (int)(5 * upsideDownIntensity);
        for (int i = 0; i < whiteAshCount; i++) {
             double x = px + random.method_43059() * 12.0;
             double y = py + random.method_43059() * 8.0;
             double z = pz + random.method_43059() * 12.0;
             client.field_1713.method_3056(
                 class_2398.field_23956,
                 x, y, z,
                 random.method_43059() * 0.03,
                 random.method_43059() * 0.03,
                 random.method_43059() * 0.03
             );
        }
    }

    /**
     * Check if nightmare visual effect is active.
     */
    public static boolean isNightmareVisualActive() {
        return nightmareVisualTicks > 0;
    }

    /**
     * Get the current nightmare type for determining which overlay to show.
     */
    public static int getCurrentNightmareType() {
        return currentNightmareType;
    }

    /**
     * Get visual effect progress/intensity (1.0 at start, 0 at end).
     */
    public static float getNightmareVisualProgress() {
        if (nightmareVisualTicks <= 0) return 0.0f;
        // For example, 20 ticks left gives 1.0, and 10 ticks left gives 0.5.
        return nightmareVisualTicks / (float) NIGHTMARE_VISUAL_DURATION;
    }

    /**
     * Start the Upside Down vision animation.
     * This triggers a flickering effect like lights going on/off,
     * then full intensity for about 10 seconds before fading out.
     */
    public static void startUpsideDownVision() {
        upsideDownActive = true;
        upsideDownStartTick = System.currentTimeMillis();

        // Start with flickering effect (like lights going on/off)
        isFlickering = true;
        // With FLICKER_RATE 4, the 25 flicker ticks give random steps at counts 4, 8, 12, 16, 20
        // and 24. On the 25th tick the intensity is set to full.
        flickerTicksRemaining = FLICKER_DURATION;
        flickerCounter = 0;
        // The animation starts at 0.8 to 1.0, above the 0.5 swap threshold, so textures swap on
        // the first rebuild.
        upsideDownIntensity = 0.8f + flickerRandom.nextFloat() * 0.2f; // Start bright

        // Reset tracking state
        previousIntensity = 0.0f;
        // Clearing wasActive stops the end-of-effect reset in tick() from firing on a previous
        // effect's leftover state.
        wasActive = false;
        rebuildTickCounter = 0;
        isFadingOut = false;

        // Initialize the effect area (player position + view distance + padding)
        class_310 client = class_310.method_1551();
        if (client.field_1724 != null) {
            int playerX = (int) client.field_1724.method_23317();
            int playerZ = (int) client.field_1724.method_23321();

            // View distance plus 2 chunks, in blocks
            int viewDistance = client.field_1690.method_42503().method_41753();
            int effectRadius = (viewDistance + 2) * 16;

            // A full square around the player leaves min and max different, so the growth in
            // tick() extends this area and does not restart it.
            effectMinX = playerX - effectRadius;
            effectMaxX = playerX + effectRadius;
            effectMinZ = playerZ - effectRadius;
            effectMaxZ = playerZ + effectRadius;
        }

        // Force initial chunk rebuild
        scheduleChunksForRebuild();
    }

    /**
     * Check if Upside Down vision animation is currently active.
     */
    public static boolean isUpsideDownVisionActive() {
        // During disguise mode this reports true even while the intensity is still 0.
        return upsideDownActive || upsideDownIntensity > 0 || disguiseMode;
    }

    /**
     * Get the current intensity of the Upside Down effect (0.0 to 1.0).
     * Used to blend between normal and upside-down textures.
     */
    public static float getUpsideDownIntensity() {
        return upsideDownIntensity;
    }

    /**
     * Check if blocks should swap normal/upside-down textures.
     */
    public static boolean shouldSwapTextures() {
        // Outside the start flicker, and when the timed effect is not running or disguise is on, a
        // fade-out flicker decides through its own texture intensity. Every other case uses the
        // 0.5 threshold on upsideDownIntensity.
        if (!isFlickering && (!upsideDownActive || disguiseMode)) {
            // If fading out, check the texture flicker intensity instead
            if (isFadeOutFlickering) {
                return textureFlickerIntensity > 0.5f;
            }
            return upsideDownIntensity > 0.5f;
        }
        return upsideDownIntensity > 0.5f;
    }

    /**
     * Get the current texture swap intensity for gradual blending.
     * Returns the flicker intensity during fade-out, or normal intensity otherwise.
     */
    public static float getTextureSwapIntensity() {
        // While the fade-out flicker runs, the texture blend follows the flicker value, even if
        // upsideDownIntensity has already reached 0.
        if (isFadeOutFlickering) {
            return textureFlickerIntensity;
        }
        return upsideDownIntensity;
    }

    /**
     * Start the Vecna kill transform animation.
     *
     * Starts flickering that progressively gets more intense and settles
     * at full intensity; it stays on until endVecnaKillTransform is called.
     */
    public static void startVecnaKillTransform() {
        vecnaKillTransformActive = true;
        vecnaKillStartTime = System.currentTimeMillis();

        // Start the flicker effect immediately - this will get progressively more intense
        isFlickering = true;
        // Decremented once per tick, this value would take about 2.1 billion ticks to run out,
        // over three years at 20 ticks per second. The flicker therefore only stops through the
        // transform's own timeline, endVecnaKillTransform, lockVecnaKillTransform or the lair
        // cancel.
        flickerTicksRemaining = Integer.MAX_VALUE; // Keep flickering until the transform ends
        flickerCounter = 0;
        // The transform starts at 0.3, below the 0.5 swap threshold, so textures begin unswapped.
        upsideDownIntensity = 0.3f; // Start slightly transparent

        upsideDownActive = true;

        // Reset tracking state
        previousIntensity = 0.0f;
        wasActive = false;
        rebuildTickCounter = 0;
        isFadingOut = false;

        // Calculate the effect area
        class_310 client = class_310.method_1551();
        if (client.field_1724 != null) {
            int playerX = (int) client.field_1724.method_23317();
            int playerZ = (int) client.field_1724.method_23321();
            int viewDistance = client.field_1690.method_42503().method_41753();
            int effectRadius = (viewDistance + 2) * 16;

            effectMinX = playerX - effectRadius;
            effectMaxX = playerX + effectRadius;
            effectMinZ = playerZ - effectRadius;
            effectMaxZ = playerZ + effectRadius;
        }

        // Force initial chunk rebuild
        scheduleChunksForRebuild();
    }

    /**
     * End the Vecna kill transform and start the fade-out.
     */
    public static void endVecnaKillTransform() {
        // Calling this with no transform running does nothing, so a fade-out already in progress
        // is not restarted.
        if (!vecnaKillTransformActive) return;

        vecnaKillTransformActive = false;
        vecnaKillStartTime = 0;

        // Stop flickering and start fade out
        isFlickering = false;
        flickerTicksRemaining = 0;
        upsideDownActive = false;
        isFadingOut = true;
        isFadeOutFlickering = true;
        fadeOutFlickerTicks = FLICKER_DURATION;
        // The texture flicker starts from the current intensity, so the last transform frame does
        // not jump before the fade-out flicker takes over.
        textureFlickerIntensity = upsideDownIntensity;
    }

    /**
     * Check if Vecna kill transform is active.
     */
    public static boolean isVecnaKillTransformActive() {
        return vecnaKillTransformActive;
    }

    /**
     * Force lock the Vecna kill transform to 100%.
     * Unlike startVecnaKillTransform, this does NOT reset the timer.
     */
    public static void lockVecnaKillTransform() {
        // The start time is left alone. If no transform was running, vecnaKillStartTime is 0, so
        // the next update sees an elapsed time far past PHASE_4_END_MS and keeps the intensity at
        // 1.0.
        if (!vecnaKillTransformActive) {
            vecnaKillTransformActive = true;
        }

        // Fix to max intensity
        upsideDownIntensity = 1.0f;
        isFlickering = false;
        flickerTicksRemaining = 0;
        upsideDownActive = true;

        // Ensure chunks update if needed
        scheduleChunksForRebuild();
    }

    /**
     * Update the Vecna kill transform animation.
     * This handles the timeline based on vecnaKillStartTime.
     */
    private static void updateVecnaKillTransform() {
        if (!vecnaKillTransformActive) return;

        long elapsedMs = System.currentTimeMillis() - vecnaKillStartTime;

        // Phase-based intensity and flickering control
        float targetIntensity;
        float flickerChance; // Chance of being bright vs dim during flickering

        // The target rises through the phases: 0.2 to 0.35, 0.35 to 0.55, 0.55 to 0.80, then 0.80
        // to 0.95. For example, at 4000 ms the phase 2 progress is 0.5, giving a target of 0.45.
        if (elapsedMs < PHASE_1_END_MS) {
            // Phase 1: Initial flicker - moderate intensity
            float progress = elapsedMs / (float) PHASE_1_END_MS;
            targetIntensity = 0.2f + progress * 0.15f; // 0.2 -> 0.35
            flickerChance = 0.2f; // Mostly dim flickers (atmospheric)
        } else if (elapsedMs < PHASE_2_END_MS) {
            // Phase 2
            float progress = (elapsedMs - PHASE_1_END_MS) / (float)(PHASE_2_END_MS - PHASE_1_END_MS);
            targetIntensity = 0.35f + progress * 0.20f; // 0.35 -> 0.55
            flickerChance = 0.4f;
        } else if (elapsedMs < PHASE_3_END_MS) {
            // Phase 3: brighter
            float progress = (elapsedMs - PHASE_2_END_MS) / (float)(PHASE_3_END_MS - PHASE_2_END_MS);
            targetIntensity = 0.55f + progress * 0.25f; // 0.55 -> 0.80
            flickerChance = 0.6f; // More balanced
        } else if (elapsedMs < PHASE_4_END_MS) {
            // Phase 4: Settling to full - brightening up
            float progress = (elapsedMs - PHASE_3_END_MS) / (float)(PHASE_4_END_MS - PHASE_3_END_MS);
            targetIntensity = 0.80f + progress * 0.15f; // 0.80 -> 0.95
            flickerChance = 0.8f; // Mostly bright flickers
        } else {
            // After transformation: Stay at full brightness
            upsideDownIntensity = 1.0f;
            isFlickering = false;
            scheduleChunksForRebuild();
            return;
        }

        // Apply flickering effect with phase-appropriate behavior
        flickerCounter++;

        if (flickerCounter >= FLICKER_RATE) {
            flickerCounter = 0;

            // Determine flicker intensity based on phase
            if (flickerRandom.nextFloat() < flickerChance) {
                // Bright flash above target
                upsideDownIntensity = targetIntensity + flickerRandom.nextFloat() * (1.0f - targetIntensity);
            } else {
                // Dim flash below target
                upsideDownIntensity = flickerRandom.nextFloat() * targetIntensity * 0.5f;
            }

            scheduleChunksForRebuild();
        }
    }

    /**
     * Force chunk rebuilds around the player.
     * This triggers re-meshing of chunks to swap between normal/upside-down textures.
     */
    private static void scheduleChunksForRebuild() {
        class_310 client = class_310.method_1551();
        if (client.field_1769 != null && client.field_1724 != null && client.field_1687 != null) {
            int playerX = (int) client.field_1724.method_23317();
            int playerZ = (int) client.field_1724.method_23321();
            int viewDistance = client.field_1690.method_42503().method_41753();

            // View distance plus 2 chunks
            int rebuildRadius = (viewDistance + 2) * 16; // 2 extra chunks = 32 blocks
            int minX = playerX - rebuildRadius;
            int minY = client.field_1687.method_31607();
            int minZ = playerZ - rebuildRadius;
            int maxX = playerX + rebuildRadius;
            int maxY = client.field_1687.method_31600() - 1;
            int maxZ = playerZ + rebuildRadius;

            client.field_1769.method_18146(minX, minY, minZ, maxX, maxY, maxZ);
        }
    }

    /**
     * Force chunk rebuilds for the expanded effect area (player's movement history).
     * Used during fade-out to ensure all previously-modified blocks are rebuilt.
     */
    private static void scheduleExpandedChunksForRebuild() {
        class_310 client = class_310.method_1551();
        if (client.field_1769 != null && client.field_1687 != null) {
            int minY = client.field_1687.method_31607();
            int maxY = client.field_1687.method_31600() - 1;

            client.field_1769.method_18146(effectMinX, minY, effectMinZ, effectMaxX, maxY, effectMaxZ);
        }
    }

    /**
     * Check if the local player is inside the Vecna's Lair area.
     * Used to instantly cancel effects when entering the lair.
     */
    private static boolean isPlayerInVecnaLair() {
        class_310 client = class_310.method_1551();
        if (client.field_1724 != null && client.field_1687 != null) {
            return VecnaLairClientUtil.isInVecnaLair(client.field_1687, client.field_1724.method_19538());
        }
        return false;
    }

    /**
     * Instantly cancel ALL Upside Down effects with no animation or transition.
     * This is used when entering the lair area to prevent any visual glitches.
     */
    private static void instantCancelAllEffects() {
        // Track if we had any active visual effects before clearing
        boolean hadActiveVisuals = upsideDownActive || upsideDownIntensity > 0
                || isFlickering || isFadeOutFlickering || textureFlickerIntensity > 0
                || vecnaKillTransformActive;

        // Also trigger a rebuild to remove any applied effects
        if (hadActiveVisuals) {
            // This must run before the area fields are zeroed below, because the expanded rebuild
            // reads them. Afterwards the movement history is lost.
            scheduleExpandedChunksForRebuild();
        }

        // Instantly reset ALL state - no animation
        vecnaKillTransformActive = false;
        vecnaKillStartTime = 0;
        upsideDownActive = false;
        upsideDownIntensity = 0.0f;
        upsideDownStartTick = 0;
        isFlickering = false;
        flickerTicksRemaining = 0;
        flickerCounter = 0;
        isFadeOutFlickering = false;
        fadeOutFlickerTicks = 0;
        textureFlickerIntensity = 0.0f;
        isFadingOut = false;
        wasActive = false;
        previousIntensity = 0.0f;
        rebuildTickCounter = 0;
        nightmareVisualTicks = 0;
        currentNightmareType = -1;

        // Also instantly end vision renderer
        VecnaVisionRenderer.endVision();

        // Reset effect areas completely
        effectMinX = 0;
        effectMaxX = 0;
        effectMinZ = 0;
        effectMaxZ = 0;

        // Force immediate chunk rebuild to clear any visual artifacts
        scheduleChunksForRebuild();
    }

    /**
     * Force refresh all chunks around the player.
     */
    public static void forceRefreshVisibleChunks() {
        scheduleChunksForRebuild();
    }
}
