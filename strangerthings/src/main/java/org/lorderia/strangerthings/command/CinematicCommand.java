/*
 * Registers an operator-only "cinematic" command tree that changes the hivemind and lighting state
 * held by the server's HivemindManager instance. hivemind on/off and cap write to the manager
 * directly. lighting on/off also broadcasts the new flag to all clients through
 * CinematicSyncPayload. all on/off calls both helpers with opposite senses, and status reads both
 * flags back. The manager stores a cinematic-mode flag that is the inverse of the hivemind being
 * active, so setHivemindEnabled negates its argument and status shows a true flag as DISABLED.
 * State changes send feedback with the second argument true, while status replies use false.
 */
package org.lorderia.strangerthings.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_7157;
import net.minecraft.server.MinecraftServer;

import org.lorderia.strangerthings.entity.HivemindManager;
import org.lorderia.strangerthings.network.CinematicSyncPayload;

/**
 * Commands for toggling cinematic mode for photo shoot setups.
 *
 * /cinematic hivemind on/off  - Toggle Demogorgon hivemind (swarm/reinforcements)
 * /cinematic lighting on/off  - Toggle brighter Upside Down lighting for photography
 * /cinematic all on/off       - Toggle both settings at once
 * /cinematic status           - Show current cinematic mode status
 */
public class CinematicCommand {

    /**
     * Hooks registerCommands into Fabric's command registration event; none of these commands
     * exists until this has run.
     */
    public static void register() {
        CommandRegistrationCallback.EVENT.register(CinematicCommand::registerCommands);
    }

    private static void registerCommands(
            CommandDispatcher<class_2168> dispatcher,
            class_7157 registryAccess,
            class_2170.class_5364 environment
    ) {
        // The permission check on the root literal covers every subcommand below it.
        dispatcher.register(class_2170.method_9247("cinematic")
            .requires(source -> source.method_9259(2)) // OP level 2

            // /cinematic hivemind on/off
            // on = hivemind ENABLED (swarm + reinforcements)
            // off = hivemind DISABLED (solo fights only)
            .then(class_2170.method_9247("hivemind")
                .then(class_2170.method_9247("on")
                    .executes(context -> {
                        setHivemindEnabled(context.getSource(), true);
                        return 1;
                    }))
                .then(class_2170.method_9247("off")
                    .executes(context -> {
                        setHivemindEnabled(context.getSource(), false);
                        return 1;
                    }))
                .then(class_2170.method_9247("cap")
                    .then(class_2170.method_9244("size", com.mojang.brigadier.arguments.IntegerArgumentType.integer(0, 200))
                        .executes(context -> {
                            // The argument type accepts only 0 to 200, so out-of-range input is
                            // rejected by the parser before this lambda runs.
                            int size = com.mojang.brigadier.arguments.IntegerArgumentType.getInteger(context, "size");
                            // The cap goes straight to the manager for this server; no client sync
                            // is sent for it.
                            org.lorderia.strangerthings.entity.HivemindManager.getInstance(context.getSource().method_9211()).setMaxHivemindSize(size);
                            context.getSource().method_9226(() -> class_2561.method_43470("\u00a7a[Hivemind]\u00a7f Max size set to: " + size), true);
                            return 1;
                        })))
            )

            // /cinematic lighting on/off
            .then(class_2170.method_9247("lighting")
                .then(class_2170.method_9247("on")
                    .executes(context -> {
                        setCinematicLighting(context.getSource(), true);
                        return 1;
                    }))
                .then(class_2170.method_9247("off")
                    .executes(context -> {
                        setCinematicLighting(context.getSource(), false);
                        return 1;
                    }))
            )

            // /cinematic all on/off - toggle everything at once for photo shoots
            .then(class_2170.method_9247("all")
                .then(class_2170.method_9247("on")
                    .executes(context -> {
                        // Cinematic mode ON = disable hivemind + enable bright lighting
                        setHivemindEnabled(context.getSource(), false);
                        // all on produces three feedback lines: one from each helper and then the
                        // summary below.
                        setCinematicLighting(context.getSource(), true);
                        context.getSource().method_9226(
                            () -> class_2561.method_43470("\u00a7a[Cinematic Mode Enabled]\u00a7f Hivemind disabled, lighting enhanced"),
                            true
                        );
                        return 1;
                    }))
                .then(class_2170.method_9247("off")
                    .executes(context -> {
                        // Normal gameplay: hivemind ON + dark lighting
                        setHivemindEnabled(context.getSource(), true);
                        // Same order as all on, with each value flipped: the hivemind becomes
                        // active and lighting returns to normal.
                        setCinematicLighting(context.getSource(), false);
                        context.getSource().method_9226(
                            () -> class_2561.method_43470("\u00a7c[Cinematic Mode Disabled]\u00a7f Normal gameplay restored"),
                            true
                        );
                        return 1;
                    }))
            )

            // Status command
            .then(class_2170.method_9247("status")
                .executes(context -> {
                    net.minecraft.server.MinecraftServer server = context.getSource().method_9211();
                    org.lorderia.strangerthings.entity.HivemindManager hivemind =
                        org.lorderia.strangerthings.entity.HivemindManager.getInstance(server);

                    // A true cinematic-mode flag means the hivemind is off, so the first status
                    // line reads DISABLED when this is true.
                    boolean hivemindDisabled = hivemind.isCinematicModeEnabled();
                    boolean lightingEnabled = hivemind.isCinematicLightingEnabled();

                    context.getSource().method_9226(
                        () -> class_2561.method_43470("\u00a76=== Cinematic Mode Status ==="),
                        false
                    );
                    context.getSource().method_9226(
                        () -> class_2561.method_43470("Hivemind: " + (hivemindDisabled ? "\u00a7cDISABLED\u00a7f (solo fights)" : "\u00a7aACTIVE\u00a7f (swarm behavior)")),
                        false
                    );
                    context.getSource().method_9226(
                        () -> class_2561.method_43470("Lighting: " + (lightingEnabled ? "\u00a7aCINEMATIC\u00a7f (brighter)" : "\u00a77NORMAL\u00a7f (dark)")),
                        false
                    );
                    return 1;
                })
            )
        );
    }

