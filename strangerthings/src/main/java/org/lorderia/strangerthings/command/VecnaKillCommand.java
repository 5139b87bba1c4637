package org.lorderia.strangerthings.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7157;

import org.lorderia.strangerthings.StrangerThingsMod;
import org.lorderia.strangerthings.curse.VecnaDelayedDeathManager;
import org.lorderia.strangerthings.entity.VecnaDeadBodyEntity;
import org.lorderia.strangerthings.init.ModEntities;
import org.lorderia.strangerthings.network.VecnaKillPayload;

/**
 * Command for Vecna to kill players.
 * 
 * Usage: /vecnakill <player>
 * Usage: /vecnakill delayed <player>
 * 
 * This creates a VecnaDeadBody entity and positions the player
 * in the dead body for the death animation.
 * 
 * Requirements:
 * - Permission level 2 (operator)
 * - Target player must be alive
 */
public class VecnaKillCommand {
    
    // The Y offset when the player is in "dead pose" position
    private static final double DEAD_POSE_Y_OFFSET = -0.5;
    
    /**
     * Call once during start-up, since each call adds another listener to the event.
     */
    public static void register() {
        CommandRegistrationCallback.EVENT.register(VecnaKillCommand::registerCommands);
    }
    
    private static void registerCommands(CommandDispatcher<class_2168> dispatcher,
                                         class_7157 registryAccess,
                                         class_2170.class_5364 environment) {
        
        // Both forms use the argument name "player", and the execute methods look it up by that
        // exact name.
        LiteralArgumentBuilder<class_2168> vecnaKillCommand = class_2170.method_9247("vecnakill")
            .requires(source -> source.method_9259(2))
            
            // /vecnakill <player> - Instant kill
            .then(class_2170.method_9244("player", class_2186.method_9305())
                .executes(VecnaKillCommand::executeVecnaKill))
            
            // /vecnakill delayed <player> - Delayed kill
            .then(class_2170.method_9247("delayed")
                .then(class_2170.method_9244("player", class_2186.method_9305())
                    .executes(VecnaKillCommand::executeVecnaKillDelayed)));
        
        dispatcher.register(vecnaKillCommand);
    }
    
    /**
     * Execute the Vecna kill test (doesn't actually kill the player).
     * This creates the dead body entity and sends the death animation,
     * but uses test mode so the player isn't actually killed.
     */
    private static int executeVecnaKillTest(CommandContext<class_2168> context) throws CommandSyntaxException {
        // Not reached by either registered form. It reads the same "player" argument as the
        // others.
        class_3222 targetPlayer = class_2186.method_9315(context, "player");
        class_2168 source = context.getSource();
        
        // Check if player is alive
        if (!targetPlayer.method_5805()) {
            source.method_9213(class_2561.method_43470("Target player is not alive!"));
            return 0;
        }
        
        // Execute the Vecna kill test
        boolean success = executeVecnaKillTestOnPlayer(targetPlayer);
        
        if (success) {
            source.method_9226(() -> class_2561.method_43470(
                "§6Testing Vecna death animation on " + targetPlayer.method_5477().getString() + " (no actual death)"), true);
            return 1;
        } else {
            source.method_9213(class_2561.method_43470("Failed to execute Vecna kill test!"));
            return 0;
        }
    }
    
    /**
     * Main Vecna kill execution.
     */
    private static int executeVecnaKill(CommandContext<class_2168> context) throws CommandSyntaxException {
        class_3222 targetPlayer = class_2186.method_9315(context, "player");
        class_2168 source = context.getSource();
        
        // Check if player is alive
        if (!targetPlayer.method_5805()) {
            source.method_9213(class_2561.method_43470("Target player is already dead!"));
            return 0;
        }
        
        // Execute the Vecna kill
        boolean success = executeVecnaKillOnPlayer(targetPlayer);
        
        if (success) {
            source.method_9226(() -> class_2561.method_43470(
                "Vecna has claimed " + targetPlayer.method_5477().getString() + "!"), true);
            return 1;
        } else {
            source.method_9213(class_2561.method_43470("Failed to execute Vecna kill!"));
            return 0;
        }
    }
    
