/*
 * Builds an operator-only command tree that reads and changes a water-generation flag in the
 * shared config and drives the awakening state held by a per-server manager. The water subcommands
 * all end in setEnabled, which writes the flag and saves the config before reporting. The bare
 * water form toggles by reading the current flag first. The awakening subcommands fetch the
 * manager for the source's server on each call and check its awakened state before forcing or
 * resetting, so a repeated awaken or reset returns 0 without changing anything.
 */
package org.lorderia.strangerthings.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.context.CommandContext;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_7157;

import org.lorderia.strangerthings.config.StrangerThingsConfig;
import org.lorderia.strangerthings.world.AwakeningManager;

/**
 * Admin commands for controlling Upside Down phenomena.
 * 
 * Usage:
 * /upsidedown water - Toggle water generation
 * /upsidedown water on - Enable water generation
 * /upsidedown water off - Disable water generation
 * /upsidedown water <true|false> - Set water generation
 * /upsidedown water status - Check current status
 * /upsidedown status - Check current status
 * 
 * /upsidedown awaken - Force the Upside Down awakening
 * /upsidedown reset - Reset awakening state
 * /upsidedown awakenstatus - Check awakening status
 * 
 * Note: Changes only affect newly generated chunks.
 */
public class UpsideDownWaterCommand {
    
    /**
     * Only adds a callback; the tree itself is built when the command registration event fires.
     */
    public static void register() {
        CommandRegistrationCallback.EVENT.register(UpsideDownWaterCommand::registerCommands);
    }
    
    private static void registerCommands(
        CommandDispatcher<class_2168> dispatcher,
        class_7157 access,
        class_2170.class_5364 environment
    ) {
        // The permission check sits on the root literal, so every subcommand needs level 2. The
        // status handler is reachable as both /upsidedown status and /upsidedown water status.
        dispatcher.register(class_2170.method_9247("upsidedown")
            .requires(source -> source.method_9259(2)) // Requires permission level 2 (op)
            .then(class_2170.method_9247("water")
                .executes(UpsideDownWaterCommand::executeToggle)
                .then(class_2170.method_9247("on")
                    .executes(context -> setEnabled(context.getSource(), true)))
                .then(class_2170.method_9247("off")
                    .executes(context -> setEnabled(context.getSource(), false)))
                .then(class_2170.method_9247("status")
                    .executes(UpsideDownWaterCommand::executeStatus))
                .then(class_2170.method_9244("enabled", BoolArgumentType.bool())
                    .executes(UpsideDownWaterCommand::executeSet)))
            .then(class_2170.method_9247("status")
                .executes(UpsideDownWaterCommand::executeStatus))
            // Awakening commands
            .then(class_2170.method_9247("awaken")
                .executes(UpsideDownWaterCommand::executeAwaken))
            .then(class_2170.method_9247("reset")
                .executes(UpsideDownWaterCommand::executeReset))
            .then(class_2170.method_9247("awakenstatus")
                .executes(UpsideDownWaterCommand::executeAwakenStatus))
        );
    }
    
    private static int executeToggle(CommandContext<class_2168> context) {
        boolean current = StrangerThingsConfig.isUpsideDownWaterEnabled();
        // Read-then-write: a true flag leads to setEnabled(false), and a false flag leads to
        // setEnabled(true).
        return setEnabled(context.getSource(), !current);
    }
    
    private static int executeSet(CommandContext<class_2168> context) {
        // Brigadier's bool argument accepts only true or false; on and off are separate literals
        // that skip this method.
        boolean enabled = BoolArgumentType.getBool(context, "enabled");
        return setEnabled(context.getSource(), enabled);
    }
    
    private static int setEnabled(class_2168 source, boolean enabled) {
        // The flag is set in memory first, then save persists it, so the status check sees the new
        // value even before the save.
        StrangerThingsConfig.setUpsideDownWaterEnabled(enabled);
        StrangerThingsConfig.save();
        
        // The true argument lets this feedback reach other operators as well; the note below
        // passes false, so only the sender sees it.
        source.method_9226(() -> class_2561.method_43470(
            "Upside Down water is now " + (enabled ? "ENABLED (water will generate)" : "DISABLED (water blocked)")
        ), true);
        
        source.method_9226(() -> class_2561.method_43470(
            "Note: This only affects newly generated chunks."
        ), false);
        
        // A return of 1 reports success to Brigadier; the awakening commands return 0 when they
        // refuse.
        return 1;
    }
    
    private static int executeStatus(CommandContext<class_2168> context) {
        boolean enabled = StrangerThingsConfig.isUpsideDownWaterEnabled();
        
        context.getSource().method_9226(() -> class_2561.method_43470(
            "Upside Down water is currently " + (enabled ? "ENABLED (water generates)" : "DISABLED (water blocked)")
        ), false);
        
        return 1;
    }
    
    // ============================================================================
    // Awakening Commands
    // ============================================================================
    
    private static int executeAwaken(CommandContext<class_2168> context) {
        // The manager is looked up from the source's server on every call rather than stored in a
        // field.
        AwakeningManager manager = AwakeningManager.getInstance(context.getSource().method_9211());
        
        // Guard against awakening twice: an already-awakened world gets a message and result 0,
        // and forceAwaken is not called.
        if (manager.isAwakened()) {
            context.getSource().method_9226(() -> class_2561.method_43470(
                "The Upside Down is already awakened."
            ), false);
            return 0;
        }
        
        manager.forceAwaken(context.getSource().method_9211());
        
        context.getSource().method_9226(() -> class_2561.method_43470(
            "The Upside Down has been forcefully awakened!"
        ), true);
        
        return 1;
    }
    
    private static int executeReset(CommandContext<class_2168> context) {
        AwakeningManager manager = AwakeningManager.getInstance(context.getSource().method_9211());
        
        // Mirror of the awaken guard: resetting a dormant world does nothing and returns 0.
        if (!manager.isAwakened()) {
            context.getSource().method_9226(() -> class_2561.method_43470(
                "The Upside Down is not awakened."
            ), false);
            return 0;
        }
        
        manager.resetAwakening();
        
        context.getSource().method_9226(() -> class_2561.method_43470(
            "Awakening has been reset. The world is dormant again."
        ), true);
        
        return 1;
    }
    
    private static int executeAwakenStatus(CommandContext<class_2168> context) {
        AwakeningManager manager = AwakeningManager.getInstance(context.getSource().method_9211());
        
        boolean awakened = manager.isAwakened();
        
        // getAwakeningTime is shown only when awakened; a manager awakened at tick 1200 prints
        // "Awakening: ACTIVE (since tick 1200)", while a dormant one prints "Awakening: DORMANT"
        // with no suffix.
        context.getSource().method_9226(() -> class_2561.method_43470(
            "Awakening: " + (awakened ? "ACTIVE" : "DORMANT") +
            (awakened ? " (since tick " + manager.getAwakeningTime() + ")" : "")
        ), false);
        
        // Unlike awaken and reset, this status query returns 1 in both states.
        return 1;
    }
}
