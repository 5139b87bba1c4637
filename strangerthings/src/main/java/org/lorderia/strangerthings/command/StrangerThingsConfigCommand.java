/*
 * Registers an operator-only "stconfig" command tree that reads, changes and reloads the Stranger
 * Things settings held in StrangerThingsConfig. register() hooks registerCommands into Fabric's
 * command registration event, and registerCommands builds one literal per setting, grouped under
 * vecna, rift, tunnel, telekinesis, possession and spawns, with the performance settings attached
 * directly to the root. Each setting node runs a show helper when given no argument. With a
 * range-checked argument it calls the matching setter, then saveAndApply, then sendSet. Every
 * handler returns 1, and all state lives in StrangerThingsConfig's static accessors.
 */
package org.lorderia.strangerthings.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_7157;

import org.lorderia.strangerthings.config.StrangerThingsConfig;

/**
 * Stateless holder of the command tree and its handlers; every member is static and nothing is
 * cached between invocations, so each read goes straight to StrangerThingsConfig.
 */
public class StrangerThingsConfigCommand {

    /**
     * Must run during mod initialisation, before the command registration event fires; registering
     * later means registerCommands is never called for that registration pass and "stconfig" does
     * not exist.
     */
    public static void register() {
        // The method reference matches the callback's three-parameter signature, which is why
        // registerCommands takes the access and environment values even though only the dispatcher
        // is used.
        CommandRegistrationCallback.EVENT.register(StrangerThingsConfigCommand::registerCommands);
    }

