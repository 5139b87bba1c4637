/*
 * Registers an operator-gated /mfvideo command tree whose subcommands (stop, vector, sine, bezier,
 * formation, demo) each take the executing player and work out anchor coordinates. Those
 * coordinates come from the player's position, their look direction or typed arguments. Each
 * subcommand hands them to a matching static sender on MindFlayerVideoPayload, addressed to that
 * same player. No state is kept between calls: every handler builds its payload fresh, replies
 * with a §-coloured feedback line and returns 1.
 */
package org.lorderia.strangerthings.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.FloatArgumentType;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2277;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_7157;

import org.lorderia.strangerthings.network.MindFlayerVideoPayload;

public class MindFlayerVideoCommand {

    /**
     * Hooks registerCommands onto the Fabric command-registration event instead of building the
     * tree right away, so the tree is only added when Fabric fires that event.
     */
    public static void register() {
        CommandRegistrationCallback.EVENT.register(MindFlayerVideoCommand::registerCommands);
    }

    private static void registerCommands(
            CommandDispatcher<class_2168> dispatcher,
            class_7157 registryAccess,
            class_2170.class_5364 environment
    ) {
        // One requires predicate, calling method_9259 with 2, sits on the root literal, so every
        // subcommand below inherits that check.
        dispatcher.register(
                class_2170.method_9247("mfvideo")
                        .requires(source -> source.method_9259(2))
                        .then(class_2170.method_9247("stop")
                                .executes(context -> {
                                    // Stop carries no coordinates and goes only to the executing
                                    // player, the same single recipient every other branch uses.
                                    class_3222 player = context.getSource().method_9207();
                                    MindFlayerVideoPayload.sendStop(player);
                                    context.getSource().method_9226(() -> class_2561.method_43470("§cStopped Mind Flayer visualization"), false);
                                    return 1;
                                })
                        )
                        .then(class_2170.method_9247("vector")
                                .then(class_2170.method_9244("from", class_2277.method_9737())
                                        .then(class_2170.method_9244("to", class_2277.method_9737())
                                                .executes(context -> {
                                                    class_3222 player = context.getSource().method_9207();
                                                    // The handler runs only once both points have been
                                                    // typed, since the to node is nested under from.
                                                    class_243 from = class_2277.method_9736(context, "from");
                                                    class_243 to = class_2277.method_9736(context, "to");

                                                    // The six doubles go out as the from point's three
                                                    // components followed by the to point's. Each is in
                                                    // the order formatVec prints them, so the echoed
                                                    // text matches what was sent.
                                                    MindFlayerVideoPayload.sendVector(player,
                                                            from.field_1352, from.field_1351, from.field_1350,
                                                            to.field_1352, to.field_1351, to.field_1350);

                                                    context.getSource().method_9226(() -> class_2561.method_43470(
                                                            "§aRendering vector from " + formatVec(from) + " to " + formatVec(to)), false);
                                                    return 1;
                                                })
                                        )
                                )
                        )
                        .then(class_2170.method_9247("sine")
                                .executes(context -> {
                                    // Draw a sine wave in front of the player
                                    class_3222 player = context.getSource().method_9207();
                                    // The anchor is the look vector scaled by 3, added to the
                                    // player's position, then raised 1.5 on the second component.
                                    // For a player at (10, 64, 20) looking along (1, 0, 0), the
                                    // wave starts at (13, 65.5, 20).
                                    class_243 pos = player.method_19538();
                                    class_243 look = player.method_5720();

                                    // Place sine wave ~3 blocks in front of player
                                    class_243 start = pos.method_1019(look.method_1021(3.0))
                                            .method_1031(0, 1.5, 0); // chest height

                                    // The bare sine branch hard-codes length 20, amplitude 3 and
                                    // frequency 0.5, all inside the ranges the argument nodes
                                    // below accept, so it behaves like typing /mfvideo sine 20 3
                                    // 0.5.
                                    MindFlayerVideoPayload.sendSine(player,
                                            start.field_1352, start.field_1351, start.field_1350,
                                            20f, 3f, 0.5f); // length=20, amp=3, freq=0.5

                                    context.getSource().method_9226(() -> class_2561.method_43470(
                                            "§aRendering sine wave (default params)"), false);
                                    return 1;
                                })
                                .then(class_2170.method_9244("length", FloatArgumentType.floatArg(1f, 100f))
                                        .then(class_2170.method_9244("amplitude", FloatArgumentType.floatArg(0.1f, 20f))
                                                .then(class_2170.method_9244("frequency", FloatArgumentType.floatArg(0.1f, 5f))
                                                        .executes(context -> {
                                                            // Brigadier rejects values outside the declared
                                                            // bounds (length 1 to 100, amplitude 0.1 to 20,
                                                            // frequency 0.1 to 5) while parsing. By the time
                                                            // this runs, all three floats are in range and must
                                                            // all have been given, in that order.
                                                            class_3222 player = context.getSource().method_9207();
                                                            float length = FloatArgumentType.getFloat(context, "length");
                                                            float amp = FloatArgumentType.getFloat(context, "amplitude");
                                                            float freq = FloatArgumentType.getFloat(context, "frequency");

                                                            class_243 pos = player.method_19538();
                                                            class_243 look = player.method_5720();
                                                            // Same anchor rule as the default sine: three units
                                                            // along the look vector and 1.5 up, recomputed from
                                                            // the player's position at execution time.
                                                            class_243 start = pos.method_1019(look.method_1021(3.0))
                                                                    .method_1031(0, 1.5, 0);

                                                            MindFlayerVideoPayload.sendSine(player,
                                                                    start.field_1352, start.field_1351, start.field_1350,
                                                                    length, amp, freq);

                                                            context.getSource().method_9226(() -> class_2561.method_43470(
                                                                    String.format("§aRendering sine: length=%.1f, amp=%.1f, freq=%.2f", length, amp, freq)), false);
                                                            return 1;
                                                        })
                                                )
                                        )
                                )
                        )
                        .then(class_2170.method_9247("bezier")
                                .executes(context -> {
                                    // Draw a Bezier curve
                                    class_3222 player = context.getSource().method_9207();
                                    class_243 pos = player.method_19538();
                                    class_243 look = player.method_5720();

                                    // Uses the same three-unit forward offset but only 1.0 up,
                                    // half a unit lower than the sine anchor, and sends just this
                                    // start point with no shape parameters.
                                    class_243 start = pos.method_1019(look.method_1021(3.0))
                                            .method_1031(0, 1.0, 0);

                                    MindFlayerVideoPayload.sendBezier(player,
                                            start.field_1352, start.field_1351, start.field_1350);

                                    context.getSource().method_9226(() -> class_2561.method_43470(
                                            "§aRendering Bezier curve"), false);
                                    return 1;
                                })
                        )
                        .then(class_2170.method_9247("formation")
                                .executes(context -> {
                                    class_3222 player = context.getSource().method_9207();
                                    class_243 pos = player.method_19538();

                                    // Formation and demo send the player's raw position with no
                                    // look offset or height lift, so they are anchored at the
                                    // player rather than in front of them.
                                    MindFlayerVideoPayload.sendFormation(player,
                                            pos.field_1352, pos.field_1351, pos.field_1350);

                                    context.getSource().method_9226(() -> class_2561.method_43470(
                                            "§6Starting Mind Flayer formation visualization..."), false);
                                    // The phase timings in this second line are fixed text;
                                    // nothing in this handler schedules or enforces them.
                                    context.getSource().method_9226(() -> class_2561.method_43470(
                                            "§7Phase 1: Lines appear (5s) → Phase 2: Particles (4s) → Phase 3: Full form (5s)"), false);
                                    return 1;
                                })
                        )
                        .then(class_2170.method_9247("demo")
                                .executes(context -> {
                                    // Full demo: draws many curves, then particles
                                    class_3222 player = context.getSource().method_9207();
                                    class_243 pos = player.method_19538();

                                    // Only the position is sent; what the demo draws is left
                                    // entirely to whatever handles the payload.
                                    MindFlayerVideoPayload.sendDemo(player,
                                            pos.field_1352, pos.field_1351, pos.field_1350);

                                    context.getSource().method_9226(() -> class_2561.method_43470(
                                            "§d§lStarting Mind Flayer DEMO sequence!"), false);
                                    context.getSource().method_9226(() -> class_2561.method_43470(
                                            "§7This shows curves forming, then particles filling them in..."), false);
                                    return 1;
                                })
                        )
        );
    }

    /**
     * Formats the three components at one decimal each, so components 1.25, 64 and -3.04 give
     * "(1.3, 64.0, -3.0)".
     */
    private static String formatVec(class_243 vec) {
        return String.format("(%.1f, %.1f, %.1f)", vec.field_1352, vec.field_1351, vec.field_1350);
    }
}
