/*
 * Registers /upsidedown torches relight|unlight with an optional radius from 1 to 512 (default
 * 128), gated at permission level 2. The handler scans a square column around the source's block
 * position, covering the full world height, and asks relightBlock or unlightBlock for a
 * replacement state at each block; a null result leaves the block alone. Replacements carry over
 * the shared facing, hanging or waterlogged properties, so blocks keep their placement. Unlighting
 * maps two vanilla blocks to each unlit torch variant, while relighting maps each back to a single
 * block, so a round trip can change the block type.
 */
package org.lorderia.strangerthings.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2555;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_3218;
import net.minecraft.class_3749;
import net.minecraft.class_3922;
import net.minecraft.class_7157;

import org.lorderia.strangerthings.init.ModBlocks;

/**
 * /upsidedown torches <relight|unlight> [radius] command.
 *
 * Swaps torches, lanterns, campfires and other light blocks between their lit
 * and unlit variants within the specified horizontal block radius.
 * Works in any dimension.
 */
public class TorchToggleCommand {

    /**
     * Used when no radius is given, and gives a box 2 × 128 + 1 = 257 blocks wide on each
     * horizontal axis.
     */
    private static final int DEFAULT_RADIUS = 128;

    public static void register() {
        CommandRegistrationCallback.EVENT.register(TorchToggleCommand::registerCommands);
    }

    private static void registerCommands(CommandDispatcher<class_2168> dispatcher,
                                         class_7157 access,
                                         class_2170.class_5364 environment) {
        dispatcher.register(
            class_2170.method_9247("upsidedown")
                .requires(source -> source.method_9259(2))
                .then(class_2170.method_9247("torches")
                    .then(class_2170.method_9247("relight")
                        .executes(ctx -> execute(ctx, true, DEFAULT_RADIUS))
                        .then(class_2170.method_9244("radius", IntegerArgumentType.integer(1, 512))
                            .executes(ctx -> execute(ctx, true, IntegerArgumentType.getInteger(ctx, "radius")))
                        )
                    )
                    .then(class_2170.method_9247("unlight")
                        .executes(ctx -> execute(ctx, false, DEFAULT_RADIUS))
                        .then(class_2170.method_9244("radius", IntegerArgumentType.integer(1, 512))
                            .executes(ctx -> execute(ctx, false, IntegerArgumentType.getInteger(ctx, "radius")))
                        )
                    )
                )
        );
    }

    private static int execute(CommandContext<class_2168> context, boolean relight, int radius) {
        class_2168 source = context.getSource();
        class_3218 world = source.method_9225();
        // Turns the source's position into a block position that serves as the centre of the
        // horizontal box.
        class_2338 center = class_2338.method_49638(source.method_9222());

        int count = 0;
        int minX = center.method_10263() - radius;
        // The vertical range ignores the radius and spans the whole world height; maxY subtracts 1
        // so the inclusive loop stops just below the top bound.
        int minY = world.method_31607();
        int minZ = center.method_10260() - radius;
        int maxX = center.method_10263() + radius;
        int maxY = world.method_31600() - 1;
        int maxZ = center.method_10260() + radius;

        // The iteration includes both corners, so radius 128 visits 257 × 257 columns. With 384
        // layers, that is about 25.4 million block reads in this single call.
        for (class_2338 pos : class_2338.method_10094(minX, minY, minZ, maxX, maxY, maxZ)) {
            class_2680 state = world.method_8320(pos);
            class_2680 replacement = relight ? relightBlock(state) : unlightBlock(state);
            if (replacement != null) {
                // Flag 3 combines neighbour updates with sending the change to clients, so the new
                // light state is seen without a reload.
                world.method_8652(pos, replacement, 3);
                count++;
            }
        }

        final int total = count;
        final String action = relight ? "relit" : "unlit";
        source.method_9226(
            () -> class_2561.method_43470("Successfully " + action + " " + total + " light sources within " + radius + " blocks."),
            true
        );
        // Feedback is sent whether or not anything matched, and reports 0 in that case; the return
        // value is 1 only when at least one block changed.
        return count > 0 ? 1 : 0;
    }

