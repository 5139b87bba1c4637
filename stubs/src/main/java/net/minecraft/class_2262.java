// Stand-in for Minecraft 1.21.1's command.argument.BlockPosArgumentType (intermediary class_2262): a block position,
// each coordinate absolute or ~relative, or all three ^local.
package net.minecraft;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

public class class_2262 implements ArgumentType<class_2267> {
    public static final SimpleCommandExceptionType field_10703 = new SimpleCommandExceptionType(new LiteralMessage("That position is not loaded"));
    public static final SimpleCommandExceptionType field_10704 = new SimpleCommandExceptionType(new LiteralMessage("This position is out of the world"));

    public static class_2262 method_9698() {
        return new class_2262();
    }

    /** The position, in a loaded chunk of the source's world and within its height. */
    public static class_2338 method_9696(CommandContext<class_2168> context, String name) throws CommandSyntaxException {
        class_3218 world = context.getSource().method_9225();
        class_2338 pos = context.getArgument(name, class_2267.class).method_9704(context.getSource());
        if (!world.method_8393(pos.method_10263() >> 4, pos.method_10260() >> 4)) {
            throw field_10703.create();
        }
        if (!world.method_24794(pos)) {
            throw field_10704.create();
        }
        return pos;
    }

    @Override
    public class_2267 parse(StringReader reader) throws CommandSyntaxException {
        return class_2277.method_9737().parse(reader);
    }
}
