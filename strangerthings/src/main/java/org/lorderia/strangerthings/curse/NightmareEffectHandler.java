package org.lorderia.strangerthings.curse;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_2338;
import net.minecraft.class_2398;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5819;
import net.minecraft.class_7923;

import org.lorderia.strangerthings.StrangerThingsMod;
import org.lorderia.strangerthings.network.VecnaCursePayload;
import org.lorderia.strangerthings.network.VecnaParticlePayload;

/**
 * Dream nightmare effect system for Vecna curse.
 * "The things that dreams are made of..."
 * 
 * When cursed with Vecna, players experience dream-like nightmares that can harm them:
 * - Spider swarm (sends player running)
 * - Hallucination mobs (burst from nowhere)
 * - Sudden height terror (teleport up high)
 * - Fatal height terror (fall from 150+ blocks)
 * - Vision flash (terrifying images)
 * - Clock tick (sound horror)
 * - Upside Down vision (inverted colors + sky turns red)
 */
public class NightmareEffectHandler {
    
    public enum NightmareType {
        SPIDER_SWARM,           // Large spider swarm, forces running
        HALLUCINATION_MOBS,     // Random hostile mobs materialize
        HEIGHT_TERROR,          // Teleport to extreme height
        HEIGHT_TERROR_FATAL,    // Fall from 150+ blocks without rescue
        VISION_FLASH,           // Terrifying image overlay
        CLOCK_TICK,             // Horror sound effects
        UPSIDE_DOWN_VISION     // Inverted world colors + red sky
    }
    
    /**
     * Get a random nightmare type (the fatal height terror is never picked here)
     */
    public static NightmareType getRandomNightmareType(class_5819 random) {
        // The roll is checked against cumulative bounds, so each type's share is the gap to the
        // previous bound (for example 0.58 − 0.45 = 13% for HEIGHT_TERROR). The shares add to
        // 100%. Moving or reordering a bound changes two shares at once, and HEIGHT_TERROR_FATAL
        // is never returned.
        float roll = random.method_43057();
        if (roll < 0.25f) return NightmareType.SPIDER_SWARM; // 25%
        if (roll < 0.45f) return NightmareType.HALLUCINATION_MOBS; // 20%
        if (roll < 0.58f) return NightmareType.HEIGHT_TERROR; // 13%
        if (roll < 0.70f) return NightmareType.VISION_FLASH; // 12%
        if (roll < 0.85f) return NightmareType.UPSIDE_DOWN_VISION; // 15%
        return NightmareType.CLOCK_TICK; // 15%
    }
    
    /**
     * Trigger a specific nightmare effect on a player
     */
    public static void triggerNightmare(class_3222 player, NightmareType type) {
        StrangerThingsMod.LOGGER.info("Triggering nightmare {} for {}", 
            type, player.method_5477().getString());
        
        // This is a switch statement, not an expression, so it does not have to cover every
        // constant. A new NightmareType without a case here compiles but triggers nothing.
        switch (type) {
            case SPIDER_SWARM -> triggerSpiderSwarm(player);
            case HALLUCINATION_MOBS -> triggerHallucinationMobs(player);
            case HEIGHT_TERROR -> triggerHeightTerror(player);
            // triggerHeightTerrorFatal is private, so passing HEIGHT_TERROR_FATAL here is the only
            // way to reach it.
            case HEIGHT_TERROR_FATAL -> triggerHeightTerrorFatal(player);
            case VISION_FLASH -> triggerVisionFlash(player);
            case CLOCK_TICK -> triggerClockTick(player);
            case UPSIDE_DOWN_VISION -> triggerUpsideDownVision(player);
        }
    }
    
