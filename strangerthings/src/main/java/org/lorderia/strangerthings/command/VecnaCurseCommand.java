/*
 * Registers the /vecnacurse operator command and holds the server-side handlers for Vecna's curse,
 * nightmares and stalker. Fabric's registration event passes the dispatcher to registerCommands,
 * which builds apply and remove branches on a single-player argument named target. Each handler
 * resolves its player, fetches the VecnaCurseManager or VecnaStalkerManager state from the
 * source's server, checks or changes it, and reports back to the source. Handlers return 1 when
 * they act and 0 when they refuse. The seven nightmare helpers each pass a fixed name into
 * triggerNightmare, which maps it to a NightmareEffectHandler type.
 */
package org.lorderia.strangerthings.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7157;

import org.lorderia.strangerthings.curse.NightmareEffectHandler;
import org.lorderia.strangerthings.curse.VecnaCurseManager;
import org.lorderia.strangerthings.entity.VecnaStalkerEntity;
import org.lorderia.strangerthings.entity.VecnaStalkerManager;
import org.lorderia.strangerthings.init.ModEntities;

public class VecnaCurseCommand {
    
    /**
     * Only subscribes to the event; the command tree itself is built later, each time the event
     * fires with a dispatcher.
     */
    public static void register() {
        CommandRegistrationCallback.EVENT.register(VecnaCurseCommand::registerCommands);
    }
    
    private static void registerCommands(CommandDispatcher<class_2168> dispatcher,
                                         class_7157 registryAccess,
                                         class_2170.class_5364 environment) {

        // The permission level 2 check sits on the root literal, so both apply and remove inherit
        // it.
        LiteralArgumentBuilder<class_2168> vecnaCommand = class_2170.method_9247("vecnacurse")
            .requires(source -> source.method_9259(2))

            .then(class_2170.method_9247("apply")
                .then(class_2170.method_9244("target", class_2186.method_9305())
                    .executes(context -> {

                        // Resolving the player argument can throw CommandSyntaxException, for
                        // example when no player matches; the lambda lets it propagate so
                        // Brigadier reports it to the sender.
                        class_3222 target = class_2186.method_9315(context, "target");
                        // The manager is looked up from the server on every run instead of being
                        // held in a field.
                        VecnaCurseManager manager = VecnaCurseManager.getServerState(
                            context.getSource().method_9211()
                        );

                        // An already cursed UUID is refused with an error and result 0, so
                        // applyCurse never runs twice for the same player from this command.
                        if (manager.isCursed(target.method_5667())) {
                            context.getSource().method_9213(
                                class_2561.method_43470("Player is already cursed!")
                            );
                            return 0;
                        }

                        manager.applyCurse(target, true);
                        // Feedback is built lazily through a supplier, and true broadcasts it to
                        // other operators as well as the sender.
                        context.getSource().method_9226(
                            () -> class_2561.method_43470(
                                "Applied Vecna's Curse to " + target.method_5477().getString()
                            ),
                            true
                        );
                        return 1;
                    })
                )
            )

            .then(class_2170.method_9247("remove")
                .then(class_2170.method_9244("target", class_2186.method_9305())
                    .executes(context -> {


                        class_3222 target = class_2186.method_9315(context, "target");
                        VecnaCurseManager manager = VecnaCurseManager.getServerState(
                            context.getSource().method_9211()
                        );

                        // Mirrors the apply guard: a player without a curse gets an error and 0,
                        // and removeCurse is not called.
                        if (!manager.isCursed(target.method_5667())) {
                            context.getSource().method_9213(
                                class_2561.method_43470("Player is not cursed!")
                            );
                            return 0;
                        }

                        manager.removeCurse(target);
                        context.getSource().method_9226(
                            () -> class_2561.method_43470(
                                "Removed Vecna's Curse from " + target.method_5477().getString()
                            ),
                            true
                        );
                        return 1;
                    })
                )
            );
        
        dispatcher.register(vecnaCommand);
    }
    