    /**
     * Turns the user-facing on/off into the manager's inverted flag: enabled true stores false,
     * enabled false stores true. Then it reports the result.
     */
    private static void setHivemindEnabled(class_2168 source, boolean enabled) {
        net.minecraft.server.MinecraftServer server = source.method_9211();
        org.lorderia.strangerthings.entity.HivemindManager hivemind =
            org.lorderia.strangerthings.entity.HivemindManager.getInstance(server);

        // Inverted logic: "on" = ENABLED (cinematicModeEnabled = false)
        //                 "off" = DISABLED (cinematicModeEnabled = true)
        hivemind.setCinematicModeEnabled(!enabled);

        // Feedback reflects the requested value, not a value read back from the manager.
        if (enabled) {
            source.method_9226(
                () -> class_2561.method_43470("\u00a7aHivemind ENABLED\u00a7f - Demogorgons will swarm and call reinforcements"),
                true
            );
        } else {
            source.method_9226(
                () -> class_2561.method_43470("\u00a7cHivemind DISABLED\u00a7f - Solo fights only, no reinforcements"),
                true
            );
        }
    }

    /**
     * Stores the lighting flag on the manager first and only then broadcasts it, so the server's
     * state is set before clients are told. Both lighting on/off and all on/off go through here.
     */
    private static void setCinematicLighting(class_2168 source, boolean enabled) {
        net.minecraft.server.MinecraftServer server = source.method_9211();
        org.lorderia.strangerthings.entity.HivemindManager hivemind =
            org.lorderia.strangerthings.entity.HivemindManager.getInstance(server);

        hivemind.setCinematicLightingEnabled(enabled);

        // Sync the new lighting state to all clients
        org.lorderia.strangerthings.network.CinematicSyncPayload.broadcastToAll(
            server,
            enabled
        );

        // The message depends on the requested value, as in setHivemindEnabled.
        if (enabled) {
            source.method_9226(
                () -> class_2561.method_43470("\u00a7aCinematic lighting ENABLED\u00a7f - Upside Down is now brighter for filming"),
                true
            );
        } else {
            source.method_9226(
                () -> class_2561.method_43470("\u00a77Cinematic lighting DISABLED\u00a7f - Normal dark atmosphere restored"),
                true
            );
        }
    }
}