    /**
     * Spawn a large spider swarm around the player that vanishes when approached or after a while
     */
    private static void triggerSpiderSwarm(class_3222 player) {
        class_3218 world = (class_3218) player.method_37908();
        double px = player.method_23317();
        double py = player.method_23318();
        double pz = player.method_23321();
        
        // Eerie swarm sound from multiple sources
        world.method_43128(null, px, py, pz, class_3417.field_15170,
            class_3419.field_15251, 2.5f, 0.5f);
        world.method_43128(null, px, py, pz, class_3417.field_15170,
            class_3419.field_15251, 2.0f, 0.8f);
        world.method_43128(null, px, py, pz, class_3417.field_14760,
            class_3419.field_15251, 3.0f, 0.6f);
        
        int spiderCount = 30 + player.method_59922().method_43048(21); // 30-50 spiders
        List<class_1297> spawnedSpiders = new ArrayList<>();
        
        for (int i = 0; i < spiderCount; i++) {
            // Create organic swarm clusters around player
            double angle = (Math.PI * 2.0 * i / spiderCount) + (player.method_59922().method_43058() * 0.3);
            double distance = 3.0 + player.method_59922().method_43058() * 4.0; // 3-7 blocks from player for dense swarm
            double sx = px + Math.cos(angle) * distance;
            double sz = pz + Math.sin(angle) * distance;
            
            // Find ground level for spawning
            class_2338 spawnPos = findSafeSpiderSpawn(world, sx, py, sz);
            // Skipped positions are not retried, so fewer than spiderCount spiders may spawn. The
            // list can even be empty, and the first despawn check then just clears it and stops.
            if (spawnPos == null) continue; // Skip if no safe spawn found
            
            // 25% one spider type, 75% the other
            class_1299<?> spiderType = player.method_59922().method_43057() < 0.25f 
                ? class_1299.field_6084 
                : class_1299.field_6079;
            class_1297 spider = spiderType.method_5883(world);
            
            if (spider != null) {
                spider.method_23327(spawnPos.method_10263() + 0.5, spawnPos.method_10264(), spawnPos.method_10260() + 0.5);
                
                if (spider instanceof class_1308 mobEntity) {
                    // AGGRESSIVE SWARM BEHAVIOR
                    mobEntity.method_5980(player);
                    mobEntity.method_19540(true);
                    mobEntity.method_5803(true);
                    mobEntity.method_20803(0);
                    mobEntity.method_5971();
                }
                
                spider.method_5780("vecna_hallucination");
                spider.method_5780("owner_uuid:" + player.method_5845());
                
                world.method_8649(spider);
                spawnedSpiders.add(spider);
            }
        }
        
        // Shadowy dread particles (VecnaParticlePayload)
        String smokeId = class_7923.field_41180.method_10221(class_2398.field_11237).toString();
        for (int i = 0; i < 40; i++) {
            // (random − 0.5) * 12.0 spreads particles up to 6 blocks either side of the player on
            // X and Z.
            double particleX = px + (player.method_59922().method_43058() - 0.5) * 12.0;
            double particleY = py + player.method_59922().method_43058() * 2.0;
            double particleZ = pz + (player.method_59922().method_43058() - 0.5) * 12.0;
            VecnaParticlePayload.send(player, smokeId, particleX, particleY, particleZ,
                1, 0.01, 0.0, 0.0, 0.0);
        }
        
        // Schedule PROXIMITY-BASED despawning with dread effects
        // Despawns when: player gets within 2.5 blocks, by random chance after 4 seconds, or when time runs out
        int maxTicksBeforeDespawn = 120 + player.method_59922().method_43048(60); // 6-9 seconds
        // The same spawnedSpiders list is handed to every rescheduled check and shrinks as spiders
        // vanish, so nothing else should modify it.
        scheduleSpiderProximityDespawn(world, player, spawnedSpiders, 0, maxTicksBeforeDespawn);
    }
    
    /**
     * Find a safe spawn position at ground level for spiders
     */
    private static class_2338 findSafeSpiderSpawn(class_3218 world, double x, double y, double z) {
        class_2338.class_2339 pos = new class_2338.class_2339((int)x, (int)y, (int)z);
        
        // Check from slightly above to below (spiders can climb but spawn on ground)
        for (int yOffset = 3; yOffset >= -5; yOffset--) {
            pos.method_33098((int)y + yOffset);
            
            // Valid spawn: solid ground below, air at spawn position and 2 blocks up
            if (!world.method_8320(pos).method_26215() && 
                world.method_8320(pos.method_10084()).method_26215() &&
                world.method_8320(pos.method_10086(2)).method_26215()) {
                return pos.method_10084(); // Spawn on top of ground
            }
        }
        
        return null; // No safe spawn found
    }
    
