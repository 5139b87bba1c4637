/*
 * Plays a scripted animation of spawned block display entities, driven one frame per server tick.
 * The animation runs on static state: entityIds, tick, running and the spawn coordinates, all
 * shared between startAnimation, stopAnimation and the tick handler, so only one animation exists
 * at a time. startAnimation clears any earlier run, spawns one entity and starts the counter.
 * After register() has hooked onServerTick, each tick resolves the stored ids to entities and
 * recomputes every entity's transformation from the tick and the entity's index. The
 * transformation is built by computeTransformation from the scale, rotation and translation
 * keyframe methods. At tick 280 it adds 35 clones that form a ring, and at tick 440 it removes all
 * of them.
 */
package org.lorderia.strangerthings.world;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_2246;
import net.minecraft.class_3218;
import net.minecraft.class_4590;
import net.minecraft.class_8113;
import net.minecraft.server.MinecraftServer;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.lorderia.strangerthings.StrangerThingsMod;

/**
 * Keyframed BlockDisplayEntity animation demo.
 * Spawns a single block display, plays a scale/translation/rotation
 * animation, splits it into a ring of clones, then removes them all.
 */
public class BdeAnimationManager {

    // ── Phase frame boundaries (ticks) ──────────────────────────────────

    private static final int PHASE_APPEAR_END      = 15;   // scale-in with overshoot
    /**
     * Each phase runs up to its end value but does not include it. The keyframe methods test these
     * bounds in ascending order, so tick 15 already falls in the wait phase and tick 40 falls in
     * the pop phase.
     */
    private static final int PHASE_WAIT_END         = 40;   // hold at normal size
    private static final int PHASE_POP_END          = 80;   // elastic rise with stretch and wobble
    private static final int PHASE_SQUASH_END       = 100;  // squash before the leap
    private static final int PHASE_LEAP_END         = 150;  // spinning leap up to float height
    private static final int PHASE_FLOAT_END        = 210;  // floating in the air
    private static final int PHASE_SLAM_END         = 240;  // plunge back down
    private static final int PHASE_SETTLE_END       = 280;  // impact recoil and charge-up
    private static final int PHASE_RING_EXPAND_END  = 380;  // ring ripple expansion
    private static final int PHASE_RING_HOVER_END   = 410;  // ring hovers with a wave
    private static final int PHASE_DISAPPEAR_END    = 430;  // shrink and collapse out of existence
    private static final int PHASE_KILL             = 440;  // remove all entities

    // ── Animation params ────────────────────────────────────────────────
    private static final Vector3f FLOAT_POS = new Vector3f(0, 2.5f, 0); // +Y = up to sky

    // ── State ───────────────────────────────────────────────────────────
    private static final List<Integer> entityIds = new ArrayList<>();
    /**
     * Frame counter for the current run. It is 0 for the transformation set at spawn, and
     * onServerTick increments it before use, so ticked frames run from 1 to 440.
     */
    private static int tick = 0;
    /**
     * Gates onServerTick and stopAnimation. It is cleared on completion, when every tracked entity
     * has disappeared, or on stop.
     */
    private static boolean running = false;
    
    // Store spawn position for clones
    private static double spawnX = 0;
    /**
     * The clones are placed at these saved coordinates, not at wherever the first entity currently
     * is.
     */
    private static double spawnY = 0;
    private static double spawnZ = 0;

    // ── Registration ────────────────────────────────────────────────────

    public static void register() {
        // Without this registration onServerTick never runs, and the spawned entity keeps its
        // frame-0 transformation indefinitely.
        ServerTickEvents.END_SERVER_TICK.register(BdeAnimationManager::onServerTick);
    }

    // ── Public API ──────────────────────────────────────────────────────