    /**
     * Shared body of the nightmare helpers. It needs a player argument named target in the context
     * and maps typeName to a NightmareEffectHandler type before triggering it.
     */
    private static int triggerNightmare(CommandContext<class_2168> context, String typeName) {
        class_3222 target;
        try {
            // A failed lookup is caught here and reported as "Target not found!" with result 0, so
            // the helpers never actually throw despite their signatures.
            target = class_2186.method_9315(context, "target");
        } catch (CommandSyntaxException e) {
            context.getSource().method_9213(class_2561.method_43470("Target not found!"));
            return 0;
        }
        
        NightmareEffectHandler.NightmareType type = null;
        // Matching is case-insensitive, e.g. "Height_Fatal" becomes "height_fatal" and selects
        // HEIGHT_TERROR_FATAL. Any name outside the seven cases leaves type null.
        switch (typeName.toLowerCase()) {
            case "spider" -> type = NightmareEffectHandler.NightmareType.SPIDER_SWARM;
            case "fake_mobs" -> type = NightmareEffectHandler.NightmareType.HALLUCINATION_MOBS;
            case "height" -> type = NightmareEffectHandler.NightmareType.HEIGHT_TERROR;
            case "vision" -> type = NightmareEffectHandler.NightmareType.VISION_FLASH;
            case "clock" -> type = NightmareEffectHandler.NightmareType.CLOCK_TICK;
            case "upside_down" -> type = NightmareEffectHandler.NightmareType.UPSIDE_DOWN_VISION;
            case "height_fatal" -> type = NightmareEffectHandler.NightmareType.HEIGHT_TERROR_FATAL;
        }
        // type is assigned in several branches, so it is not effectively final; this copy is what
        // the feedback lambda can capture.
        NightmareEffectHandler.NightmareType selectedType = type;
        
        // Null means the name matched no case, so the raw typeName is echoed in the error and
        // nothing is triggered.
        if (selectedType == null) {
            context.getSource().method_9213(
                class_2561.method_43470("Invalid nightmare type: " + typeName)
            );
            return 0;
        }
        
        NightmareEffectHandler.triggerNightmare(target, selectedType);
        context.getSource().method_9226(
            () -> class_2561.method_43470(
                "Triggered " + selectedType.name() + " nightmare on " + target.method_5477().getString()
            ),
            true
        );
        
        return 1;
    }


    /**
     * Creates a Vecna stalker entity at spawnNear's exact position, tags it and turns it to the
     * player's heading. It sends its own error and returns early if creation fails.
     */
    private static void spawnStaticVecna(class_2168 source, class_3222 spawnNear) {
        // The cast expects the player to be in a server world, which holds for server-side command
        // execution.
        class_3218 world = (class_3218) spawnNear.method_37908();
        VecnaStalkerEntity vecna = ModEntities.VECNA_STALKER.method_5883(world);
        // Entity creation can return null, so the failure is reported to the source rather than
        // spawning nothing silently.
        if (vecna == null) {
            source.method_9213(class_2561.method_43470("Failed to create Vecna entity!"));
            return;
        }


        double spawnX = spawnNear.method_23317();
        double spawnZ = spawnNear.method_23321();


        double spawnY = spawnNear.method_23318();
        // X, Y and Z are copied unchanged, so the entity stands on the player's own feet position.
        vecna.method_23327(spawnX, spawnY, spawnZ);

        // Two command tags are added before spawning, so the entity already carries them when it
        // enters the world.
        vecna.method_5780("vecna_static_prop");
        vecna.method_5780("vecna_video_recording");
        // Yaw and body yaw are both set to the player's yaw, so head and body face the same way as
        // the player.
        float playerYaw = spawnNear.method_36454();
        vecna.method_36456(playerYaw);
        vecna.method_5636(playerYaw);
        
        // Spawning comes last, after position, tags and rotation are all in place.
        world.method_8649(vecna);
    }

    /**
     * Clears both curse and stalker state for one target and always returns 1.
     */
    private static int resetVecnaData(CommandContext context) throws CommandSyntaxException {
        class_3222 target = class_2186.method_9315(context, "target");
        VecnaCurseManager curseManager = VecnaCurseManager.getServerState( ( (class_2168) context.getSource()).method_9211() );
        VecnaStalkerManager stalkerManager = VecnaStalkerManager.getServerState( ( (class_2168) context.getSource()).method_9211() );
        
        // Remove all Vecna effects and reset counters
        curseManager.removeCurse(target);
        // Cooldowns are cleared separately because removing the curse is a distinct call on the
        // manager.
        curseManager.resetCooldowns(target.method_5667());
        // Stalker data is kept in a second manager, so resetting only the curse manager would
        // leave it behind.
        stalkerManager.resetPlayer(target.method_5667());
        
        ( (class_2168) context.getSource()).method_9226(
            () -> class_2561.method_43470("Reset all Vecna data for " + target.method_5477().getString()),
            true
        );
        return 1;
    }

    /**
     * Flips the manager's debug flag; newDebug is computed once so the stored value and the
     * message agree.
     */
    private static int toggleDebugMode(CommandContext context) throws CommandSyntaxException {
        VecnaCurseManager manager = VecnaCurseManager.getServerState( ( (class_2168) context.getSource()).method_9211() );
        boolean newDebug = !manager.isDebugMode();
        manager.setDebugMode(newDebug);
        
        ( (class_2168) context.getSource()).method_9226(
            () -> class_2561.method_43470("Vecna Curse Debug Mode: " + (newDebug ? "§aENABLED§f" : "§cDISABLED§f")),
            true
        );
        return 1;
    }

