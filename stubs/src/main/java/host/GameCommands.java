// Part of the host launcher: the game's own commands that the player acts with, as Minecraft registers them in its
// command tree (operator level 2, the game's syntax and feedback): /tp, /give, /setblock, /fill and /summon.
package host;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.Dynamic2CommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1542;
import net.minecraft.class_1799;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2247;
import net.minecraft.class_2257;
import net.minecraft.class_2262;
import net.minecraft.class_2270;
import net.minecraft.class_2277;
import net.minecraft.class_2287;
import net.minecraft.class_2290;
import net.minecraft.class_2338;
import net.minecraft.class_241;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3730;
import net.minecraft.class_6880;
import net.minecraft.class_7157;
import net.minecraft.class_7733;
import net.minecraft.class_7924;

import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Set;

final class GameCommands {
    /**
     * Errors and feedback in this class are literal English strings, unlike the game, which builds
     * them from translation keys.
     */
    private static final SimpleCommandExceptionType INVALID_TELEPORT = new SimpleCommandExceptionType(new LiteralMessage("Invalid position for teleport"));
    private static final SimpleCommandExceptionType SET_BLOCK_FAILED = new SimpleCommandExceptionType(new LiteralMessage("Could not set the block"));
    private static final Dynamic2CommandExceptionType FILL_TOO_BIG = new Dynamic2CommandExceptionType((max, count) -> new LiteralMessage("Too many blocks in the specified area (maximum " + max + ", specified " + count + ")"));
    private static final SimpleCommandExceptionType FILL_FAILED = new SimpleCommandExceptionType(new LiteralMessage("No blocks were filled"));
    private static final SimpleCommandExceptionType INVALID_SUMMON = new SimpleCommandExceptionType(new LiteralMessage("Invalid position for summon"));
    private static final SimpleCommandExceptionType SUMMON_UUID = new SimpleCommandExceptionType(new LiteralMessage("Unable to summon entity due to duplicate UUIDs"));
    private static final SimpleCommandExceptionType SUMMON_FAILED = new SimpleCommandExceptionType(new LiteralMessage("Unable to summon entity"));
    private static final int FILL_LIMIT = 32768;

    private GameCommands() {
    }

    static void register(CommandDispatcher<class_2168> dispatcher, class_7157 registryAccess) {
        // Only the location forms exist; the game's /tp also takes an entity as destination and a
        // facing clause.
        dispatcher.register(class_2170.method_9247("tp").requires(source -> source.method_9259(2))
            .then(class_2170.method_9244("location", class_2277.method_9737())
                .executes(ctx -> teleport(ctx, List.of(entity(ctx.getSource())), false)))
            .then(class_2170.method_9244("targets", class_2186.method_9306())
                .then(class_2170.method_9244("location", class_2277.method_9737())
                    .executes(ctx -> teleport(ctx, class_2186.method_9317(ctx, "targets"), false))
                    .then(class_2170.method_9244("rotation", class_2270.method_9717())
                        .executes(ctx -> teleport(ctx, class_2186.method_9317(ctx, "targets"), true))))));
        dispatcher.register(class_2170.method_9247("give").requires(source -> source.method_9259(2))
            .then(class_2170.method_9244("targets", class_2186.method_9308())
                .then(class_2170.method_9244("item", class_2287.method_9776(registryAccess))
                    .executes(ctx -> give(ctx, 1))
                    .then(class_2170.method_9244("count", IntegerArgumentType.integer(1))
                        .executes(ctx -> give(ctx, IntegerArgumentType.getInteger(ctx, "count")))))));
        dispatcher.register(class_2170.method_9247("setblock").requires(source -> source.method_9259(2))
            .then(class_2170.method_9244("pos", class_2262.method_9698())
                .then(class_2170.method_9244("block", class_2257.method_9653(registryAccess))
                    .executes(GameCommands::setBlock))));
        dispatcher.register(class_2170.method_9247("fill").requires(source -> source.method_9259(2))
            .then(class_2170.method_9244("from", class_2262.method_9698())
                .then(class_2170.method_9244("to", class_2262.method_9698())
                    .then(class_2170.method_9244("block", class_2257.method_9653(registryAccess))
                        .executes(GameCommands::fill)))));
        dispatcher.register(class_2170.method_9247("summon").requires(source -> source.method_9259(2))
            .then(class_2170.method_9244("entity", class_7733.method_45603(registryAccess, class_7924.field_41266))
                .executes(ctx -> summon(ctx, ctx.getSource().method_9222()))
                .then(class_2170.method_9244("pos", class_2277.method_9737())
                    .executes(ctx -> summon(ctx, class_2277.method_9736(ctx, "pos"))))));
    }