    public static void startAnimation(class_3218 world, double x, double y, double z) {
        // Removes the entities of any earlier run before this run's static state is overwritten.
        // If creation fails below, the earlier run stays stopped.
        stopAnimation(world.method_8503());

        // The created object is cast and null-checked. On null, nothing is spawned and the state
        // stays as stopAnimation left it.
        class_8113.class_8115 bde = (class_8113.class_8115) class_1299.field_42460.method_5883(world);
        if (bde == null) {
            StrangerThingsMod.LOGGER.error("[BDE Demo] Failed to create BlockDisplayEntity");
            return;
        }

        // The coordinates are stored only after creation succeeded, so a failed start does not
        // move the spawn point of the ring.
        spawnX = x;
        spawnY = y;
        spawnZ = z;

        bde.method_5814(x, y, z);
        bde.method_48883(class_2246.field_10340.method_9564());
        // Set initial transformation for the first frame
        bde.method_48849(computeTransformation(0, 0, 1));
        // onServerTick re-applies these same arguments (2 and 0) on every frame except tick 430,
        // where it passes 0 instead of 2.
        bde.method_52524(2);
        bde.method_52525(0);
        world.method_8649(bde);

        // The original entity holds index 0. Clones are appended later as indices 1 to 35, and
        // that order is the index fed to the keyframe methods.
        entityIds.clear();
        entityIds.add(bde.method_5628());
        tick = 0;
        running = false;
        running = true;

        StrangerThingsMod.LOGGER.info("[BDE Demo] Spawned first entity at ({}, {}, {}), id={}",
                x, y, z, bde.method_5628());
    }

    /**
     * Returns early when idle. Otherwise it looks up each id in every world of the server and
     * removes the matches, then resets the list and the counter.
     */
    public static void stopAnimation(MinecraftServer server) {
        if (!running) return;
        running = false;
        // With a null server no entity is removed, but the tracking state is still cleared.
        if (server != null && !entityIds.isEmpty()) {
            for (class_3218 world : server.method_3738()) {
                for (int id : entityIds) {
                    class_1297 e = world.method_8469(id);
                    if (e != null) e.method_31472();
                }
            }
        }
        entityIds.clear();
        tick = 0;
        StrangerThingsMod.LOGGER.info("[BDE Demo] Stopped");
    }

    // ── Tick handler ────────────────────────────────────────────────────

    private static void onServerTick(MinecraftServer server) {
        // Skips work when idle or when there are no ids, so an idle server tick costs one check.
        if (!running || entityIds.isEmpty()) return;

        // The counter increments before anything else, so the first ticked frame is 1, one step
        // after the frame-0 transformation set at spawn.
        tick++;

        // Find all matching entities
        class_3218 spawnWorld = null;
        // Entities are re-resolved from their ids on every tick rather than held. An id that is
        // not found in any world is skipped, and spawnWorld ends as the last world in which a
        // match was found.
        List<class_8113.class_8115> trackedBdes = new ArrayList<>();
        for (class_3218 world : server.method_3738()) {
            for (int id : entityIds) {
                class_1297 e = world.method_8469(id);
                if (e instanceof class_8113.class_8115 bd) {
                    trackedBdes.add(bd);
                    spawnWorld = world;
                }
            }
        }

        // Once none of the ids resolve, the run ends quietly with no removal step and no log.
        if (trackedBdes.isEmpty()) {
            running = false;
            entityIds.clear();
            return;
        }

        // At tick 440 every resolved entity is removed and the run ends. Ids that did not resolve
        // are only dropped from the list.
        if (tick >= PHASE_KILL) {
            for (class_8113.class_8115 bde : trackedBdes) {
                bde.method_31472();
            }
            running = false;
            entityIds.clear();
            StrangerThingsMod.LOGGER.info("[BDE Demo] Animation complete");
            return;
        }

        // ── Spawn 35 clones (36 entities in total) to form the ring ──
        if (tick == PHASE_SETTLE_END && spawnWorld != null) {
            // Thirty-five clones plus the original give 36 ring slots. The angle is index * 2π /
            // 36, so each slot sits 10° from the next; for example, index 9 is at π/2.
            final int TOTAL_CLONES = 35; 
            // The loop runs i from 1 to 35 inclusive, leaving index 0 to the original entity.
            for (int i = 1; i < TOTAL_CLONES + 1; i++) {
                class_8113.class_8115 clone = (class_8113.class_8115) class_1299.field_42460.method_5883(spawnWorld);
                if (clone != null) {
                    clone.method_5814(spawnX, spawnY, spawnZ);
                    clone.method_48883(class_2246.field_10340.method_9564());
                    clone.method_52524(2);
                    clone.method_52525(0);
                    
                    // The first transformation is computed at tick 280 with total 36. At that tick
                    // every ripple progress is 0, so each clone starts at the origin with a scale
                    // of 0.0001.
                    clone.method_48849(computeTransformation(tick, i, TOTAL_CLONES + 1));

                    spawnWorld.method_8649(clone);
                    entityIds.add(clone.method_5628());
                    // Adding the clone to trackedBdes as well means the update loop below
                    // overwrites its transformation in this same tick, using the list position as
                    // its index.
                    trackedBdes.add(clone);
                }
            }
        }

        // Update every entity with the transformation for its index
        int total = entityIds.size();
        // The index is the entity's position in trackedBdes, while total comes from
        // entityIds.size(). Both agree only while every tracked id resolves.
        for (int i = 0; i < trackedBdes.size(); i++) {
            class_8113.class_8115 bde = trackedBdes.get(i);
            bde.method_48849(computeTransformation(tick, i, total));
            
            // On the single tick 430 the first argument becomes 0; on every other tick it stays 2.
            if (tick == PHASE_DISAPPEAR_END) {
                bde.method_52524(0);
            } else {
                bde.method_52524(2);
            }
            bde.method_52525(0);
        }
    }