    /**
     * Builds the whole tree in one register call; the parsed path decides which lambda runs, so
     * "/stconfig rift maxrifts" shows the current value while "/stconfig rift maxrifts 5" sets it.
     */
    private static void registerCommands(CommandDispatcher<class_2168> dispatcher, class_7157 access, class_2170.class_5364 environment) {
        // The permission check sits on the root, so every child below, including show and reload,
        // inherits it and no branch needs its own check.
        dispatcher.register(
            class_2170.method_9247("stconfig")
                .requires(source -> source.method_9259(2)) // op level 2

                // Show all config
                .then(class_2170.method_9247("show")
                    .executes(StrangerThingsConfigCommand::showAll)
                )

                // Reload config from disk
                .then(class_2170.method_9247("reload")
                    .executes(StrangerThingsConfigCommand::reloadConfig)
                )

                // ===== VECNA =====
                .then(class_2170.method_9247("vecna")
                    .then(class_2170.method_9247("enabled")
                        .executes(ctx -> showBool(ctx, "Vecna Stalker Enabled", StrangerThingsConfig.isVecnaStalkerEnabled()))
                        .then(class_2170.method_9244("value", BoolArgumentType.bool())
                            .executes(ctx -> {
                                // The name passed to getBool must equal the argument node's name,
                                // "value"; a mismatch throws at execution time, not at
                                // registration.
                                boolean v = BoolArgumentType.getBool(ctx, "value");
                                // Every setter branch follows the same three steps in this order:
                                // store the value, push it to runtime and disk, then report, so
                                // the confirmation is only sent once both have happened.
                                StrangerThingsConfig.setVecnaStalkerEnabled(v);
                                saveAndApply();
                                return sendSet(ctx, "Vecna Stalker Enabled", String.valueOf(v));
                            })))
                    .then(class_2170.method_9247("firstdelay")
                        .executes(ctx -> showDouble(ctx, "First Curse Delay (min)", StrangerThingsConfig.getVecnaFirstCurseDelayMinutes()))
                        .then(class_2170.method_9244("minutes", DoubleArgumentType.doubleArg(0, 720))
                            .executes(ctx -> {
                                // Brigadier rejects input outside 0 to 720 while parsing, before
                                // this lambda runs, so the setter never sees an out-of-range
                                // delay; 0 is allowed here, unlike the cooldown below.
                                double v = DoubleArgumentType.getDouble(ctx, "minutes");
                                StrangerThingsConfig.setVecnaFirstCurseDelayMinutes(v);
                                saveAndApply();
                                // Concatenating a double always prints a decimal, so "/stconfig
                                // vecna firstdelay 30" reports "Set First Curse Delay to 30.0
                                // min".
                                return sendSet(ctx, "First Curse Delay", v + " min");
                            })))
                    .then(class_2170.method_9247("cooldown")
                        .executes(ctx -> showDouble(ctx, "Repeat Curse Cooldown (min)", StrangerThingsConfig.getVecnaRepeatCurseCooldownMinutes()))
                        .then(class_2170.method_9244("minutes", DoubleArgumentType.doubleArg(1, 720))
                            .executes(ctx -> {
                                // The lower bound here is 1 rather than 0, so a zero repeat
                                // cooldown cannot be entered through this command.
                                double v = DoubleArgumentType.getDouble(ctx, "minutes");
                                StrangerThingsConfig.setVecnaRepeatCurseCooldownMinutes(v);
                                saveAndApply();
                                return sendSet(ctx, "Repeat Curse Cooldown", v + " min");
                            })))
                )

                // ===== RIFTS =====
                .then(class_2170.method_9247("rift")
                    .then(class_2170.method_9247("enabled")
                        .executes(ctx -> showBool(ctx, "Random Rifts Enabled", StrangerThingsConfig.isRiftRandomEnabled()))
                        .then(class_2170.method_9244("value", BoolArgumentType.bool())
                            .executes(ctx -> {
                                // Same boolean pattern as the Vecna toggle; the argument name
                                // "value" can be reused because argument names only need to be
                                // unique along one command path.
                                boolean v = BoolArgumentType.getBool(ctx, "value");
                                StrangerThingsConfig.setRiftRandomEnabled(v);
                                saveAndApply();
                                return sendSet(ctx, "Random Rifts Enabled", String.valueOf(v));
                            })))
                    .then(class_2170.method_9247("mininterval")
                        .executes(ctx -> showDouble(ctx, "Rift Min Interval (min)", StrangerThingsConfig.getRiftMinIntervalMinutes()))
                        .then(class_2170.method_9244("minutes", DoubleArgumentType.doubleArg(0.1, 720))
                            .executes(ctx -> {
                                // The 0.1 lower bound keeps the minimum interval strictly
                                // positive; 0.1 minutes is six seconds.
                                double v = DoubleArgumentType.getDouble(ctx, "minutes");
                                StrangerThingsConfig.setRiftMinIntervalMinutes(v);
                                saveAndApply();
                                return sendSet(ctx, "Rift Min Interval", v + " min");
                            })))
                    .then(class_2170.method_9247("maxinterval")
                        .executes(ctx -> showDouble(ctx, "Rift Max Interval (min)", StrangerThingsConfig.getRiftMaxIntervalMinutes()))
                        .then(class_2170.method_9244("minutes", DoubleArgumentType.doubleArg(0.1, 720))
                            .executes(ctx -> {
                                // Parsed with the same 0.1 to 720 bounds as the minimum interval;
                                // each value is checked only against its own range.
                                double v = DoubleArgumentType.getDouble(ctx, "minutes");
                                StrangerThingsConfig.setRiftMaxIntervalMinutes(v);
                                saveAndApply();
                                return sendSet(ctx, "Rift Max Interval", v + " min");
                            })))
                    .then(class_2170.method_9247("maxrifts")
                        .executes(ctx -> showInt(ctx, "Max Simultaneous Rifts", StrangerThingsConfig.getMaxSimultaneousRifts()))
                        .then(class_2170.method_9244("count", IntegerArgumentType.integer(1, 20))
                            .executes(ctx -> {
                                // Integer argument limited to 1 to 20; for example "/stconfig rift
                                // maxrifts 5" stores 5 and replies "Set Max Simultaneous Rifts to
                                // 5", while 0 or 21 fails parsing and the setter is not called.
                                int v = IntegerArgumentType.getInteger(ctx, "count");
                                StrangerThingsConfig.setMaxSimultaneousRifts(v);
                                saveAndApply();
                                return sendSet(ctx, "Max Simultaneous Rifts", String.valueOf(v));
                            })))
                    .then(class_2170.method_9247("duration")
                        .executes(ctx -> showDouble(ctx, "Rift Duration (min)", StrangerThingsConfig.getRiftDurationMinutes()))
                        .then(class_2170.method_9244("minutes", DoubleArgumentType.doubleArg(1, 30))
                            .executes(ctx -> {
                                // Duration accepts 1 to 30 minutes, a narrower range than the rift
                                // intervals.
                                double v = DoubleArgumentType.getDouble(ctx, "minutes");
                                StrangerThingsConfig.setRiftDurationMinutes(v);
                                saveAndApply();
                                return sendSet(ctx, "Rift Duration", v + " min");
                            })))
                )

                // ===== TUNNEL GENERATION =====
                .then(class_2170.method_9247("tunnel")
                    .then(class_2170.method_9247("enabled")
                        .executes(ctx -> showBool(ctx, "Tunnel Generation Enabled", StrangerThingsConfig.isTunnelGenerationEnabled()))
                        .then(class_2170.method_9244("value", BoolArgumentType.bool())
                            .executes(ctx -> {
                                // Toggles tunnel generation; the value is applied to runtime
                                // through saveAndApply like every other setting.
                                boolean v = BoolArgumentType.getBool(ctx, "value");
                                StrangerThingsConfig.setTunnelGenerationEnabled(v);
                                saveAndApply();
                                return sendSet(ctx, "Tunnel Generation Enabled", String.valueOf(v));
                            })))
                    .then(class_2170.method_9247("carveinterval")
                        .executes(ctx -> showInt(ctx, "Tunnel Carve Interval (ticks)", StrangerThingsConfig.getTunnelCarveIntervalTicks()))
                        .then(class_2170.method_9244("ticks", IntegerArgumentType.integer(1, 200))
                            .executes(ctx -> {
                                // Measured in ticks rather than minutes, so the confirmation
                                // appends " ticks"; the range is 1 to 200, which excludes zero.
                                int v = IntegerArgumentType.getInteger(ctx, "ticks");
                                StrangerThingsConfig.setTunnelCarveIntervalTicks(v);
                                saveAndApply();
                                return sendSet(ctx, "Tunnel Carve Interval", v + " ticks");
                            })))
                    .then(class_2170.method_9247("nodespertick")
                        .executes(ctx -> showInt(ctx, "Tunnel Nodes Per Tick", StrangerThingsConfig.getTunnelNodesPerTick()))
                        .then(class_2170.method_9244("nodes", IntegerArgumentType.integer(1, 50))
                            .executes(ctx -> {
                                // Nodes per tick is limited to 1 to 50 and reported without a
                                // unit.
                                int v = IntegerArgumentType.getInteger(ctx, "nodes");
                                StrangerThingsConfig.setTunnelNodesPerTick(v);
                                saveAndApply();
                                return sendSet(ctx, "Tunnel Nodes Per Tick", String.valueOf(v));
                            })))
                )

                // ===== TELEKINESIS =====
                .then(class_2170.method_9247("telekinesis")
                    .then(class_2170.method_9247("normal")
                        .executes(ctx -> showDouble(ctx, "TK Normal Multiplier", StrangerThingsConfig.getTelekinesisNormalMultiplier()))
                        .then(class_2170.method_9244("value", DoubleArgumentType.doubleArg(0.1, 100))
                            .executes(ctx -> {
                                // Telekinesis multipliers have no unit, so String.valueOf(v) is
                                // passed straight through; with a lower bound of 0.1 the
                                // multiplier can never be zero.
                                double v = DoubleArgumentType.getDouble(ctx, "value");
                                StrangerThingsConfig.setTelekinesisNormalMultiplier(v);
                                saveAndApply();
                                return sendSet(ctx, "TK Normal Multiplier", String.valueOf(v));
                            })))
                    .then(class_2170.method_9247("power")
                        .executes(ctx -> showDouble(ctx, "TK Power Multiplier", StrangerThingsConfig.getTelekinesisPowerMultiplier()))
                        .then(class_2170.method_9244("value", DoubleArgumentType.doubleArg(0.1, 200))
                            .executes(ctx -> {
                                // Same shape as the normal multiplier, but the upper bound is 200
                                // instead of 100.
                                double v = DoubleArgumentType.getDouble(ctx, "value");
                                StrangerThingsConfig.setTelekinesisPowerMultiplier(v);
                                saveAndApply();
                                return sendSet(ctx, "TK Power Multiplier", String.valueOf(v));
                            })))
                    .then(class_2170.method_9247("exhaustion")
                        .executes(ctx -> showDouble(ctx, "TK Exhaustion/Tick", StrangerThingsConfig.getTelekinesisExhaustionPerTick()))
                        .then(class_2170.method_9244("value", DoubleArgumentType.doubleArg(0, 10))
                            .executes(ctx -> {
                                // Zero is allowed, so exhaustion per tick can be switched off
                                // entirely; at most 10.
                                double v = DoubleArgumentType.getDouble(ctx, "value");
                                StrangerThingsConfig.setTelekinesisExhaustionPerTick(v);
                                saveAndApply();
                                return sendSet(ctx, "TK Exhaustion/Tick", String.valueOf(v));
                            })))
                    .then(class_2170.method_9247("releaseexhaustion")
                        .executes(ctx -> showDouble(ctx, "TK Release Exhaustion", StrangerThingsConfig.getTelekinesisReleaseExhaustion()))
                        .then(class_2170.method_9244("value", DoubleArgumentType.doubleArg(0, 40))
                            .executes(ctx -> {
                                // Release exhaustion accepts 0 to 40 and, like the per-tick value,
                                // is stored as a double.
                                double v = DoubleArgumentType.getDouble(ctx, "value");
                                StrangerThingsConfig.setTelekinesisReleaseExhaustion(v);
                                saveAndApply();
                                return sendSet(ctx, "TK Release Exhaustion", String.valueOf(v));
                            })))
                )

                // ===== POSSESSION =====
                .then(class_2170.method_9247("possession")
                    .then(class_2170.method_9247("duration")
                        .executes(ctx -> showInt(ctx, "Possession Duration (sec)", StrangerThingsConfig.getPossessionDurationSeconds()))
                        .then(class_2170.method_9244("seconds", IntegerArgumentType.integer(1, 600))
                            .executes(ctx -> {
                                // Whole seconds only, 1 to 600; "/stconfig possession duration 90"
                                // replies "Set Possession Duration to 90 sec".
                                int v = IntegerArgumentType.getInteger(ctx, "seconds");
                                StrangerThingsConfig.setPossessionDurationSeconds(v);
                                saveAndApply();
                                return sendSet(ctx, "Possession Duration", v + " sec");
                            })))
                )

                // ===== MOB SPAWNS =====
                .then(class_2170.method_9247("spawns")
                    .then(class_2170.method_9247("demogorgon")
                        .executes(ctx -> showDouble(ctx, "Demogorgon Spawn Chance", StrangerThingsConfig.getDemogorgonSpawnChance()))
                        .then(class_2170.method_9244("chance", DoubleArgumentType.doubleArg(0, 1))
                            .executes(ctx -> {
                                // Chances are bounded to 0 to 1 inclusive; entering 0.25 stores
                                // 0.25 and echoes "0.25", and 1 would be echoed as "1.0".
                                double v = DoubleArgumentType.getDouble(ctx, "chance");
                                StrangerThingsConfig.setDemogorgonSpawnChance(v);
                                saveAndApply();
                                return sendSet(ctx, "Demogorgon Spawn Chance", String.valueOf(v));
                            })))
                    .then(class_2170.method_9247("demodog")
                        .executes(ctx -> showDouble(ctx, "Demodog Spawn Chance", StrangerThingsConfig.getDemodogSpawnChance()))
                        .then(class_2170.method_9244("chance", DoubleArgumentType.doubleArg(0, 1))
                            .executes(ctx -> {
                                // Same 0 to 1 bounds and reply format as the Demogorgon chance.
                                double v = DoubleArgumentType.getDouble(ctx, "chance");
                                StrangerThingsConfig.setDemodogSpawnChance(v);
                                saveAndApply();
                                return sendSet(ctx, "Demodog Spawn Chance", String.valueOf(v));
                            })))
                    .then(class_2170.method_9247("demobat")
                        .executes(ctx -> showDouble(ctx, "Demo Bat Spawn Chance", StrangerThingsConfig.getDemobatSpawnChance()))
                        .then(class_2170.method_9244("chance", DoubleArgumentType.doubleArg(0, 1))
                            .executes(ctx -> {
                                // The label reads "Demo Bat" while the literal and getter use
                                // "demobat"; only the label appears in chat.
                                double v = DoubleArgumentType.getDouble(ctx, "chance");
                                StrangerThingsConfig.setDemobatSpawnChance(v);
                                saveAndApply();
                                return sendSet(ctx, "Demo Bat Spawn Chance", String.valueOf(v));
                            })))
                )

                // ===== PERFORMANCE =====
                .then(class_2170.method_9247("riftrenderdepth")
                    .executes(ctx -> showInt(ctx, "Rift Portal Render Depth", StrangerThingsConfig.getRiftPortalRenderDepth()))
                    .then(class_2170.method_9244("depth", IntegerArgumentType.integer(0, 5))
                        .executes(ctx -> {
                            // This and the following performance literals hang directly off the
                            // root, so the syntax is "/stconfig riftrenderdepth 2" with no group
                            // word; 0 to 5 is allowed, and showAll prints what 0, 1 and 2+ mean.
                            int v = IntegerArgumentType.getInteger(ctx, "depth");
                            StrangerThingsConfig.setRiftPortalRenderDepth(v);
                            saveAndApply();
                            return sendSet(ctx, "Rift Portal Render Depth", String.valueOf(v));
                        })))
                .then(class_2170.method_9247("riftmaxrendered")
                    .executes(ctx -> showInt(ctx, "Rift Max Rendered Per Frame", StrangerThingsConfig.getRiftMaxRenderedPerFrame()))
                    .then(class_2170.method_9244("count", IntegerArgumentType.integer(1, 20))
                        .executes(ctx -> {
                            // Per-frame rendering cap, an integer from 1 to 20.
                            int v = IntegerArgumentType.getInteger(ctx, "count");
                            StrangerThingsConfig.setRiftMaxRenderedPerFrame(v);
                            saveAndApply();
                            return sendSet(ctx, "Rift Max Rendered Per Frame", String.valueOf(v));
                        })))
                .then(class_2170.method_9247("riftrenderdistance")
                    .executes(ctx -> showInt(ctx, "Rift Render Distance", StrangerThingsConfig.getRiftRenderDistance()))
                    .then(class_2170.method_9244("blocks", IntegerArgumentType.integer(8, 128))
                        .executes(ctx -> {
                            // Render distance is limited to 8 to 128 and echoed as a bare number,
                            // while showAll appends " blocks".
                            int v = IntegerArgumentType.getInteger(ctx, "blocks");
                            StrangerThingsConfig.setRiftRenderDistance(v);
                            saveAndApply();
                            return sendSet(ctx, "Rift Render Distance", String.valueOf(v));
                        })))
                .then(class_2170.method_9247("particles")
                    .executes(ctx -> showDouble(ctx, "Particle Multiplier", StrangerThingsConfig.getParticleMultiplier()))
                    .then(class_2170.method_9244("multiplier", DoubleArgumentType.doubleArg(0, 2))
                        .executes(ctx -> {
                            // A 0 to 2 multiplier, so 0 is accepted and 2 is the most this command
                            // can set.
                            double v = DoubleArgumentType.getDouble(ctx, "multiplier");
                            StrangerThingsConfig.setParticleMultiplier(v);
                            saveAndApply();
                            return sendSet(ctx, "Particle Multiplier", String.valueOf(v));
                        })))
                .then(class_2170.method_9247("flicker")
                    .executes(ctx -> showBool(ctx, "Interference Flicker", StrangerThingsConfig.isInterferenceFlickerEnabled()))
                    .then(class_2170.method_9244("value", BoolArgumentType.bool())
                        .executes(ctx -> {
                            // Boolean toggle that finishes the root chain; the closing parentheses
                            // below end the argument, the literal and the single register call.
                            boolean v = BoolArgumentType.getBool(ctx, "value");
                            StrangerThingsConfig.setInterferenceFlickerEnabled(v);
                            saveAndApply();
                            return sendSet(ctx, "Interference Flicker", String.valueOf(v));
                        })))
        );
    }