    /**
     * Delayed Vecna kill execution.
     */
    private static int executeVecnaKillDelayed(CommandContext<class_2168> context) throws CommandSyntaxException {
        class_3222 targetPlayer = class_2186.method_9315(context, "player");
        
        // Check if player is alive
        if (!targetPlayer.method_5805()) {
            // A dead target returns 0 without any feedback, unlike the instant form.
            return 0;
        }
        
        // Schedule delayed death
        VecnaDelayedDeathManager manager = VecnaDelayedDeathManager.getInstance(targetPlayer.method_5682());
        manager.scheduleDelayedDeath(targetPlayer);
        
        // This log line is the only output. No feedback message is sent to the command source.
        StrangerThingsMod.LOGGER.info("Scheduled delayed Vecna kill for {} (25 seconds)", 
            targetPlayer.method_5477().getString());
        
        return 1;
    }
    
    /**
     * Executes the actual Vecna kill on a player.
     * Creates the VecnaDeadBody entity and starts the death sequence.
     * 
     * @param targetPlayer The player to kill
     * @return true if successful, false otherwise
     */
    public static boolean executeVecnaKillOnPlayer(class_3222 targetPlayer) {
        // Dead players are refused here as well as in the command, so callers outside the command
        // get the same rule.
        if (!targetPlayer.method_5805()) return false;
        
        class_3218 serverWorld = ( (class_3218) targetPlayer.method_37908());
        
        // Get player's original position and rotation
        double playerX = targetPlayer.method_23317();
        // Position and rotation are captured before movement is reset, so the body and the payload
        // both use where the player stood when this ran.
        double playerY = targetPlayer.method_23318();
        double playerZ = targetPlayer.method_23321();
        float playerYaw = targetPlayer.method_36454();
        float playerBodyYaw = targetPlayer.method_43078();
        float playerPitch = targetPlayer.method_36455();
        
        // Calculate ground level
        double groundY = findGroundLevel(serverWorld, playerX, playerY, playerZ);
        
        // Stop the player's movement and reset fall distance
        targetPlayer.method_18800(0, 0, 0);
        targetPlayer.field_6037 = true;
        targetPlayer.field_6017 = 0;
        
        // Create the VecnaDeadBody entity
        VecnaDeadBodyEntity deadBody = ModEntities.VECNA_DEAD_BODY.method_5883(serverWorld);
        if (deadBody == null) {
            StrangerThingsMod.LOGGER.error("Failed to create dead body entity!");
            return false;
        }
        
        // The victim data is set before method_8649, so the entity enters the world already bound
        // to the player.
        deadBody.setVictim(targetPlayer, playerX, playerY, playerZ, playerBodyYaw, playerPitch, groundY);
        
        // Spawn the entity
        serverWorld.method_8649(deadBody);
        
        // Send payload to client to start the death sequence
        VecnaKillPayload.sendToPlayer(targetPlayer, playerX, playerY, playerZ, 
            playerYaw, playerPitch, deadBody.method_5628());
        
        // Start death animation
        deadBody.startDeathAnimation();
        
        // Reaching this line only means the sequence started, not that the player has died.
        StrangerThingsMod.LOGGER.info("Vecna kill triggered on player: {}", 
            targetPlayer.method_5477().getString());
        
        return true;
    }
    