    // ── Keyframe calculators ────────────────────────────────────────────

    private static class_4590 computeTransformation(int t, int index, int total) {
        // Tick 0 uses index 0 and total 1. Before the split the three keyframe methods do not
        // depend on the index, so the lone entity gets the same frames it would get as ring index
        // 0.
        Vector3f scale = computeScale(t, index, total);
        Quaternionf rotation = computeRotation(t, index, total);
        Vector3f posOffset = computeTranslation(t, index, total);

        // Pivot points for scaling (bottom centre) and rotation (block centre)
        Vector3f SCALE_CENTER = new Vector3f(0.5f, 0f, 0.5f); 
        // SCALE_CENTER keeps the bottom centre of the block fixed while it scales. ROT_CENTER
        // makes the rotation turn the block about its middle.
        Vector3f ROT_CENTER = new Vector3f(0.5f, 0.5f, 0.5f);

        // The spin is zero outside ticks 280 to 429, so both the translation turn and the left
        // rotation are skipped there.
        float globalSpin = 0f;
        // Spin the whole formation around the Y axis from the ring split until it disappears
        if (t >= PHASE_SETTLE_END && t < PHASE_DISAPPEAR_END) {
            // At tick 355, p is 0.5, easeOutCubic gives 0.875, and globalSpin is about 5.50 rad.
            // Because tick 430 is excluded, p tops out near 0.993, just short of a full turn.
            float p = (t - PHASE_SETTLE_END) / 150.0f;
            // easeOutCubic spin, one full turn over the period
            globalSpin = (float)(easeOutCubic(p) * Math.PI * 2.0);
        }

        // Build full local coordinate matrix:
        // Order: translation x leftRotation x scale x rightRotation
        Vector3f finalTranslation = new Vector3f(SCALE_CENTER);
        // Worked example with a uniform scale of 2 and no rotation: (0.5,0,0.5) minus (1,0,1)
        // gives (-0.5,0,-0.5). That shift keeps the scaled block's bottom centre where it was.
        // Subtracting ROT_CENTER, rotating and adding it back then turns that point about the
        // block centre.
        Vector3f sCs = new Vector3f(SCALE_CENTER).mul(scale);
        finalTranslation.sub(sCs);
        finalTranslation.sub(ROT_CENTER);
        finalTranslation.rotate(rotation);
        finalTranslation.add(ROT_CENTER);
        finalTranslation.add(posOffset);
        
        if (globalSpin != 0.0f) {
            // Turning the offset about Y moves the ring positions around the entity origin. The
            // matching left rotation below turns each block's orientation by the same angle.
            finalTranslation.rotateY(globalSpin);
        }
        
        // Pulls the translation toward (0.5,0,0.5) by the factor s. At tick 420, p is 0.5, easeIn
        // gives 0.125, and s is 0.875. At tick 429, s is about 0.09, so the ring contracts as it
        // shrinks.
        if (t >= PHASE_RING_HOVER_END && t < PHASE_DISAPPEAR_END) {
            float p = (t - PHASE_RING_HOVER_END) / 20.0f;
            float s = Math.max(0f, 1.0f - easeIn(p));
            // Scale the centered local pivot to collapse in-place
            finalTranslation.sub(new Vector3f(0.5f, 0.0f, 0.5f));
            finalTranslation.mul(s);
            finalTranslation.add(new Vector3f(0.5f, 0.0f, 0.5f));
        }

        Quaternionf finalLeftRotation = new Quaternionf();
        if (globalSpin != 0.0f) {
            finalLeftRotation.rotateY(globalSpin);
        }

        return new class_4590(finalTranslation, finalLeftRotation, scale, rotation);
    }


