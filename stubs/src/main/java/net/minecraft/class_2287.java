// Stand-in for Minecraft 1.21.1's command.argument.ItemStackArgumentType (intermediary class_2287): an item id.
package net.minecraft;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;

public class class_2287 implements ArgumentType<class_2290> {
    private static final DynamicCommandExceptionType INVALID_ITEM = new DynamicCommandExceptionType(id -> new LiteralMessage("Unknown item '" + id + "'"));

    private class_2287() {
    }

    public static class_2287 method_9776(class_7157 registryAccess) {
        return new class_2287();
    }

    public static <S> class_2290 method_9777(CommandContext<S> context, String name) {
        return context.getArgument(name, class_2290.class);
    }

    @Override
    public class_2290 parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        // Only an id is read, from the global registry; the game also parses bracketed components
        // and uses the registry access passed in.
        class_2960 id = class_2960.method_12835(reader);
        if (!class_7923.field_41178.method_10250(id)) {
            reader.setCursor(start);
            throw INVALID_ITEM.createWithContext(reader, id);
        }
        return new class_2290(class_7923.field_41178.method_10223(id));
    }
}