    /**
     * Shared by every setter branch; the existing comment covers the runtime push, and the save
     * that follows writes the same values to disk.
     */
    private static void saveAndApply() {
        // Push values into runtime variables so changes take effect immediately
        StrangerThingsConfig.applyRuntime();
        // Runs after applyRuntime, so the change is already live before the save call is made.
        StrangerThingsConfig.save();
    }

    /**
     * Reads every getter into one multi-line report grouped in the same order as the command tree;
     * add a line here when adding a setting, since nothing generates it from the tree.
     */
    private static int showAll(CommandContext<class_2168> context) {
        class_2168 src = context.getSource();
        // The text is built inside the supplier lambda, so the getters run when the supplier is
        // invoked rather than when it is created; false is passed here, as in every show helper,
        // while the set and reload replies pass true.
        src.method_9226(() -> class_2561.method_43470(
            "=== Stranger Things Config ===\n" +
            "--- Vecna ---\n" +
            "  Stalker Enabled: " + StrangerThingsConfig.isVecnaStalkerEnabled() + "\n" +
            "  First Curse Delay: " + StrangerThingsConfig.getVecnaFirstCurseDelayMinutes() + " min\n" +
            "  Repeat Cooldown: " + StrangerThingsConfig.getVecnaRepeatCurseCooldownMinutes() + " min\n" +
            "--- Rifts ---\n" +
            "  Random Rifts: " + StrangerThingsConfig.isRiftRandomEnabled() + "\n" +
            "  Min Interval: " + StrangerThingsConfig.getRiftMinIntervalMinutes() + " min\n" +
            "  Max Interval: " + StrangerThingsConfig.getRiftMaxIntervalMinutes() + " min\n" +
            "  Max Simultaneous: " + StrangerThingsConfig.getMaxSimultaneousRifts() + "\n" +
            "  Duration: " + StrangerThingsConfig.getRiftDurationMinutes() + " min\n" +
            "--- Tunnels ---\n" +
            "  Generation: " + StrangerThingsConfig.isTunnelGenerationEnabled() + "\n" +
            "  Carve Interval: " + StrangerThingsConfig.getTunnelCarveIntervalTicks() + " ticks\n" +
            "  Nodes/Tick: " + StrangerThingsConfig.getTunnelNodesPerTick() + "\n" +
            "--- Telekinesis ---\n" +
            "  Normal Mult: " + StrangerThingsConfig.getTelekinesisNormalMultiplier() + "\n" +
            "  Power Mult: " + StrangerThingsConfig.getTelekinesisPowerMultiplier() + "\n" +
            "  Exhaustion/Tick: " + StrangerThingsConfig.getTelekinesisExhaustionPerTick() + "\n" +
            "  Release Exhaust: " + StrangerThingsConfig.getTelekinesisReleaseExhaustion() + "\n" +
            "--- Possession ---\n" +
            "  Duration: " + StrangerThingsConfig.getPossessionDurationSeconds() + " sec\n" +
            "--- Mob Spawns ---\n" +
            "  Demogorgon: " + StrangerThingsConfig.getDemogorgonSpawnChance() + "\n" +
            "  Demodog: " + StrangerThingsConfig.getDemodogSpawnChance() + "\n" +
            "  Demo Bat: " + StrangerThingsConfig.getDemobatSpawnChance() + "\n" +
            "--- Performance ---\n" +
            "  Rift Render Depth: " + StrangerThingsConfig.getRiftPortalRenderDepth() + " (0=off, 1=no recursion, 2+=recursive)\n" +
            "  Rift Max Rendered/Frame: " + StrangerThingsConfig.getRiftMaxRenderedPerFrame() + "\n" +
            "  Rift Render Distance: " + StrangerThingsConfig.getRiftRenderDistance() + " blocks\n" +
            "  Particle Mult: " + StrangerThingsConfig.getParticleMultiplier() + "\n" +
            "  Flicker: " + StrangerThingsConfig.isInterferenceFlickerEnabled()
        ), false);
        // Returning 1 is Brigadier's success count for a single result.
        return 1;
    }