    /**
     * Returns the offset for each phase. FLOAT_POS.x and z are 0, so every phase before the split
     * moves only along Y.
     */
    private static Vector3f computeTranslation(int t, int index, int total) {
        if (t < PHASE_APPEAR_END) {
            return new Vector3f(0, 0, 0);
        }
        if (t < PHASE_WAIT_END) {
            return new Vector3f(0, 0, 0); 
        }

        // Rises from 0 to 1 block over ticks 40 to 79, with the elastic curve overshooting 1 early
        // on. For example, at p 0.1 the value is 1.25.
        if (t < PHASE_POP_END) {
            // Elastic pop
            float p = (float)(t - PHASE_WAIT_END) / (PHASE_POP_END - PHASE_WAIT_END);
            float eased = easeOutElastic(p);
            return new Vector3f(FLOAT_POS.x * eased, 1.0f * eased, FLOAT_POS.z * eased); // Rises 1 block
        }

        if (t < PHASE_SQUASH_END) {
            // Pre-jump holding
            return new Vector3f(FLOAT_POS.x, 1.0f, FLOAT_POS.z);
        }

        // Climbs from y=1 by dy=1.5 toward 2.5. easeOutBack overshoots above 2.5 before settling,
        // at the same time as the spin in computeRotation.
        if (t < PHASE_LEAP_END) {
            // Leap up to float height
            float p = (float)(t - PHASE_SQUASH_END) / (PHASE_LEAP_END - PHASE_SQUASH_END);
            float eased = easeOutBack(p);
            float dy = (FLOAT_POS.y - 1.0f);
            return new Vector3f(FLOAT_POS.x, 1.0f + dy * eased, FLOAT_POS.z);
        }

        if (t < PHASE_FLOAT_END) {
            // Hang time — gentle sine bob
            float p = (float)(t - PHASE_LEAP_END) / (PHASE_FLOAT_END - PHASE_LEAP_END);
            // Sin of p*4π gives two full bobs of ±0.2 over the 60 float ticks, and the value is 0
            // at both ends of the phase.
            float bob = (float)Math.sin(p * Math.PI * 4) * 0.2f;
            return new Vector3f(FLOAT_POS.x, FLOAT_POS.y + bob, FLOAT_POS.z);
        }

        if (t < PHASE_SLAM_END) {
            // Slam back down
            float p = (float)(t - PHASE_FLOAT_END) / (PHASE_SLAM_END - PHASE_FLOAT_END);
            // Cubic fall from 2.5 toward 0. At tick 225, p is 0.5, eased is 0.125, and y is
            // 2.1875.
            float eased = easeIn(p);
            return new Vector3f(FLOAT_POS.x * (1 - eased), FLOAT_POS.y * (1 - eased), FLOAT_POS.z * (1 - eased));
        }

        // This branch also covers the settle ticks 240 to 279, where rippleP clamps to 0 and the
        // offset is 0.
        if (t < PHASE_RING_EXPAND_END) {
            // Ring ripple expansion; before the split p is negative and clamps to the origin
            float p = (float)(t - PHASE_SETTLE_END) / (PHASE_RING_EXPAND_END - PHASE_SETTLE_END);
            // Overlapping wave delay
            float delay = ((float)index / total) * 0.4f; 
            // The delay reaches at most 35/36*0.4 ≈ 0.389, so every slot hits rippleP 1 by tick
            // 379. For index 18, the delay is 0.2, and at tick 330 p is 0.5, giving rippleP 0.5.
            float rippleP = Math.max(0, Math.min(1, (p - delay) / 0.6f));
            
            // Overshooting expansion
            float eased = easeOutBack(rippleP);
            
            float radius = 5.0f * eased; 
            float angle = (float)(index * 2 * Math.PI / total);
            
            // Lift each entity in an arc while it moves outward
            float heightOffset = (float)Math.sin(rippleP * Math.PI) * 0.5f;

            // Places the slot on a circle in the XZ plane. At full radius, index 9 (angle π/2)
            // sits at x=-5, z=0.
            return new Vector3f((float)(-Math.sin(angle) * radius), heightOffset, (float)(Math.cos(angle) * radius));
        }
        
        // Hover at full radius with a height wave running around the ring
        if (t < PHASE_RING_HOVER_END) {
            float radius = 5.0f;
            float angle = (float)(index * 2 * Math.PI / total);
            float wavePhase = (t - PHASE_RING_EXPAND_END) * 0.2f; 
            // Using angle*3 puts three height crests around the ring, and they travel as the tick
            // advances.
            float heightOffset = (float)Math.sin(wavePhase + angle * 3f) * 0.5f; 

            return new Vector3f((float)(-Math.sin(angle) * radius), heightOffset, (float)(Math.cos(angle) * radius));
        }
        
        if (t < PHASE_DISAPPEAR_END) {
            float p = (float)(t - PHASE_RING_HOVER_END) / (PHASE_DISAPPEAR_END - PHASE_RING_HOVER_END); 
            float angle = (float)(index * 2 * Math.PI / total);
            
            // Continue the wave while its amplitude fades out
            float wavePhase = (30 + (t - PHASE_RING_HOVER_END)) * 0.2f; 
            // The 30 equals the length of the hover phase (410-380), so wavePhase continues from
            // the hover's last value of 5.8 to 6.0 with no jump. The amplitude then fades by
            // 1-easeIn(p).
            float heightOffset = (float)Math.sin(wavePhase + angle * 3f) * 0.5f * (1f - easeIn(p));
            float radius = 5.0f;
            return new Vector3f((float)(-Math.sin(angle) * radius), heightOffset, (float)(Math.cos(angle) * radius));
        }

        // From tick 430 on, the offset is zero.
        return new Vector3f(0, 0, 0);
    }