    /**
     * Returns the lit form of an unlit block, or null when no change applies; a block that is
     * already lit returns null, so it is neither rewritten nor counted.
     */
    private static class_2680 relightBlock(class_2680 state) {
        class_2248 b = state.method_26204();

        if (b == ModBlocks.UNLIT_TORCH) {
            return class_2246.field_10336.method_9564();
        }
        if (b == ModBlocks.UNLIT_WALL_TORCH) {
            return class_2246.field_10099.method_9564()
                .method_11657(class_2555.field_11731, state.method_11654(class_2555.field_11731));
        }
        if (b == ModBlocks.UNLIT_LANTERN) {
            return class_2246.field_16541.method_9564()
                .method_11657(class_3749.field_16545, state.method_11654(class_3749.field_16545))
                .method_11657(class_2741.field_12508, state.method_11654(class_2741.field_12508));
        }
        if (b == ModBlocks.UNLIT_SOUL_LANTERN) {
            return class_2246.field_22110.method_9564()
                .method_11657(class_3749.field_16545, state.method_11654(class_3749.field_16545))
                .method_11657(class_2741.field_12508, state.method_11654(class_2741.field_12508));
        }
        // These two blocks keep their identity and only flip the boolean property. The
        // has-property check guards against a state without it, and the unlit test keeps lit ones
        // from being counted.
        if ((b == class_2246.field_17350 || b == class_2246.field_23860)
                && state.method_28498(class_3922.field_17352)
                && !state.method_11654(class_3922.field_17352)) {
            return state.method_11657(class_3922.field_17352, true);
        }
        // Copies only this one property; any other property of the target starts at its default.
        if (b == class_2246.field_10147) {
            return class_2246.field_10009.method_9564()
                .method_11657(class_2741.field_12481, state.method_11654(class_2741.field_12481));
        }
        return null;
    }

    /**
     * Mirror of relightBlock: each lit form becomes its unlit counterpart, and the wall variants
     * copy facing so a wall torch stays on the same wall.
     */
    private static class_2680 unlightBlock(class_2680 state) {
        class_2248 b = state.method_26204();

        // Two different vanilla blocks both become UNLIT_TORCH, but relightBlock turns it back
        // only into the first, so unlighting then relighting can change the block.
        if (b == class_2246.field_10336 || b == class_2246.field_22092) {
            return ModBlocks.UNLIT_TORCH.method_9564();
        }
        if (b == class_2246.field_10099 || b == class_2246.field_22093) {
            return ModBlocks.UNLIT_WALL_TORCH.method_9564()
                .method_11657(class_2555.field_11731, state.method_11654(class_2555.field_11731));
        }
        if (b == class_2246.field_16541) {
            return ModBlocks.UNLIT_LANTERN.method_9564()
                .method_11657(class_3749.field_16545, state.method_11654(class_3749.field_16545))
                .method_11657(class_2741.field_12508, state.method_11654(class_2741.field_12508));
        }
        if (b == class_2246.field_22110) {
            return ModBlocks.UNLIT_SOUL_LANTERN.method_9564()
                .method_11657(class_3749.field_16545, state.method_11654(class_3749.field_16545))
                .method_11657(class_2741.field_12508, state.method_11654(class_2741.field_12508));
        }
        // Only lit states are matched here, so running unlight twice changes nothing the second
        // time and reports 0.
        if ((b == class_2246.field_17350 || b == class_2246.field_23860)
                && state.method_28498(class_3922.field_17352)
                && state.method_11654(class_3922.field_17352)) {
            return state.method_11657(class_3922.field_17352, false);
        }
        if (b == class_2246.field_10009) {
            return class_2246.field_10147.method_9564()
                .method_11657(class_2741.field_12481, state.method_11654(class_2741.field_12481));
        }
        return null;
    }
}