    /**
     * Schedule spider despawning when the player comes close or time runs out
     * Player should feel the swarm following them for a bit!
     */
    private static void scheduleSpiderProximityDespawn(class_3218 world, class_3222 player, 
                                                        List<class_1297> spiders, int ticksElapsed, int maxTicks) {
        // Each check runs 5 ticks after the previous one and schedules the next through the
        // delayed-action queue, not by direct recursion. The chain therefore never grows the call
        // stack.
        scheduleDelayedAction(5, () -> {
            // If the player fails the method_5805 check, the chain stops and removes every
            // remaining spider, so none outlive their target.
            if (!player.method_5805() || spiders.isEmpty()) {
                for (class_1297 spider : spiders) {
                    if (spider.method_5805()) {
                        spider.method_31472();
                    }
                }
                spiders.clear();
                return;
            }
            
            int newTicksElapsed = ticksElapsed + 5;
            boolean anyRemaining = false;
            
            // Removal goes through the iterator because removing from an ArrayList inside a
            // for-each loop would throw ConcurrentModificationException.
            for (Iterator<class_1297> it = spiders.iterator(); it.hasNext();) {
                class_1297 spider = it.next();
                
                if (!spider.method_5805()) {
                    it.remove();
                    continue;
                }
                
                double distance = spider.method_5858(player);
                // 6.25 is 2.5 squared, so the 2.5-block radius holds only if method_5858 yields a
                // squared distance. After 80 ticks each spider vanishes with 8% chance per check,
                // so one spider lasting 8 such checks survives with about 0.92^8 ≈ 0.51.
                boolean shouldVanish = (distance < 6.25) || // within 2.5 blocks
                                       (newTicksElapsed > 80 && player.method_59922().method_43057() < 0.08f); // Random chance after 4s
                
                if (shouldVanish) {
                    // Spider vanishes into darkness - subtle Vecna effect
                    if (spider.method_37908() instanceof class_3218 serverWorld) {
                        String smokeId = class_7923.field_41180.method_10221(class_2398.field_11237).toString();
                        VecnaParticlePayload.send(player, smokeId, spider.method_23317(), spider.method_23318() + 0.5, spider.method_23321(),
                            10, 0.03, 0.4, 0.3, 0.4);

                        // Disappear sound
                        serverWorld.method_43128(null, spider.method_23317(), spider.method_23318(), spider.method_23321(),
                            class_3417.field_14579, class_3419.field_15251,
                            0.3f, 1.5f); // High pitch = eerie
                    }

                    spider.method_31472();
                    it.remove();
                } else {
                    // Keep spiders aggressive and following
                    if (spider instanceof class_1308 mobEntity) {
                        // Target and aggression are set again on every check, so anything that
                        // cleared them between checks is overridden every 5 ticks.
                        mobEntity.method_20803(0);
                        mobEntity.method_5980(player);
                        mobEntity.method_19540(true);
                    }
                    anyRemaining = true;
                }
            }
            
            // Continue checking if spiders remain and time hasn't expired
            if (anyRemaining && newTicksElapsed < maxTicks) {
                scheduleSpiderProximityDespawn(world, player, spiders, newTicksElapsed, maxTicks);
            } else if (!spiders.isEmpty()) {
                // Final smoke burst for any remaining spiders
                for (class_1297 spider : spiders) {
                    if (spider.method_5805()) {
                        if (spider.method_37908() instanceof class_3218 serverWorld) {
                            String smokeId = class_7923.field_41180.method_10221(class_2398.field_11237).toString();
                            VecnaParticlePayload.send(player, smokeId, spider.method_23317(), spider.method_23318() + 0.5, spider.method_23321(),
                                8, 0.02, 0.3, 0.3, 0.3);
                        }
                        spider.method_31472();
                    }
                }
                spiders.clear();
            }
        });
    }
    