    /**
     * Reached through "/stconfig reload"; it calls load alone and, unlike the setters, does not go
     * through saveAndApply.
     */
    private static int reloadConfig(CommandContext<class_2168> context) {
        // Loading comes before the reply, so the confirmation is only sent if load returns
        // normally.
        StrangerThingsConfig.load();
        // Passes true like sendSet, matching the other commands that change state.
        context.getSource().method_9226(() ->
            class_2561.method_43470("Stranger Things config reloaded from disk and applied."), true);
        return 1;
    }

    /**
     * Formats "name: value"; a boolean prints as "true" or "false", so "/stconfig vecna enabled"
     * replies "Vecna Stalker Enabled: true".
     */
    private static int showBool(CommandContext<class_2168> ctx, String name, boolean value) {
        ctx.getSource().method_9226(() -> class_2561.method_43470(name + ": " + value), false);
        return 1;
    }

    /**
     * Identical to showBool apart from the parameter type; a double prints with a decimal point,
     * so a stored 5 shows as "5.0".
     */
    private static int showDouble(CommandContext<class_2168> ctx, String name, double value) {
        ctx.getSource().method_9226(() -> class_2561.method_43470(name + ": " + value), false);
        return 1;
    }

    /**
     * Integer variant of the same "name: value" reply, used for counts, ticks, seconds, depth and
     * distance.
     */
    private static int showInt(CommandContext<class_2168> ctx, String name, int value) {
        ctx.getSource().method_9226(() -> class_2561.method_43470(name + ": " + value), false);
        return 1;
    }

    /**
     * The value arrives already formatted by the caller, units included, so this helper only
     * prefixes "Set" and joins name and value with " to ".
     */
    private static int sendSet(CommandContext<class_2168> ctx, String name, String value) {
        ctx.getSource().method_9226(() -> class_2561.method_43470("Set " + name + " to " + value), true);
        return 1;
    }
}