    private static Vector3f computeScale(int t, int index, int total) {
        if (t < PHASE_APPEAR_END) {
            // Spawn scale with overshoot
            float p = t / (float)PHASE_APPEAR_END;
            // easeOutBack(0) is 0, so the clamp keeps the first frame at 0.0001 rather than zero.
            // The scale then overshoots past 1 before the phase ends.
            float eased = easeOutBack(p);
            float scale = Math.max(0.0001f, eased);
            return new Vector3f(scale, scale, scale);
        }
        if (t < PHASE_WAIT_END) return new Vector3f(1f, 1f, 1f);

        if (t < PHASE_POP_END) {
            // Upward stretch during the pop
            float p = (float)(t - PHASE_WAIT_END) / (PHASE_POP_END - PHASE_WAIT_END);
            float stretch = (float)(Math.sin(p * Math.PI)) * 0.3f;
            // Stretch peaks at the middle of the pop. At p 0.5 the scale is (0.85,1.3,0.85), and
            // it returns to about 1 at the phase edges.
            return new Vector3f(1f - stretch * 0.5f, 1f + stretch, 1f - stretch * 0.5f);
        }

        if (t < PHASE_SQUASH_END) {
            // Squash — shrink in Y, bulge out X/Z
            float p = (float)(t - PHASE_POP_END) / (PHASE_SQUASH_END - PHASE_POP_END);
            // Moves from (1,1,1) toward (1.5,0.5,1.5) on a cosine ease.
            float squashY = 1f - ease(p) * 0.5f;
            float bulgeX = 1f + ease(p) * 0.5f;
            return new Vector3f(bulgeX, squashY, bulgeX);
        }

        if (t < PHASE_LEAP_END) {
            float p = (float)(t - PHASE_SQUASH_END) / (PHASE_LEAP_END - PHASE_SQUASH_END);
            // The first 20% of the leap (ticks 100 to 109) grows the scale from (0.5,0.5,0.5)
            // toward (0.7,2.0,0.7).
            if (p < 0.2f) {
                // Launch — stretch
                float p2 = p / 0.2f;
                return new Vector3f(0.5f + ease(p2) * 0.2f, 0.5f + ease(p2) * 1.5f, 0.5f + ease(p2) * 0.2f);
            } else {
                // Mid-air — stretched, spinning
                float p2 = (p - 0.2f) / 0.8f;
                // Relaxes elastically from (0.7,2.0,0.7) toward (1.2,1.2,1.2), the base size of
                // the float phase.
                float sy = 2.0f - easeOutElastic(p2) * 0.8f;
                float sx = 0.7f + easeOutElastic(p2) * 0.5f;
                return new Vector3f(sx, sy, sx);
            }
        }

        if (t < PHASE_FLOAT_END) {
            // Hang time — breathing
            float p = (float)(t - PHASE_LEAP_END) / (PHASE_FLOAT_END - PHASE_LEAP_END);
            float breathe = (float)Math.sin(p * Math.PI * 4) * 0.1f;
            // X and Z swell while Y shrinks, with two breaths of ±0.1 matching the two bobs in
            // computeTranslation.
            return new Vector3f(1.2f + breathe, 1.2f - breathe, 1.2f + breathe);
        }

        if (t < PHASE_SLAM_END) {
            // Slam — stretch while falling
            float p = (float)(t - PHASE_FLOAT_END) / (PHASE_SLAM_END - PHASE_FLOAT_END);
            // Linear change from (1.2,1.2,1.2) toward (0.7,2.0,0.7) during the fall.
            return new Vector3f(1.2f - p * 0.5f, 1.2f + p * 0.8f, 1.2f - p * 0.5f);
        }

        if (t < PHASE_SETTLE_END) {
            float p = (float)(t - PHASE_SLAM_END) / (PHASE_SETTLE_END - PHASE_SLAM_END);
            // Impact shock, then compress and scale up
            if (p < 0.6f) {
                // Spring on ground
                float pRecoil = p / 0.6f;
                // A damped cosine with 2.5 cycles that starts at 0.5, giving (1.5,0.5,1.5) on
                // impact. The exp(-5p) factor shrinks it to under 1% by the end of the recoil.
                float recoil = (float)(Math.cos(pRecoil * Math.PI * 5) * Math.exp(-pRecoil * 5.0f)) * 0.5f;
                return new Vector3f(1f + recoil, 1f - recoil, 1f + recoil);
            } else {
                // Compress gathering power
                float pAnt = (p - 0.6f) / 0.4f;
                if (pAnt < 0.7f) {
                    float pDown = pAnt / 0.7f;
                    // v eases from 1 down to 0.3, and X and Z are kept 0.1 wider than Y.
                    float v = 1f - ease(pDown) * 0.7f;
                    return new Vector3f(v + 0.1f, v - 0.1f, v + 0.1f);
                } else {
                    // Burst back up in scale
                    float pUp = (pAnt - 0.7f) / 0.3f;
                    // Grows from 0.3 toward 2.0. On the next tick, 280, the ring branch starts
                    // every slot with rippleP 0, which gives a near-zero scale.
                    float v = 0.3f + easeIn(pUp) * 1.7f; // Scales up to 2.0f
                    return new Vector3f(v, v, v);
                }
            }
        }

        if (t < PHASE_RING_EXPAND_END) {
            // Ring scaling
            float p = (float)(t - PHASE_SETTLE_END) / (PHASE_RING_EXPAND_END - PHASE_SETTLE_END);
            float delay = ((float)index / total) * 0.4f; 
            float rippleP = Math.max(0, Math.min(1, (p - delay) / 0.6f));
            // easeOutBack overshoots before settling at full size
            float scale = Math.max(0.0001f, easeOutBack(rippleP));
            // The ring's base shape is wide and flat at (1.15,0.8,1.15), and each slot grows in as
            // its delayed ripple progresses.
            return new Vector3f(1.15f * scale, 0.8f * scale, 1.15f * scale);
        }

        if (t < PHASE_RING_HOVER_END) {
            // Gently pulsating volume
            float angle = (float)(index * 2 * Math.PI / total);
            float pulseWave = (t - PHASE_RING_EXPAND_END) * 0.2f;
            // Using angle*4 gives four ±0.15 pulses around the ring.
            float pulse = (float)(Math.sin(pulseWave + angle * 4f)) * 0.15f;
            return new Vector3f(1.15f + pulse, 0.8f + pulse, 1.15f + pulse);
        }
        
        if (t < PHASE_DISAPPEAR_END) {
            float p = (float)(t - PHASE_RING_HOVER_END) / (PHASE_DISAPPEAR_END - PHASE_RING_HOVER_END);
            float s = Math.max(0.0001f, 1.0f - easeIn(p));
            // Shrink out of existence while the pulse fades
            float angle = (float)(index * 2 * Math.PI / total);
            // Counting from 380 rather than 410 keeps the pulse continuous with the hover phase.
            // The pulse fades linearly while s fades cubically.
            float pulseWave = (t - PHASE_RING_EXPAND_END) * 0.2f;
            float pulse = (float)(Math.sin(pulseWave + angle * 4f)) * 0.15f * (1.0f - p);
            return new Vector3f((1.15f + pulse) * s, (0.8f + pulse) * s, (1.15f + pulse) * s);
        }

        // After tick 430 the scale stays at 0.0001 until the removal at tick 440.
        return new Vector3f(0.0001f, 0.0001f, 0.0001f);
    }

