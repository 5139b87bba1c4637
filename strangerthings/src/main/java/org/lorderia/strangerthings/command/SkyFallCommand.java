/*
 * Registers an operator-only /skyfall command with start, stop, reset and status branches, each a
 * thin wrapper over static SkyFallManager state. Every branch first checks that Immersive Portals
 * is loaded; status reports its absence as a successful result, while the other three return 0
 * with an error. start takes a speed in blocks per second, stop ends the descent and reports the
 * offset reached so far, and reset asks the manager to restore the ceiling portals on the source's
 * server.
 */
package org.lorderia.strangerthings.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_7157;

import org.lorderia.strangerthings.compat.ImmersivePortalsCompat;
import org.lorderia.strangerthings.compat.SkyFallManager;

/**
 * Commands for controlling the sky fall effect.
 */
public class SkyFallCommand {

    /**
     * Used when start gets no argument; an explicit speed must lie between 0.1 and 50.
     */
    private static final double DEFAULT_SPEED = 3.0; // blocks per second

    public static void register() {
        CommandRegistrationCallback.EVENT.register(SkyFallCommand::registerCommands);
    }

    private static void registerCommands(CommandDispatcher<class_2168> dispatcher,
            class_7157 registryAccess,
            class_2170.class_5364 environment) {
        // All four branches share the single permission requirement on the root literal.
        dispatcher.register(class_2170.method_9247("skyfall")
                .requires(source -> source.method_9259(2)) // OP level 2
                .then(class_2170.method_9247("start")
                        .executes(ctx -> startSkyFall(ctx.getSource(), DEFAULT_SPEED))
                        .then(class_2170.method_9244("speed", DoubleArgumentType.doubleArg(0.1, 50.0))
                                .executes(ctx -> startSkyFall(ctx.getSource(),
                                        DoubleArgumentType.getDouble(ctx, "speed")))))
                .then(class_2170.method_9247("stop")
                        .executes(ctx -> stopSkyFall(ctx.getSource())))
                .then(class_2170.method_9247("reset")
                        .executes(ctx -> resetSkyFall(ctx.getSource())))
                .then(class_2170.method_9247("status")
                        .executes(ctx -> showStatus(ctx.getSource()))));
    }

    /**
     * Does not check whether a fall is already running, so a repeated start with a new speed is
     * handed straight to the manager.
     */
    private static int startSkyFall(class_2168 source, double speed) {
        if (!ImmersivePortalsCompat.isLoaded()) {
            source.method_9213(class_2561.method_43470("§cImmersive Portals is required for the sky fall effect."));
            return 0;
        }

        SkyFallManager.start(speed);

        source.method_9226(() -> class_2561.method_43470(
                "§4§lThe sky begins to fall.§r §7(" + String.format("%.1f", speed) + " blocks/sec)"), true);
        return 1;
    }

    private static int stopSkyFall(class_2168 source) {
        if (!ImmersivePortalsCompat.isLoaded()) {
            source.method_9213(class_2561.method_43470("§cImmersive Portals is required for the sky fall effect."));
            return 0;
        }

        // Stopping an inactive fall is an error, so the offset below is read only after a running
        // fall was actually stopped.
        if (!SkyFallManager.isActive()) {
            source.method_9213(class_2561.method_43470("§cThe sky is not currently falling."));
            return 0;
        }

        SkyFallManager.stop();
        // Read after stop so the message shows the offset as it stands when the descent ended.
        double offset = SkyFallManager.getOffset();

        source.method_9226(() -> class_2561.method_43470(
                "§6The sky has stopped. §7Ceiling lowered by " + String.format("%.1f", offset) + " blocks."), true);
        return 1;
    }

    private static int resetSkyFall(class_2168 source) {
        if (!ImmersivePortalsCompat.isLoaded()) {
            source.method_9213(class_2561.method_43470("§cImmersive Portals is required for the sky fall effect."));
            return 0;
        }

        double offset = SkyFallManager.getOffset();
        // Refused only when nothing has moved and nothing is running; a running fall whose offset
        // is still 0.0 can be reset.
        if (offset == 0.0 && !SkyFallManager.isActive()) {
            source.method_9213(class_2561.method_43470("§cThe ceiling is already at its original position."));
            return 0;
        }

        // A false result is reported as the ceiling portals not being found, and the command
        // returns 0.
        boolean success = SkyFallManager.resetPortals(source.method_9211());

        if (success) {
            source.method_9226(() -> class_2561.method_43470(
                    "§aThe ceiling has been restored to its original position."), true);
        } else {
            source.method_9213(class_2561.method_43470("§cCould not find the ceiling portals. Is the Abyss stack set up?"));
        }

        return success ? 1 : 0;
    }

    /**
     * Status returns 1 on both paths, since it only reports and changes nothing.
     */
    private static int showStatus(class_2168 source) {
        if (!ImmersivePortalsCompat.isLoaded()) {
            source.method_9226(() -> class_2561.method_43470("§7Immersive Portals: §cNot loaded"), false);
            return 1;
        }

        boolean isActive = SkyFallManager.isActive();
        double offset = SkyFallManager.getOffset();
        double speed = SkyFallManager.getSpeed();
        // All values are read into locals before the supplier is built, so the feedback shows one
        // snapshot taken when the command ran.
        double ceilingY = SkyFallManager.getCurrentCeilingY(source.method_9211());

        source.method_9226(() -> class_2561.method_43470(
                "§6--- Sky Fall Status ---\n§7Active: " + (isActive ? "§cYES" : "§aNO") +
                "\n§7Speed: §f" + String.format("%.1f", speed) + " blocks/sec" +
                "\n§7Offset: §f" + String.format("%.1f", offset) + " blocks" +
                "\n§7Ceiling Y: §f" + String.format("%.1f", ceilingY)), false);
        return 1;
    }
}