    private static class_1297 entity(class_2168 source) throws CommandSyntaxException {
        if (source.method_9228() == null) {
            throw class_2168.field_9824.create();
        }
        return source.method_9228();
    }

    private static String coordinate(double value) {
        return String.format(Locale.ROOT, "%f", value);
    }

    /** Moves the targets within the source's world; without a rotation they keep their own. */
    private static int teleport(CommandContext<class_2168> ctx, Collection<? extends class_1297> targets, boolean rotated) throws CommandSyntaxException {
        class_2168 source = ctx.getSource();
        class_243 pos = class_2277.method_9736(ctx, "location");
        class_241 rotation = rotated ? class_2270.method_9716(ctx, "rotation").method_9709(source) : null;
        if (Math.abs(pos.field_1352) >= 30000000 || Math.abs(pos.field_1350) >= 30000000 || Math.abs(pos.field_1351) >= 20000000) {
            throw INVALID_TELEPORT.create();
        }
        for (class_1297 target : targets) {
            float yaw = rotation != null ? rotation.field_1342 : target.method_36454();
            float pitch = rotation != null ? rotation.field_1343 : target.method_36455();
            if (target.method_48105(source.method_9225(), pos.field_1352, pos.field_1351, pos.field_1350, Set.of(), wrap(yaw), wrap(pitch))) {
                target.method_18799(new class_243(target.method_18798().field_1352, 0.0, target.method_18798().field_1350));
                if (target instanceof class_1308 mob) {
                    mob.method_5942().method_6340();
                }
            }
        }
        String where = coordinate(pos.field_1352) + ", " + coordinate(pos.field_1351) + ", " + coordinate(pos.field_1350);
        String who = targets.size() == 1 ? targets.iterator().next().method_5477().getString() : targets.size() + " entities";
        source.method_9226(() -> class_2561.method_43470("Teleported " + who + " to " + where), true);
        return targets.size();
    }

    private static float wrap(float degrees) {
        float wrapped = degrees % 360.0F;
        return wrapped >= 180.0F ? wrapped - 360.0F : wrapped < -180.0F ? wrapped + 360.0F : wrapped;
    }

    /** Puts stacks of the item in each player's inventory; what does not fit drops at the player's feet. */
    private static int give(CommandContext<class_2168> ctx, int count) throws CommandSyntaxException {
        class_2168 source = ctx.getSource();
        class_2290 item = class_2287.method_9777(ctx, "item");
        Collection<class_3222> targets = class_2186.method_9312(ctx, "targets");
        class_1799 shown = item.method_9781(1, false);
        int maxCount = shown.method_7914();
        if (count > maxCount * 100) {
            source.method_9213(class_2561.method_43470("Can't give more than " + maxCount * 100 + " of ").method_10852(shown.method_7954()));
            return 0;
        }
        for (class_3222 player : targets) {
            for (int left = count; left > 0; left -= maxCount) {
                class_1799 stack = item.method_9781(Math.min(maxCount, left), false);
                player.method_31548().method_7394(stack);
                // No owner is set on the dropped item and no pickup sound plays, unlike the game,
                // which marks the player as the drop's owner and plays the pickup sound when the
                // whole stack fits.
                if (!stack.method_7960()) {
                    player.method_37908().method_8649(new class_1542(player.method_37908(), player.method_23317(), player.method_23320() - 0.3, player.method_23321(), stack));
                }
            }
        }
        String to = targets.size() == 1 ? targets.iterator().next().method_5477().getString() : targets.size() + " players";
        source.method_9226(() -> class_2561.method_43470("Gave " + count + " ").method_10852(shown.method_7954()).method_10852(class_2561.method_43470(" to " + to)), true);
        return targets.size();
    }