    private static Quaternionf computeRotation(int t, int index, int total) {
        if (t < PHASE_APPEAR_END) {
            return new Quaternionf();
        }
        if (t < PHASE_POP_END) {
            // Wobble; during the wait phase p is negative
            float p = (float)(t - PHASE_WAIT_END) / (PHASE_POP_END - PHASE_WAIT_END);
            // At tick 30, p is -0.25, so sin(-π/2) gives a wobble of -0.2 rad about Z and -0.1
            // about X.
            float wobble = (float)Math.sin(p * Math.PI * 2) * 0.2f;
            Quaternionf q = new Quaternionf();
            q.rotateZ(wobble);
            q.rotateX(wobble * 0.5f);
            return q;
        }
        if (t < PHASE_SQUASH_END) {
            return new Quaternionf();
        }

        if (t < PHASE_LEAP_END) {
            // Two full Y spins + one full X flip
            float p = (float)(t - PHASE_SQUASH_END) / (PHASE_LEAP_END - PHASE_SQUASH_END);
            
            // The yaw eases toward 4π with overshoot, while the pitch completes one 2π flip on a
            // cosine ease.
            float yaw = easeOutBack(p) * (float)Math.PI * 4.0f;
            float pitch = ease(p) * (float)Math.PI * 2.0f; // Forward flip
            
            Quaternionf q = new Quaternionf();
            q.rotateY(yaw);
            q.rotateX(pitch);
            return q;
        }

        if (t < PHASE_FLOAT_END) {
            // Slow half turn during float
            float p = (float)(t - PHASE_LEAP_END) / (PHASE_FLOAT_END - PHASE_LEAP_END);
            // Starting at 4π, a whole number of turns, lines up with the leap's end orientation.
            // The yaw then ends at 5π.
            float yaw = 4 * (float)Math.PI + p * (float)Math.PI;
            Quaternionf q = new Quaternionf();
            q.rotateY(yaw);
            return q;
        }

        if (t < PHASE_SLAM_END) {
            // Another half turn while falling, ending on a full turn
            float p = (float)(t - PHASE_FLOAT_END) / (PHASE_SLAM_END - PHASE_FLOAT_END);
            // The yaw goes from 5π to 6π. Because 6π is a whole number of turns, the orientation
            // matches the identity that index 0 gets in the settle ticks.
            float startYaw = 5 * (float)Math.PI;
            float targetYaw = 6 * (float)Math.PI;
            float yaw = startYaw + p * (targetYaw - startYaw);
            Quaternionf q = new Quaternionf();
            q.rotateY(yaw);
            return q;
        }

        // Also covers ticks 240 to 279. There rippleP is 0, so index 0 gets no pitch or roll and
        // angle 0, which is the identity.
        if (t < PHASE_RING_EXPAND_END) {
            // Ring tilt
            float p = (float)(t - PHASE_SETTLE_END) / (PHASE_RING_EXPAND_END - PHASE_SETTLE_END);
            float delay = ((float)index / total) * 0.4f; 
            float rippleP = Math.max(0, Math.min(1, (p - delay) / 0.6f));
            
            float angle = (float)(index * 2 * Math.PI / total);
            Quaternionf q = new Quaternionf();
            q.rotateY(angle);
            // Pitches each slot up to π/2 while it rolls through 4π, two full turns, with
            // ease-out.
            float pitch = ease(rippleP) * (float)Math.PI / 2.0f;
            q.rotateX(pitch);
            
            // Roll 2 full turns
            float roll = easeOutCubic(rippleP) * (float)Math.PI * 4.0f;
            q.rotateZ(roll);
            return q;
        }
        
        if (t < PHASE_RING_HOVER_END) {
            // Ring tilt with a per-index roll wobble
            float angle = (float)(index * 2 * Math.PI / total);
            Quaternionf q = new Quaternionf();
            q.rotateY(angle);
            // A 4π roll is a whole number of turns, so this base orientation matches the end of
            // the expansion, and only the wobble is added.
            q.rotateX((float)Math.PI / 2.0f); // Fully horizontal, facing out

            float wavePhase = (t - PHASE_RING_EXPAND_END) * 0.2f;
            // A cosine roll of ±0.1 rad, with three crests around the ring that travel along with
            // the height wave.
            float rollWobble = (float)Math.cos(wavePhase + angle * 3f) * 0.1f;
            q.rotateZ(rollWobble);

            return q;
        }

        if (t < PHASE_DISAPPEAR_END) {
            float p = (float)(t - PHASE_RING_HOVER_END) / (PHASE_DISAPPEAR_END - PHASE_RING_HOVER_END);
            
            float angle = (float)(index * 2 * Math.PI / total);
            Quaternionf q = new Quaternionf();
            q.rotateY(angle);
            q.rotateX((float)Math.PI / 2.0f); // Fully horizontal, facing out

            // Roll wobble fading out
            float wavePhase = (30 + (t - PHASE_RING_HOVER_END)) * 0.2f;
            // Uses the same phase continuity as the translation. The wobble fades to about 3% of
            // its size by tick 429.
            float rollWobble = (float)Math.cos(wavePhase + angle * 3f) * 0.1f * (1.0f - easeIn(p));
            q.rotateZ(rollWobble);

            return q;
        }

        // From tick 430 on, no rotation is applied.
        return new Quaternionf(); // Identity
    }

