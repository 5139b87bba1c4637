/*
 * Registers /telekinesis, gated at permission level 2, with four paths. The bare command and
 * status both print the current multipliers, while normal and power each take a double and replace
 * one multiplier. A setter writes the value into TelekinesisManager first, so it applies at once,
 * then mirrors it into StrangerThingsConfig and saves the config, so the same value is kept in two
 * places that this class updates together. Status output reads from TelekinesisManager, not from
 * the config.
 */
package org.lorderia.strangerthings.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_124;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_7157;

import org.lorderia.strangerthings.ability.TelekinesisManager;
import org.lorderia.strangerthings.config.StrangerThingsConfig;

/**
 * /telekinesis command for adjusting multipliers.
 */
public class TelekinesisCommand {

    public static void register() {
        CommandRegistrationCallback.EVENT.register(TelekinesisCommand::registerCommands);
    }

    private static void registerCommands(CommandDispatcher<class_2168> dispatcher,
                                          class_7157 registryAccess,
                                          class_2170.class_5364 environment) {
        dispatcher.register(
            class_2170.method_9247("telekinesis")
                .requires(source -> source.method_9259(2))
                // /telekinesis - show current settings
                .executes(context -> {
                    // Bare /telekinesis and /telekinesis status share showStatus, so changing the
                    // printout changes both.
                    showStatus(context.getSource());
                    return 1;
                })
                // /telekinesis normal <multiplier> - set normal multiplier
                .then(class_2170.method_9247("normal")
                    .then(class_2170.method_9244("multiplier", DoubleArgumentType.doubleArg(0.1, 100.0))
                        .executes(context -> {
                            // Brigadier rejects values outside 0.1 to 100.0 before this lambda
                            // runs, so the setter never sees zero or a negative value; 150, for
                            // example, is refused here but accepted by the power branch.
                            double multiplier = DoubleArgumentType.getDouble(context, "multiplier");
                            TelekinesisManager.setNormalMultiplier(multiplier);
                            // The config must be updated along with the manager; without this
                            // setter and the save call that follows, a changed multiplier would
                            // not be written to the saved config.
                            StrangerThingsConfig.setTelekinesisNormalMultiplier(multiplier);
                            StrangerThingsConfig.save();
                            
                            // String.valueOf prints the double in Java's default form, so an
                            // argument of 2 is echoed as 2.0.
                            context.getSource().method_9226(
                                () -> class_2561.method_43470("Telekinesis normal multiplier set to ")
                                    .method_27692(class_124.field_1060)
                                    .method_10852(class_2561.method_43470(String.valueOf(multiplier))
                                        .method_27692(class_124.field_1054)),
                                true
                            );
                            return 1;
                        })
                    )
                )
                // /telekinesis power <multiplier> - set power mode multiplier
                .then(class_2170.method_9247("power")
                    .then(class_2170.method_9244("multiplier", DoubleArgumentType.doubleArg(0.1, 200.0))
                        .executes(context -> {
                            // The power range goes up to 200.0, twice the normal cap, and shares
                            // the 0.1 lower bound.
                            double multiplier = DoubleArgumentType.getDouble(context, "multiplier");
                            TelekinesisManager.setPowerMultiplier(multiplier);
                            // Same order as the normal branch: manager first, then config setter,
                            // then save, so both places hold the new value after the call.
                            StrangerThingsConfig.setTelekinesisPowerMultiplier(multiplier);
                            StrangerThingsConfig.save();
                            
                            context.getSource().method_9226(
                                () -> class_2561.method_43470("Telekinesis power multiplier set to ")
                                    .method_27692(class_124.field_1060)
                                    .method_10852(class_2561.method_43470(String.valueOf(multiplier))
                                        .method_27692(class_124.field_1061)),
                                true
                            );
                            return 1;
                        })
                    )
                )
                // /telekinesis status - show current settings
                .then(class_2170.method_9247("status")
                    .executes(context -> {
                        showStatus(context.getSource());
                        return 1;
                    })
                )
        );
    }

    /**
     * Sends four separate lines whose values come from TelekinesisManager's getters when each
     * message is built, so a setter call shows up at once.
     */
    private static void showStatus(class_2168 source) {
        source.method_9226(
            () -> class_2561.method_43470("=== Telekinesis Settings ===")
                .method_27692(class_124.field_1065),
            false
        );
        source.method_9226(
            () -> class_2561.method_43470("Normal mode multiplier: ")
                .method_27692(class_124.field_1080)
                .method_10852(class_2561.method_43470(String.valueOf(TelekinesisManager.getNormalMultiplier()))
                    .method_27692(class_124.field_1054)),
            false
        );
        source.method_9226(
            () -> class_2561.method_43470("Power mode multiplier: ")
                .method_27692(class_124.field_1080)
                .method_10852(class_2561.method_43470(String.valueOf(TelekinesisManager.getPowerMultiplier()))
                    .method_27692(class_124.field_1061)),
            false
        );
        // This is only a hint; nothing in this class toggles power mode.
        source.method_9226(
            () -> class_2561.method_43470("(Left-click while holding to toggle power mode)")
                .method_27692(class_124.field_1063),
            false
        );
    }
}