    /**
     * Spawn random hostile mobs around the player that disappear when approached or after time expires.
     * These represent hallucinations from Vecna's curse - terrifying monsters that vanish when you get close.
     */
    private static void triggerHallucinationMobs(class_3222 player) {
        class_3218 world = (class_3218) player.method_37908();
        double px = player.method_23317();
        double py = player.method_23318();
        double pz = player.method_23321();
        
        // Horrifying sound effect
        world.method_43128(null, px, py, pz, class_3417.field_14564.comp_349(),
            class_3419.field_15251, 2.0f, 0.3f);
        world.method_43128(null, px, py, pz, class_3417.field_38062,
            class_3419.field_15251, 1.5f, 0.5f);
        world.method_43128(null, px, py, pz, class_3417.field_14813,
            class_3419.field_15251, 1.0f, 0.6f);
        
        // Mobs appear 3-8 blocks away
        int mobCount = 15 + player.method_59922().method_43048(16); // 15-30 mobs
        List<class_1297> spawnedMobs = new ArrayList<>();
        
        for (int i = 0; i < mobCount; i++) {
            double angle = (Math.PI * 2 * i / mobCount) + (player.method_59922().method_43058() * 0.5);
            double distance = 3.0 + player.method_59922().method_43058() * 5.0; // 3-8 blocks away
            double mx = px + Math.cos(angle) * distance;
            double mz = pz + Math.sin(angle) * distance;
            
            // Spawn both ground-level and floating mobs for variety
            // Some mobs spawn on ground, some float at various heights
            double heightOffset = -2.0 + player.method_59922().method_43058() * 6.0; // -2 to +4 blocks from player Y
            double my = py + heightOffset;
            
            // If spawning on ground, find ground level
            class_2338 groundPos = findSpawnableGround(world, mx, my, mz);
            // groundPos is searched for every mob but used only 60% of the time. Otherwise the mob
            // keeps its random height of −2 to +4, which can be midair or inside blocks.
            if (groundPos != null && player.method_59922().method_43057() < 0.6f) {
                my = groundPos.method_10264(); // 60% chance for ground-level spawn
            }
            
            // Random mob type, weighted towards the first one
            class_1299<?> mobType = switch (player.method_59922().method_43048(8)) {
                case 0, 1 -> class_1299.field_6051;
                case 2 -> class_1299.field_6051;
                case 3, 4 -> class_1299.field_6079;
                case 5 -> class_1299.field_6091;
                case 6 -> class_1299.field_6076;
                default -> class_1299.field_6071;
            };
            
            class_1297 mob = mobType.method_5883(world);
            if (mob != null) {
                mob.method_23327(mx, my, mz);
                
                if (mob instanceof class_1308 mobEntity) {
                    // Make the mob go after the player
                    mobEntity.method_5980(player);
                    mobEntity.method_19540(true);
                    mobEntity.method_5803(true);
                    mobEntity.method_20803(0);
                    mobEntity.method_5971();
                }
                
                // Both tags are added before method_8649, so the entity already carries them when
                // it is added to the world.
                mob.method_5780("vecna_hallucination");
                mob.method_5780("owner_uuid:" + player.method_5845());
                
                world.method_8649(mob);
                spawnedMobs.add(mob);
            }
        }
        
        // Add smoke particles after mobs spawn
        String smokeId = class_7923.field_41180.method_10221(class_2398.field_11237).toString();
        for (int i = 0; i < 30; i++) {
            double particleX = px + (player.method_59922().method_43058() - 0.5) * 10.0;
            double particleY = py + player.method_59922().method_43058() * 3.0;
            double particleZ = pz + (player.method_59922().method_43058() - 0.5) * 10.0;
            VecnaParticlePayload.send(player, smokeId, particleX, particleY, particleZ, 1, 0.02, 0.0, 0.0, 0.0);
        }
        
        // Schedule REVERSE PROXIMITY despawning
        // Mobs despawn when: player moves within 2.5 blocks OR after 5-8 seconds OR by random chance after 3 seconds
        int maxTicksBeforeDespawn = 100 + player.method_59922().method_43048(60); // 5-8 seconds
        scheduleProximityDespawn(world, player, spawnedMobs, 0, maxTicksBeforeDespawn);
    }
    
