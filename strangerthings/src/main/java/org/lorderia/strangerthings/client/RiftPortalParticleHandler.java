/*
 * Adds client-side particle effects around rift portals whenever ImmersivePortalsCompat reports
 * the portal library as loaded. register hooks onClientTick to the end of each client tick. On
 * every second tick, onClientTick scans portals near the player, keeps those tagged
 * strangerthings:rift_portal, and passes each one to spawnPortalBorderParticles. Each portal's
 * area (width times height) is kept in a static map keyed by its UUID between scans; a rise larger
 * than GROWTH_THRESHOLD marks the portal as growing, which raises particle counts and chances.
 * Portals lying mostly flat get a jagged elliptical ring, others a rectangular outline, plus
 * occasional particles inside the surface.
 */
package org.lorderia.strangerthings.client;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_238;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_638;

import org.lorderia.strangerthings.StrangerThingsMod;
import org.lorderia.strangerthings.compat.ImmersivePortalsCompat;

import qouteall.imm_ptl.core.portal.Portal;

@Environment(EnvType.CLIENT)
public class RiftPortalParticleHandler {
    /**
     * One unseeded instance shared by every spawn call, so the scatter pattern differs from run to
     * run.
     */
    private static final Random random = new Random();
    /**
     * Combined with the player's position to build the region searched for portals on each scan.
     */
    private static final double PARTICLE_RADIUS = 32.0; // Spawn particles around player
    private static final int PARTICLES_PER_TICK = 4;
    /**
     * Because the normal is unit length, a component above 0.75 in magnitude means the normal lies
     * within about 41 degrees of that axis.
     */
    private static final double FLOOR_PORTAL_Y_THRESHOLD = 0.75; // Threshold to detect floor portals
    
    // Track portal sizes for growth detection
    private static final Map<UUID, Double> previousPortalSizes = new HashMap<>();
    /**
     * Compared against the change in area between two scans, which are two ticks apart; a shrink,
     * no change or a rise of 0.05 or less all count as not growing.
     */
    private static final double GROWTH_THRESHOLD = 0.05; // Minimum size increase to detect growth
    
    // Performance optimization: only spawn particles every other tick
    private static int tickCounter = 0;
    
    /**
     * Call once during client setup, because each call adds another tick listener and would run
     * the whole effect again on every tick.
     */
    public static void register() {
        ClientTickEvents.END_CLIENT_TICK.register(RiftPortalParticleHandler::onClientTick);
        StrangerThingsMod.LOGGER.info("[RiftPortal] Registered enhanced particle effect handler");
    }
    
    private static void onClientTick(class_310 client) {
        if (!ImmersivePortalsCompat.isLoaded()) {
            return;
        }
        
        class_638 world = client.field_1687;
        // Returning before the counter increments means ticks with no world or player don't count
        // toward the every-other-tick rhythm.
        if (world == null || client.field_1724 == null || client.method_1493()) {
            return;
        }
        
        // Performance: only spawn particles every other tick
        tickCounter++;
        // The alternation survives int overflow, since Java gives -1 for a negative odd remainder,
        // which is still nonzero.
        if (tickCounter % 2 != 0) {
            return;
        }
        
        class_243 playerPos = client.field_1724.method_19538();
        
        // Find all rift portals near the player
        for (Portal portal : world.method_8390(Portal.class, class_238.method_29968(playerPos).method_1014(PARTICLE_RADIUS), p -> true)) {
            // The literal goes first in equals, so a portal with a null tag is skipped instead of
            // throwing.
            String portalTag = portal.portalTag;
            if (!"strangerthings:rift_portal".equals(portalTag)) {
                continue;
            }
            
            // Calculate portal size and check if it's growing
            double currentSize = portal.getWidth() * portal.getHeight();
            // For example, a 2 by 3 portal stores 6.0; if the next scan sees it at 2.1 by 3, the
            // area 6.3 exceeds the stored 6.0 by 0.3, so it counts as growing. A portal seen for
            // the first time has no stored size and never counts as growing.
            Double previousSize = previousPortalSizes.get(portal.method_5667());
            boolean isGrowing = previousSize != null && (currentSize - previousSize) > GROWTH_THRESHOLD;
            // The write happens after the comparison so the next scan measures growth against this
            // one.
            previousPortalSizes.put(portal.method_5667(), currentSize);
            
            // Spawn particles around the portal's border
            spawnPortalBorderParticles(world, portal, isGrowing);
        }
        
        // Clean up tracked sizes periodically
        if (tickCounter % 200 == 0) {
            previousPortalSizes.entrySet().removeIf(entry -> world.method_8469(0) == null);
        }
    }
    
