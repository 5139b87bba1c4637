/*
 * Registers an operator-gated /purge command that clears entities from the executing source's
 * world and raises two static flags, which other code reads through the two public getters. The
 * three purge handlers share one shape: they refuse with result 0 outside the Upside Down level
 * key, set their flag, gather matching entities into a list, then remove them and report the
 * count. The flags go back to false only through the off subcommand, and nothing in this class
 * saves them.
 */
package org.lorderia.strangerthings.command;

import com.mojang.brigadier.CommandDispatcher;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1588;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_7157;

import org.lorderia.strangerthings.init.ModEntities;
import org.lorderia.strangerthings.world.dimension.UpsideDownDimension;

/**
 * Debug command to purge all hostile mobs from the upside down and prevent new ones from spawning.
 */
public class PurgeMobsCommand {

    // Track purge state globally
    private static boolean purgeVanillaEnabled = false;
    /**
     * Both flags start false and are raised only after a purge passes its dimension check; off
     * clears both together, and neither can be cleared alone.
     */
    private static boolean purgeUpsideDownEnabled = false;

    public static void register() {
        CommandRegistrationCallback.EVENT.register(PurgeMobsCommand::registerCommands);
    }

    private static void registerCommands(
            CommandDispatcher<class_2168> dispatcher,
            class_7157 registryAccess,
            class_2170.class_5364 environment
    ) {
        // Only the bare, vanilla and monsters branches check the dimension; off and status work
        // from any world and touch only the static flags.
        dispatcher.register(
                class_2170.method_9247("purge")
                        .requires(source -> source.method_9259(2))
                        .executes(context -> purgeAll(context.getSource()))
                        .then(class_2170.method_9247("vanilla")
                                .executes(context -> purgeVanilla(context.getSource())))
                        .then(class_2170.method_9247("monsters")
                                .executes(context -> purgeUpsideDownMobs(context.getSource())))
                        .then(class_2170.method_9247("off")
                                .executes(context -> {
                                    purgeVanillaEnabled = false;
                                    purgeUpsideDownEnabled = false;
                                    // Passes true as the second argument, like the three
                                    // successful purges, while error and status replies pass
                                    // false.
                                    context.getSource().method_9226(() -> class_2561.method_43470(
                                            "§c[Purge Mode Disabled]§f All mobs can spawn again in the Upside Down"), true);
                                    return 1;
                                }))
                        .then(class_2170.method_9247("status")
                                .executes(context -> {
                                    context.getSource().method_9226(() -> class_2561.method_43470(
                                            "§6=== Purge Mode Status ==="), false);
                                    context.getSource().method_9226(() -> class_2561.method_43470(
                                            "Vanilla mobs: " + (purgeVanillaEnabled ? "§cBLOCKED" : "§aALLOWED")), false);
                                    context.getSource().method_9226(() -> class_2561.method_43470(
                                            "Upside Down mobs: " + (purgeUpsideDownEnabled ? "§cBLOCKED" : "§aALLOWED")), false);
                                    return 1;
                                }))
        );
    }

    private static int purgeAll(class_2168 source) {
        // The dimension test below returns 0 before any flag changes, so a failed call elsewhere
        // leaves the purge state as it was.
        class_3218 world = source.method_9225();
        
        // Check if we're in the upside down
        if (!world.method_27983().equals(UpsideDownDimension.UPSIDE_DOWN_LEVEL_KEY)) {
            source.method_9226(() -> class_2561.method_43470(
                    "§c[Error]§f This command only works in the Upside Down dimension!"), false);
            return 0;
        }

        // Enable both purge modes
        purgeVanillaEnabled = true;
        purgeUpsideDownEnabled = true;

        // Collect all hostile entities to remove
        List<class_1297> toRemove = new ArrayList<>();
        
        // Entities are gathered first and removed in a second loop, so no removal happens while
        // the world's entity iteration is still running.
        for (class_1297 entity : world.method_27909()) {
            // The class test alone decides here, so native types that are class_1588 instances are
            // removed as well, matching the two flags set above.
            if (entity instanceof class_1588) {
                toRemove.add(entity);
            }
        }

        // Remove all collected entities
        int removedCount = toRemove.size();
        // The count is the list size taken before removal; a world with no matches still succeeds,
        // reports 0 and leaves the flags raised.
        for (class_1297 entity : toRemove) {
            entity.method_31472();
        }

        final int count = removedCount;
        source.method_9226(() -> class_2561.method_43470(
                "§a[Purge Complete]§f Removed §e" + count + "§f mobs. §cALL spawning blocked."), true);
        
        return 1;
    }