    /**
     * Schedule checking for when to despawn hallucination mobs based on player proximity
     */
    private static void scheduleProximityDespawn(class_3218 world, class_3222 player, 
                                                  List<class_1297> mobs, int ticksElapsed, int maxTicks) {
        scheduleDelayedAction(5, () -> {
            if (!player.method_5805() || mobs.isEmpty()) {
                for (class_1297 mob : mobs) {
                    if (mob.method_5805()) {
                        mob.method_31472();
                    }
                }
                mobs.clear();
                return;
            }
            
            int newTicksElapsed = ticksElapsed + 5;
            boolean anyRemaining = false;
            
            for (Iterator<class_1297> it = mobs.iterator(); it.hasNext();) {
                class_1297 mob = it.next();
                
                if (!mob.method_5805()) {
                    it.remove();
                    continue;
                }
                
                // Check if player moved into danger zone
                double distance = mob.method_5858(player);
                // Same squared threshold as the spider check, but the random vanish starts after
                // 60 ticks and runs at 10% per check. A mob lasting 8 such checks survives with
                // about 0.9^8 ≈ 0.43.
                boolean shouldVanish = (distance < 6.25) || // within 2.5 blocks
                                       (newTicksElapsed > 60 && player.method_59922().method_43057() < 0.1f); // Random chance after 3s
                
                if (shouldVanish) {
                    // Teleport effect: sound + smoke
                    if (mob.method_37908() instanceof class_3218 serverWorld) {
                        String smokeId = class_7923.field_41180.method_10221(class_2398.field_11237).toString();
                        String soulId = class_7923.field_41180.method_10221(class_2398.field_23114).toString();
                        VecnaParticlePayload.send(player, smokeId, mob.method_23317(), mob.method_23318() + 1, mob.method_23321(),
                            15, 0.05, 0.3, 0.8, 0.3);
                        VecnaParticlePayload.send(player, soulId, mob.method_23317(), mob.method_23318() + 0.5, mob.method_23321(),
                            5, 0.02, 0.2, 0.5, 0.2);

                        // Vanish sound (soft teleport)
                        serverWorld.method_43128(null, mob.method_23317(), mob.method_23318(), mob.method_23321(),
                            class_3417.field_14812, class_3419.field_15251, 0.5f, 0.3f);
                    }
                    
                    mob.method_31472();
                    it.remove();
                } else {
                    // Keep mobs aggressive towards player
                    if (mob instanceof class_1308 mobEntity) {
                        mobEntity.method_20803(0);
                        mobEntity.method_5980(player);
                        mobEntity.method_19540(true);
                    }
                    anyRemaining = true;
                }
            }
            
            // Continue checking if mobs remain and time hasn't expired
            if (anyRemaining && newTicksElapsed < maxTicks) {
                scheduleProximityDespawn(world, player, mobs, newTicksElapsed, maxTicks);
            } else if (!mobs.isEmpty()) {
                // Time expired, despawn remaining with smoke
                for (class_1297 mob : mobs) {
                    if (mob.method_5805()) {
                        if (mob.method_37908() instanceof class_3218 serverWorld) {
                            String smokeId = class_7923.field_41180.method_10221(class_2398.field_11237).toString();
                            VecnaParticlePayload.send(player, smokeId, mob.method_23317(), mob.method_23318() + 1, mob.method_23321(),
                                10, 0.03, 0.3, 0.6, 0.3);
                        }
                        mob.method_31472();
                    }
                }
                mobs.clear();
            }
        });
    }
    
    /**
     * Teleport player to extreme height (dangerous!)
     * The player is returned to the original position once within 15-20 blocks of the ground,
     * or after about 15 seconds at the latest
     */
    private static void triggerHeightTerror(class_3222 player) {
        // Save original position
        double origX = player.method_23317();
        double origY = player.method_23318();
        double origZ = player.method_23321();
        float origYaw = player.method_36454();
        float origPitch = player.method_36455();
        
        class_3218 world = (class_3218) player.method_37908();
        
        // Warning sound
        world.method_43128(null, origX, origY, origZ,
            class_3417.field_14879,
            class_3419.field_15251, 1.5f, 0.5f);
        
        // Launch player high (80-160 blocks)
        double height = 80.0 + player.method_59922().method_43058() * 80.0;
        // The empty set and pitch 90 place the player facing straight down, and origPitch is saved
        // so the rescue can restore it.
        player.method_48105(world, origX, origY + height, origZ,
            java.util.Set.of(), origYaw, 90.0f);
        
        // Prevent fall damage by resetting fallDistance
        player.field_6017 = 0.0f;
        
        // Schedule PROXIMITY-BASED rescue
        // Rescue when player is within 15-20 blocks of ground
        int safeDistance = 15 + player.method_59922().method_43048(6); // 15-20 blocks
        // Each rescue check runs every 3 ticks from here, and safeDistance is fixed for the whole
        // fall.
        scheduleGroundProximityCheck(world, player, origX, origY, origZ, origYaw, origPitch,
            safeDistance, 0);
    }
    