    private static int setBlock(CommandContext<class_2168> ctx) throws CommandSyntaxException {
        class_2338 pos = class_2262.method_9696(ctx, "pos");
        class_2247 block = class_2257.method_9655(ctx, "block");
        // Only the plain form exists: there is no replace, keep or destroy mode, block-entity data
        // in the block argument is not applied and neighbours are not updated, all of which the
        // game's /setblock does.
        if (!ctx.getSource().method_9225().method_8652(pos, block.method_9494(), 2)) {
            throw SET_BLOCK_FAILED.create();
        }
        ctx.getSource().method_9226(() -> class_2561.method_43470("Changed the block at " + pos.method_10263() + ", " + pos.method_10264() + ", " + pos.method_10260()), true);
        return 1;
    }

    private static int fill(CommandContext<class_2168> ctx) throws CommandSyntaxException {
        class_2338 from = class_2262.method_9696(ctx, "from");
        class_2338 to = class_2262.method_9696(ctx, "to");
        class_2247 block = class_2257.method_9655(ctx, "block");
        class_3218 world = ctx.getSource().method_9225();
        class_2338 min = new class_2338(Math.min(from.method_10263(), to.method_10263()), Math.min(from.method_10264(), to.method_10264()), Math.min(from.method_10260(), to.method_10260()));
        class_2338 max = new class_2338(Math.max(from.method_10263(), to.method_10263()), Math.max(from.method_10264(), to.method_10264()), Math.max(from.method_10260(), to.method_10260()));
        long volume = (long) (max.method_10263() - min.method_10263() + 1) * (max.method_10264() - min.method_10264() + 1) * (max.method_10260() - min.method_10260() + 1);
        // The limit is fixed here, while the game reads it from the commandModificationBlockLimit
        // game rule, whose default is this same 32768.
        if (volume > FILL_LIMIT) {
            throw FILL_TOO_BIG.create(FILL_LIMIT, volume);
        }
        for (int cx = min.method_10263() >> 4; cx <= max.method_10263() >> 4; cx++) {
            for (int cz = min.method_10260() >> 4; cz <= max.method_10260() >> 4; cz++) {
                if (!world.method_8393(cx, cz)) {
                    throw class_2262.field_10703.create();
                }
            }
        }
        int filled = 0;
        for (class_2338 pos : class_2338.method_10094(min.method_10263(), min.method_10264(), min.method_10260(), max.method_10263(), max.method_10264(), max.method_10260())) {
            // Each block is set without block-entity data or neighbour updates, and the game's
            // destroy, hollow, keep, outline and replace modes are absent.
            if (world.method_8652(pos, block.method_9494(), 2)) {
                filled++;
            }
        }
        if (filled == 0) {
            throw FILL_FAILED.create();
        }
        int count = filled;
        ctx.getSource().method_9226(() -> class_2561.method_43470("Successfully filled " + count + " block(s)"), true);
        return count;
    }

    /** Makes the entity at the position; a mob is initialised as one summoned by a command. */
    private static int summon(CommandContext<class_2168> ctx, class_243 pos) throws CommandSyntaxException {
        // There is no NBT argument, so every mob is initialised and no passengers are made, unlike
        // the game, which reads NBT and initialises only when none is given.
        class_6880.class_6883<class_1299<?>> type = class_7733.method_45610(ctx, "entity");
        class_3218 world = ctx.getSource().method_9225();
        if (!world.method_24794(class_2338.method_49638(pos))) {
            throw INVALID_SUMMON.create();
        }
        class_1297 entity = type.comp_349().method_5883(world);
        if (entity == null) {
            throw SUMMON_FAILED.create();
        }
        entity.method_5808(pos.field_1352, pos.field_1351, pos.field_1350, entity.method_36454(), entity.method_36455());
        if (entity instanceof class_1308 mob) {
            mob.method_5943(world, world.method_8404(entity.method_24515()), class_3730.field_16462, null);
        }
        if (world.method_14190(entity.method_5667()) != null) {
            throw SUMMON_UUID.create();
        }
        world.method_8649(entity);
        ctx.getSource().method_9226(() -> class_2561.method_43470("Summoned new ").method_10852(entity.method_5477()), true);
        return 1;
    }
}