    /**
     * Test version: runs the Vecna kill animation WITHOUT killing the player.
     * 
     * The VecnaDeadBody entity is spawned and the death animation sequence
     * plays as in a real kill, but the dead body entity is marked as
     * "test mode" so it won't kill the player.
     * 
     * @param targetPlayer The player who will see the test (but not be killed)
     * @return true if successful, false otherwise
     */
    public static boolean executeVecnaKillTestOnPlayer(class_3222 targetPlayer) {
        if (!targetPlayer.method_5805()) return false;
        
        class_3218 serverWorld = ( (class_3218) targetPlayer.method_37908());
        
        // Get player's original position and rotation
        double playerX = targetPlayer.method_23317();
        double playerY = targetPlayer.method_23318();
        double playerZ = targetPlayer.method_23321();
        float playerYaw = targetPlayer.method_36454();
        float playerBodyYaw = targetPlayer.method_43078();
        float playerPitch = targetPlayer.method_36455();
        
        // Calculate ground level (just for positioning the body)
        double groundY = findGroundLevel(serverWorld, playerX, playerY, playerZ);
        
        // Stop the player's movement and reset fall distance
        targetPlayer.method_18800(0, 0, 0);
        targetPlayer.field_6037 = true;
        targetPlayer.field_6017 = 0;
        
        // Create the VecnaDeadBody entity (in test mode)
        VecnaDeadBodyEntity deadBody = ModEntities.VECNA_DEAD_BODY.method_5883(serverWorld);
        if (deadBody == null) {
            StrangerThingsMod.LOGGER.error("Failed to create dead body entity for test!");
            return false;
        }
        
        // This follows the same steps and order as executeVecnaKillOnPlayer. The only extra step
        // is setTestMode(true), made before spawning and before the animation starts.
        deadBody.setVictim(targetPlayer, playerX, playerY, playerZ, playerBodyYaw, playerPitch, groundY);
        
        // IMPORTANT: Set test mode on the entity so it doesn't actually kill the player
        deadBody.setTestMode(true);
        
        // Spawn the entity
        serverWorld.method_8649(deadBody);
        
        // Send payload to client to start the death sequence animation
        VecnaKillPayload.sendToPlayer(targetPlayer, playerX, playerY, playerZ, 
            playerYaw, playerPitch, deadBody.method_5628());
        
        // Start death animation - this is the same as real kill
        deadBody.startDeathAnimation();
        
        StrangerThingsMod.LOGGER.info("Vecna kill TEST triggered on player: {}", 
            targetPlayer.method_5477().getString());
        
        return true;
    }
    
    /**
     * Find the ground level below the player for precise body positioning.
     * The body should be positioned so the back is flat on the ground.
     */
    private static double findGroundLevel(class_3218 world, double x, double startY, double z) {
        // Start from the block position the player is standing in
        class_2338.class_2339 checkPos = new class_2338.class_2339(
            (int) Math.floor(x),
            (int) Math.floor(startY),
            (int) Math.floor(z)
        );
        
        // Check if player's feet are at a block boundary
        int floorY = (int) Math.floor(startY);
        // For example, feet at 64.05 give floorY 64 and fractionalY 0.05. That is under 0.1, so
        // block 63 is checked first, and a hit returns 63.5.
        double fractionalY = startY - floorY;
        
        // If player is very close to a block boundary,
        // check whether the block directly below is solid
        if (fractionalY < 0.1) {
            // This catches a player standing just above a block edge without running the loop. On
            // a miss the loop still starts at floorY, so the same block is checked once more.
            checkPos.method_33098(floorY - 1);
            if (!world.method_8320(checkPos).method_26215()) {
                // Player is at the top of a solid block - use that Y level
                return floorY + DEAD_POSE_Y_OFFSET;
            }
        }
        
        // Search downward for solid ground
        for (int y = floorY; y > Math.max(world.method_31607(), startY - 64); y--) {
            // The scan stops at the world bottom or 64 blocks below the feet, whichever is higher.
            // For feet at 100 with a bottom of -64, y never goes below 37.
            checkPos.method_33098(y - 1); // Check the block below this Y
            // Returning y rather than y - 1 puts the body on top of the found block.
            // DEAD_POSE_Y_OFFSET then lowers it by 0.5.
            if (!world.method_8320(checkPos).method_26215()) {
                // Found solid ground below position y-1
                // Return the Y level of the top of that block
                return y + DEAD_POSE_Y_OFFSET;
            }
        }
        
        // Fallback: use a small offset below the original feet position
        return floorY + DEAD_POSE_Y_OFFSET;
    }
}