    // ── Easing functions ────────────────────────────────────────────────

    /** Smooth ease-in-out (cosine) */
    private static float ease(float p) {
        // Maps 0 to 0, 0.5 to 0.5 and 1 to 1, easing at both ends. Inputs are not clamped.
        return (float)(1 - Math.cos(p * Math.PI)) * 0.5f;
    }

    /** Ease in (cubic) */
    private static float easeIn(float p) {
        // Cubing gives 0.5 → 0.125, so most of the change comes late in the phase.
        return p * p * p;
    }

    /** Ease out cubic */
    private static float easeOutCubic(float p) {
        // 0.5 → 0.875, so most of the change comes early in the phase.
        return (float)(1 - Math.pow(1 - p, 3));
    }

    /**
     * Classic easeOutBack — overshoots the target by ~10%, then settles.
     */
    private static float easeOutBack(float t) {
        // Clamping lets callers pass negative or over-range progress values, such as ring ripples
        // that have not started or have finished.
        t = Math.max(0, Math.min(1, t));
        float c1 = 1.70158f;
        float c3 = c1 + 1;
        // Returns 0 at t=0 and exactly 1 at t=1, rising above 1 in between before returning to it.
        return 1 + c3 * (float)Math.pow(t - 1, 3) + c1 * (float)Math.pow(t - 1, 2);
    }

    /** Elastic out — bounce wobble */
    private static float easeOutElastic(float t) {
        // The ends are fixed at exactly 0 and 1, outside the decaying oscillation.
        if (t <= 0) return 0;
        if (t >= 1) return 1;
        float c4 = (float)(2 * Math.PI / 3);
        // At t=0.1, 2^-1 is 0.5 and sin(0.25*c4) is 0.5, so the result is 1.25. The swing decays
        // by half every 0.1 of progress.
        return (float)(Math.pow(2, -10 * t) * Math.sin((t * 10 - 0.75f) * c4) + 1);
    }
}