    /**
     * Spends its random budget on one batch: particleCount border points, each with several
     * independent particle layers, then up to three single particles on or near the surface.
     */
    private static void spawnPortalBorderParticles(class_638 world, Portal portal, boolean isGrowing) {
        class_243 portalCenter = portal.method_19538();
        double width = portal.getWidth();
        double height = portal.getHeight();
        
        // Get portal orientation vectors
        class_243 axisW = portal.getAxisW();
        class_243 axisH = portal.getAxisH();
        class_243 normal = axisW.method_1036(axisH).method_1029();
        
        // Check if this is a floor portal (normal pointing mostly up/down)
        boolean isFloorPortal = Math.abs(normal.field_1351) > FLOOR_PORTAL_Y_THRESHOLD;
        
        // Particle intensity multiplier for growth effect
        int particleCount = isGrowing ? 8 : 4;
        
        // Spawn particles along the portal's border
        for (int i = 0; i < particleCount; i++) {
            // Create particle position based on portal type
            class_243 particlePos;
            
            if (isFloorPortal) {
                // Floor portal - create circular/elliptical border with slight waviness
                double angle = random.nextDouble() * Math.PI * 2;
                
                // Add slight variation to create more organic, jagged edge
                double radiusVariation = 0.85 + random.nextDouble() * 0.3; // 0.85 to 1.15
                double edgeOffsetW = width * 0.5 * radiusVariation;
                double edgeOffsetH = height * 0.5 * (0.85 + random.nextDouble() * 0.3);
                
                // The final term pushes the point up to 0.075 to either side of the portal plane.
                particlePos = portalCenter
                    .method_1019(axisW.method_1021(Math.cos(angle) * edgeOffsetW))
                    .method_1019(axisH.method_1021(Math.sin(angle) * edgeOffsetH))
                    .method_1019(normal.method_1021((random.nextDouble() - 0.5) * 0.15)); // Slight depth variation
            } else {
                // Wall portal - create rectangular border
                double edgeChoice = random.nextDouble() * 4; // 0-4 for each edge
                // (t - 0.5) maps t to [-0.5, 0.5), so the point spans the full edge centred on the
                // portal; with width 4 and t = 0.25, the offset along axisW is -1.
                double t = random.nextDouble(); // 0-1 along the edge
                
                // Each of the four edges is picked with equal chance whatever its length, so the
                // two shorter edges end up with denser particles.
                if (edgeChoice < 1) {
                    // Top edge
                    particlePos = portalCenter
                        .method_1019(axisW.method_1021((t - 0.5) * width))
                        .method_1019(axisH.method_1021(height / 2));
                } else if (edgeChoice < 2) {
                    // Bottom edge
                    particlePos = portalCenter
                        .method_1019(axisW.method_1021((t - 0.5) * width))
                        .method_1019(axisH.method_1021(-height / 2));
                } else if (edgeChoice < 3) {
                    // Left edge
                    particlePos = portalCenter
                        .method_1019(axisW.method_1021(-width / 2))
                        .method_1019(axisH.method_1021((t - 0.5) * height));
                } else {
                    // Right edge
                    particlePos = portalCenter
                        .method_1019(axisW.method_1021(width / 2))
                        .method_1019(axisH.method_1021((t - 0.5) * height));
                }
            }
            
            // Add a small random offset around the border position
            particlePos = particlePos.method_1031(
                (random.nextDouble() - 0.5) * 0.2,
                (random.nextDouble() - 0.5) * 0.2,
                (random.nextDouble() - 0.5) * 0.2
            );
            
            // Spawn multiple particle types, with higher chances when the portal is growing
            
            // Core sparkles
            float sparkleChance = isGrowing ? 0.85f : 0.6f;
            // Each layer draws its own random number, so one border point can emit several
            // particle types or none; on average this layer gives 2.4 particles per scan normally
            // and 6.8 while growing.
            if (random.nextFloat() < sparkleChance) {
                world.method_8406(
                    class_2398.field_11208,
                    particlePos.field_1352, particlePos.field_1351, particlePos.field_1350,
                    (random.nextDouble() - 0.5) * 0.06, 
                    random.nextDouble() * 0.03, 
                    (random.nextDouble() - 0.5) * 0.06
                );
            }
            
            // Particles drifting slightly along the portal normal
            float soulChance = isGrowing ? 0.25f : 0.12f;
            // The horizontal velocity gets a bias of 0.01 times the normal's components, nudging
            // these particles out along the normal.
            if (random.nextFloat() < soulChance) {
                world.method_8406(
                    class_2398.field_23114,
                    particlePos.field_1352, particlePos.field_1351, particlePos.field_1350,
                    (random.nextDouble() - 0.5) * 0.02 + normal.field_1352 * 0.01,
                    random.nextDouble() * 0.015,
                    (random.nextDouble() - 0.5) * 0.02 + normal.field_1350 * 0.01
                );
            }
            
            // Additional layer scattered in all directions
            float reverseChance = isGrowing ? 0.2f : 0.08f;
            // The velocity is centred on zero on all three axes, so these particles spread in
            // every direction, unlike the upward-biased layers.
            if (random.nextFloat() < reverseChance) {
                world.method_8406(
                    class_2398.field_23190,
                    particlePos.field_1352, particlePos.field_1351, particlePos.field_1350,
                    (random.nextDouble() - 0.5) * 0.12, 
                    (random.nextDouble() - 0.5) * 0.12, 
                    (random.nextDouble() - 0.5) * 0.12
                );
            }
            
            // Subtle atmosphere (slightly more when growing)
            float smokeChance = isGrowing ? 0.3f : 0.15f;
            // Like the sparkle layer, the vertical velocity here is never negative.
            if (random.nextFloat() < smokeChance) {
                world.method_8406(
                    class_2398.field_11251,
                    particlePos.field_1352, particlePos.field_1351, particlePos.field_1350,
                    (random.nextDouble() - 0.5) * 0.04,
                    random.nextDouble() * 0.03,
                    (random.nextDouble() - 0.5) * 0.04
                );
            }
            
            // Flame-like energy, more when growing
            float flameChance = isGrowing ? 0.15f : 0.05f;
            // Chance triples while growing, the largest relative boost of any border layer.
            if (random.nextFloat() < flameChance) {
                world.method_8406(
                    class_2398.field_22246,
                    particlePos.field_1352, particlePos.field_1351, particlePos.field_1350,
                    (random.nextDouble() - 0.5) * 0.03,
                    random.nextDouble() * 0.025,
                    (random.nextDouble() - 0.5) * 0.03
                );
            }
            
            // Occasional upward-drifting particles
            if (random.nextFloat() < 0.12f) {
                // The vertical velocity of at least 0.05 makes this the fastest-rising layer; its
                // 0.12 chance does not depend on growth.
                world.method_8406(
                    class_2398.field_22247,
                    particlePos.field_1352, particlePos.field_1351, particlePos.field_1350,
                    (random.nextDouble() - 0.5) * 0.1, 0.05 + random.nextDouble() * 0.05, (random.nextDouble() - 0.5) * 0.1
                );
            }
            
            // Rare extra particles at the border
            if (random.nextFloat() < 0.04f) {
                // The 0.04 chance is fixed and ignores growth.
                world.method_8406(
                    class_2398.field_22248,
                    particlePos.field_1352, particlePos.field_1351, particlePos.field_1350,
                    (random.nextDouble() - 0.5) * 0.05, random.nextDouble() * 0.02, (random.nextDouble() - 0.5) * 0.05
                );
            }
        }
        
        // Spawn some interior particles for atmosphere - more when growing
        float interiorChance = isGrowing ? 0.5f : 0.25f;
        // At most one interior particle per scan, placed within the middle 80% of each axis so it
        // stays clear of the border ring.
        if (random.nextFloat() < interiorChance) {
            // Random position within portal bounds
            double offsetW = (random.nextDouble() - 0.5) * width * 0.8;
            // The height offset is scaled the same way as the width offset, giving a range of plus
            // or minus 0.4 times the height.
            double offsetH = (random.nextDouble() - 0.5) * height * 0.8;
            class_243 interiorPos = portalCenter
                .method_1019(axisW.method_1021(offsetW))
                .method_1019(axisH.method_1021(offsetH));
            
            world.method_8406(
                class_2398.field_11214,
                interiorPos.field_1352, interiorPos.field_1351, interiorPos.field_1350,
                (random.nextDouble() - 0.5) * 0.5,
                random.nextDouble() * 0.2,
                (random.nextDouble() - 0.5) * 0.5
            );
        }
        
        // Additional burst of energy particles when growing
        if (isGrowing && random.nextFloat() < 0.3f) {
            // This burst uses the same particle type as the flame layer but stays within the
            // middle 60% of the surface.
            double offsetW = (random.nextDouble() - 0.5) * width * 0.6;
            double offsetH = (random.nextDouble() - 0.5) * height * 0.6;
            class_243 burstPos = portalCenter
                .method_1019(axisW.method_1021(offsetW))
                .method_1019(axisH.method_1021(offsetH));
            
            world.method_8406(
                class_2398.field_22246,
                burstPos.field_1352, burstPos.field_1351, burstPos.field_1350,
                (random.nextDouble() - 0.5) * 0.08,
                random.nextDouble() * 0.04,
                (random.nextDouble() - 0.5) * 0.08
            );
        }
        
        // Occasional slow-drifting particle anywhere on the portal surface
        if (random.nextFloat() < 0.04f) {
            // Spans the full surface on both axes and adds up to 0.25 of depth off the plane, so
            // it can land away from the outline.
            double offsetW = (random.nextDouble() - 0.5) * width;
            double offsetH = (random.nextDouble() - 0.5) * height;
            class_243 sporePos = portalCenter
                .method_1019(axisW.method_1021(offsetW))
                .method_1019(axisH.method_1021(offsetH))
                .method_1019(normal.method_1021((random.nextDouble() - 0.5) * 0.5));
            
            // The velocity is fixed at a gentle rise with no horizontal motion.
            world.method_8406(
                class_2398.field_22248,
                sporePos.field_1352, sporePos.field_1351, sporePos.field_1350,
                0.0, 0.01, 0.0
            );
        }
    }
}