    private static int showVecnaStatus(CommandContext context) throws CommandSyntaxException {
        class_3222 target = class_2186.method_9315(context, "target");
        VecnaCurseManager curseManager = VecnaCurseManager.getServerState( ( (class_2168) context.getSource()).method_9211() );
        VecnaStalkerManager stalkerManager = VecnaStalkerManager.getServerState( ( (class_2168) context.getSource()).method_9211() );
        
        boolean isCursed = curseManager.isCursed(target.method_5667());
        // Remaining time is measured against the overworld's game time, whichever dimension the
        // target is in.
        long remaining = curseManager.getRemainingTime(target.method_5667(), ( (class_2168) context.getSource()).method_9211().method_30002().method_8510());
        int spawnCount = stalkerManager.getSpawnCount(target.method_5667());
        
        ( (class_2168) context.getSource()).method_9226(
            () -> class_2561.method_43470("=== Vecna Status for " + target.method_5477().getString() + " ==="),
            false
        );
        ( (class_2168) context.getSource()).method_9226(
            () -> class_2561.method_43470("Cursed: " + (isCursed ? "§cYES§f" : "§aNo§f")),
            false
        );
        // Remaining time is shown only for cursed players. 20 ticks make a second, e.g. 2500 ticks
        // gives 125 s, shown as "2m 5s".
        if (isCursed) {
            long totalSeconds = remaining / 20;
            long minutes = totalSeconds / 60;
            long finalSeconds = totalSeconds % 60;
            ( (class_2168) context.getSource()).method_9226(
                () -> class_2561.method_43470("Time remaining: " + minutes + "m " + finalSeconds + "s"),
                false
            );
        }
        ( (class_2168) context.getSource()).method_9226(
            () -> class_2561.method_43470("Vecna spawn count: " + spawnCount),
            false
        );
        ( (class_2168) context.getSource()).method_9226(
            () -> class_2561.method_43470("Debug mode: " + (curseManager.isDebugMode() ? "§aON§f" : "§cOFF§f")),
            false
        );
        return 1;
    }

    /**
     * Calls trySpawnVecna and reports an attempt without checking the outcome, so the result is
     * always 1.
     */
    private static int trySpawnVecnaStalker(CommandContext context) throws CommandSyntaxException {
        class_3222 target = class_2186.method_9315(context, "target");
        VecnaStalkerManager manager = VecnaStalkerManager.getServerState( ( (class_2168) context.getSource()).method_9211() );
        
        manager.trySpawnVecna(target);
        
        ( (class_2168) context.getSource()).method_9226(
            () -> class_2561.method_43470("Attempted to spawn Vecna Stalker near " + target.method_5477().getString()),
            true
        );
        return 1;
    }

    private static int spawnStaticVecnaCommand(CommandContext context) throws CommandSyntaxException {
        // The player is null when the source is not a player, for example the server console, and
        // the static spawn needs a position to copy.
        class_3222 executor = ((class_2168) context.getSource()).method_44023();
        if (executor == null) {
            ((class_2168) context.getSource()).method_9213(class_2561.method_43470("Must be run by a player!"));
            return 0;
        }
        
        spawnStaticVecna((class_2168) context.getSource(), executor);
        
        ( (class_2168) context.getSource()).method_9226(
            () -> class_2561.method_43470("Spawned STATIC Vecna model in front of you - will NOT despawn or curse!"),
            true
        );
        return 1;
    }
    
    // Individual nightmare handlers, all routed through triggerNightmare
    
    private static int triggerSpider(CommandContext context) throws CommandSyntaxException {
        // Each trigger helper passes a fixed lowercase name that matches exactly one case of the
        // switch in triggerNightmare.
        return triggerNightmare(context, "spider");
    }
    
    private static int triggerFakeMobs(CommandContext context) throws CommandSyntaxException {
        return triggerNightmare(context, "fake_mobs");
    }
    
    private static int triggerHeight(CommandContext context) throws CommandSyntaxException {
        return triggerNightmare(context, "height");
    }
    
    private static int triggerVision(CommandContext context) throws CommandSyntaxException {
        return triggerNightmare(context, "vision");
    }
    
    private static int triggerClock(CommandContext context) throws CommandSyntaxException {
        return triggerNightmare(context, "clock");
    }
    
    private static int triggerUpsideDown(CommandContext context) throws CommandSyntaxException {
        return triggerNightmare(context, "upside_down");
    }
    
    private static int triggerHeightFatal(CommandContext context) throws CommandSyntaxException {
        // The "height_fatal" name selects HEIGHT_TERROR_FATAL, the only fatal variant in the
        // mapping.
        return triggerNightmare(context, "height_fatal");
    }
}