    /**
     * Fatal height terror - launches player to 150-200 blocks up with NO rescue.
     * Player must fall to death unless they find ground themselves.
     */
    private static void triggerHeightTerrorFatal(class_3222 player) {
        class_3218 world = (class_3218) player.method_37908();
        
        // Save original position
        double origX = player.method_23317();
        double origY = player.method_23318();
        double origZ = player.method_23321();
        float origYaw = player.method_36454();
        
        // Warning sound
        world.method_43128(null, origX, origY, origZ,
            class_3417.field_14879,
            class_3419.field_15251, 1.5f, 0.5f);
        
        // Launch player VERY high (150-200 blocks)
        double height = 150.0 + player.method_59922().method_43058() * 50.0;
        // Unlike triggerHeightTerror, this uses method_14251, saves no pitch and leaves field_6017
        // as it is, so the fall counts in full.
        player.method_14251(world, origX, origY + height, origZ,
            origYaw, 90.0f);
        
        // Fall distance is not reset and no rescue is scheduled
        
        StrangerThingsMod.LOGGER.info("Triggered FATAL height terror on {} - no rescue!", 
            player.method_5477().getString());
    }
    
    /**
     * Trigger a horrifying vision flash
     */
    private static void triggerVisionFlash(class_3222 player) {
        VecnaCursePayload.sendNightmareEffect(player, NightmareType.VISION_FLASH);
        
        // Sound effect
        class_3218 world = (class_3218) player.method_37908();
        world.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
            class_3417.field_38068, class_3419.field_15251, 2.0f, 0.5f);
    }
    
    /**
     * Trigger horror clock tick sound loop
     */
    private static void triggerClockTick(class_3222 player) {
        class_3218 world = (class_3218) player.method_37908();
        
        // Clock sound effect
        world.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
            class_3417.field_17265, class_3419.field_15251, 2.0f, 0.6f);
        
        // Also send nightmare payload
        VecnaCursePayload.sendNightmareEffect(player, NightmareType.CLOCK_TICK);
    }
    
    /**
     * Trigger Upside Down vision with inverted colors and red sky.
     * Creates horrifying atmosphere like being in the Upside Down from Stranger Things.
     */
    private static void triggerUpsideDownVision(class_3222 player) {
        class_3218 world = (class_3218) player.method_37908();
        
        // Unsettling ambient sounds
        world.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
            class_3417.field_14564.comp_349(), class_3419.field_15251, 2.5f, 0.3f);
        world.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
            class_3417.field_38068, class_3419.field_15251, 1.5f, 0.6f);
        
        // Send vision effect packet (shader inversion + red sky)
        VecnaCursePayload.sendNightmareEffect(player, NightmareType.UPSIDE_DOWN_VISION);
        
        // Start random block placement effect (blocks appearing all around)
        UpsideDownBlockPlacer.startEffect(player);
        
        // Schedule end of effect after 10 seconds (200 ticks)
        scheduleDelayedAction(200, () -> {
            UpsideDownBlockPlacer.endEffect(player);
            StrangerThingsMod.LOGGER.info("Upside Down vision ended for {}", player.method_5477().getString());
        });
    }
    
    /**
     * Find the nearest block that a player would stand on
     */
    private static class_2338 findSpawnableGround(class_3218 world, double x, double y, double z) {
        class_2338.class_2339 pos = new class_2338.class_2339((int)x, (int)y + 5, (int)z);
        
        // Check from +5 down to 14 below
        for (int i = 0; i < 20; i++) {
            // Twenty iterations cover y+5 down to y−14. Only one air block above ground is
            // required here, while findSafeSpiderSpawn requires two.
            pos.method_33098((int)y + 5 - i);
            if (!world.method_8320(pos).method_26215() && 
                world.method_8320(pos.method_10084()).method_26215()) {
                return pos.method_10084(); // Return the air block to spawn at
            }
        }
        
        return null;
    }
    
    // Static action queue
    private static final java.util.concurrent.CopyOnWriteArrayList<DelayedAction> delayedActions = 
        new java.util.concurrent.CopyOnWriteArrayList<>();
    private static boolean tickListenerRegistered = false;
    
    private static class DelayedAction {
        int ticksRemaining;
        final Runnable action;
        
        DelayedAction(int ticksRemaining, Runnable action) {
            this.ticksRemaining = ticksRemaining;
            this.action = action;
        }
        
        void decrement() {
            ticksRemaining--;
        }
    }
    
    private static void ensureTickListenerRegistered() {
        if (tickListenerRegistered) return;
        tickListenerRegistered = true;
        
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Skipping early keeps the per-tick cost near zero while no nightmare is running.
            if (delayedActions.isEmpty()) return;
            
            // A snapshot is taken so that actions scheduled while running (the despawn and rescue
            // chains) are not decremented in the same tick. They start counting on the next tick.
            java.util.List<DelayedAction> toProcess = new java.util.ArrayList<>(delayedActions);
            java.util.List<DelayedAction> toRemove = new java.util.ArrayList<>();
            
            for (DelayedAction action : toProcess) {
                // Decrement comes before the check, so a delay of 5 runs on the 5th end-of-tick
                // after scheduling. A delay of 0 or 1 runs on the very next one.
                action.decrement();
                if (action.ticksRemaining <= 0) {
                    // The exception is caught so one failing action neither stops the others this
                    // tick nor stays queued. It is still added to toRemove.
                    try {
                        action.action.run();
                    } catch (Exception e) {
                        StrangerThingsMod.LOGGER.error("Error executing delayed nightmare action", e);
                    }
                    toRemove.add(action);
                }
            }
            
            // DelayedAction does not override equals, so removeAll removes only the exact
            // instances that ran.
            delayedActions.removeAll(toRemove);
        });
    }
    
    /**
     * Schedule a delayed action to run after a certain number of ticks
     */
    private static void scheduleDelayedAction(int delayTicks, Runnable action) {
        // The listener is registered lazily on the first schedule, and the flag keeps it from
        // being registered twice.
        ensureTickListenerRegistered();
        synchronized (delayedActions) {
            delayedActions.add(new DelayedAction(delayTicks, action));
        }
    }
    
    /**
     * Schedule a proximity check that rescues player when near ground
     */
    private static void scheduleGroundProximityCheck(class_3218 world, class_3222 player,
                                                      double origX, double origY, double origZ,
                                                      float origYaw, float origPitch,
                                                      int safeDistance, int ticksElapsed) {
        scheduleDelayedAction(3, () -> {
            // If the player fails the method_5805 check, the chain ends with no rescue and no
            // return to the original position.
            if (!player.method_5805()) return;
            
            // Prevent fall damage
            player.field_6017 = 0.0f;
            
            // The timeout is checked against newTicksElapsed > 300, so with 3-tick steps the
            // forced rescue happens at tick 303 at the latest.
            int newTicksElapsed = ticksElapsed + 3;
            
            // Check distance to ground
            double distanceToGround = findDistanceToGround(world, player);
            
            // Rescue when close to ground OR emergency timeout (15 seconds = 300 ticks)
            boolean shouldRescue = distanceToGround <= safeDistance || newTicksElapsed > 300;
            
            if (shouldRescue) {
                // Theatric rescue
                player.method_48105(world, origX, origY, origZ, 
                    java.util.Set.of(), origYaw, origPitch);
                // field_6017 is cleared on every check, not just at rescue, so fall distance never
                // builds up during the drop.
                player.field_6017 = 0.0f;
                
                // Safe landing sound
                world.method_43128(null, origX, origY, origZ,
                    class_3417.field_14879,
                    class_3419.field_15251, 1.0f, 1.0f);
            } else {
                // Keep checking
                scheduleGroundProximityCheck(world, player, origX, origY, origZ, 
                    origYaw, origPitch, safeDistance, newTicksElapsed);
            }
        });
    }
    
    /**
     * Find distance to the ground below player
     */
    private static double findDistanceToGround(class_3218 world, class_3222 player) {
        double playerY = player.method_23318();
        int playerX = (int) Math.floor(player.method_23317());
        int playerZ = (int) Math.floor(player.method_23321());
        
        // Scan downward to find first solid block
        for (int y = (int) playerY; y >= world.method_31607(); y--) {
            class_2338 pos = new class_2338(playerX, y, playerZ);
            if (!world.method_8320(pos).method_26215()) {
                // Found solid ground
                return playerY - y - 1.0; // Distance to top of solid block
            }
        }
        
        return 0.0; // At or below ground level
    }
}