    private static int purgeVanilla(class_2168 source) {
        class_3218 world = source.method_9225();
        
        // Check if we're in the upside down
        if (!world.method_27983().equals(UpsideDownDimension.UPSIDE_DOWN_LEVEL_KEY)) {
            source.method_9226(() -> class_2561.method_43470(
                    "§c[Error]§f This command only works in the Upside Down dimension!"), false);
            return 0;
        }

        purgeVanillaEnabled = true;

        // Collect vanilla hostile entities to remove
        List<class_1297> toRemove = new ArrayList<>();
        
        for (class_1297 entity : world.method_27909()) {
            // Both tests must pass. With three class_1588 entities of other types and two of
            // DEMOGORGON type present, only the three are taken.
            if (entity instanceof class_1588 && !isNativeToUpsideDown(entity)) {
                toRemove.add(entity);
            }
        }

        int removedCount = toRemove.size();
        for (class_1297 entity : toRemove) {
            entity.method_31472();
        }

        final int count = removedCount;
        source.method_9226(() -> class_2561.method_43470(
                "§a[Purge Complete]§f Removed §e" + count + "§f vanilla mobs. Vanilla spawning §cblocked."), true);
        
        return 1;
    }

    private static int purgeUpsideDownMobs(class_2168 source) {
        class_3218 world = source.method_9225();
        
        // Check if we're in the upside down
        if (!world.method_27983().equals(UpsideDownDimension.UPSIDE_DOWN_LEVEL_KEY)) {
            source.method_9226(() -> class_2561.method_43470(
                    "§c[Error]§f This command only works in the Upside Down dimension!"), false);
            return 0;
        }

        purgeUpsideDownEnabled = true;

        // Collect Upside Down mobs to remove
        List<class_1297> toRemove = new ArrayList<>();
        
        for (class_1297 entity : world.method_27909()) {
            // There is no class_1588 test, so every entity of a listed native type is removed
            // whatever class it extends; in the example above, the two DEMOGORGON entities are
            // taken.
            if (isNativeToUpsideDown(entity)) {
                toRemove.add(entity);
            }
        }

        int removedCount = toRemove.size();
        for (class_1297 entity : toRemove) {
            entity.method_31472();
        }

        final int count = removedCount;
        source.method_9226(() -> class_2561.method_43470(
                "§a[Purge Complete]§f Removed §e" + count + "§f Upside Down mobs. Monster spawning §cblocked."), true);
        
        return 1;
    }

    /**
     * Check if entity is native to the Upside Down.
     */
    public static boolean isNativeToUpsideDown(class_1297 entity) {
        // Compares by reference against five ModEntities type fields, so a type counts as native
        // only if it is one of those exact objects. This list decides both what the vanilla purge
        // spares and what the monsters purge removes.
        class_1299<?> type = entity.method_5864();

        return type == ModEntities.DEMOGORGON
                || type == ModEntities.DEMODOG
                || type == ModEntities.DEMO_BAT
                || type == ModEntities.VECNA_STALKER
                || type == ModEntities.VECNA_DEAD_BODY;
    }

    /**
     * Returns true if vanilla mob spawning should be blocked in the Upside Down.
     */
    public static boolean isVanillaPurgeEnabled() {
        // Raised by the bare or vanilla purge, cleared only by off.
        return purgeVanillaEnabled;
    }

    /**
     * Returns true if Upside Down mob spawning should be blocked.
     */
    public static boolean isUpsideDownPurgeEnabled() {
        // Raised by the bare or monsters purge, cleared only by off.
        return purgeUpsideDownEnabled;
    }
}
