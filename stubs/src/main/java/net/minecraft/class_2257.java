// Stand-in for Minecraft 1.21.1's command.argument.BlockStateArgumentType (intermediary class_2257): a block id with
// optional [property=value,...].
package net.minecraft;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.Dynamic2CommandExceptionType;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;

public class class_2257 implements ArgumentType<class_2247> {
    private static final DynamicCommandExceptionType INVALID_BLOCK = new DynamicCommandExceptionType(id -> new LiteralMessage("Unknown block type '" + id + "'"));
    private static final Dynamic2CommandExceptionType UNKNOWN_PROPERTY = new Dynamic2CommandExceptionType((block, property) -> new LiteralMessage("Block " + block + " does not accept '" + property + "' property"));
    private static final Dynamic2CommandExceptionType INVALID_VALUE = new Dynamic2CommandExceptionType((property, value) -> new LiteralMessage("Block property '" + property + "' does not accept '" + value + "'"));

    private class_2257() {
    }

    /**
     * The registry access is ignored, blocks coming from the global registry; Minecraft looks them
     * up through the access given.
     */
    public static class_2257 method_9653(class_7157 registryAccess) {
        return new class_2257();
    }

    public static class_2247 method_9655(CommandContext<class_2168> context, String name) {
        return context.getArgument(name, class_2247.class);
    }

    @Override
    public class_2247 parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        class_2960 id = class_2960.method_12835(reader);
        class_2248 block = class_7923.field_41175.method_10223(id);
        if (block == null || !class_7923.field_41175.method_10250(id)) {
            reader.setCursor(start);
            throw INVALID_BLOCK.createWithContext(reader, id);
        }
        class_2680 state = block.method_9564();
        // Only bracketed properties are read: unlike Minecraft, no {...} block entity data may
        // follow, and a property set twice keeps the later value instead of failing with an error.
        if (reader.canRead() && reader.peek() == '[') {
            reader.skip();
            while (reader.canRead() && reader.peek() != ']') {
                String key = reader.readUnquotedString();
                class_2769<?> property = block.method_9595().method_11663(key);
                if (property == null) {
                    throw UNKNOWN_PROPERTY.createWithContext(reader, id, key);
                }
                reader.expect('=');
                String value = reader.readUnquotedString();
                state = with(state, property, value, reader);
                if (reader.canRead() && reader.peek() == ',') {
                    reader.skip();
                }
            }
            reader.expect(']');
        }
        return new class_2247(state);
    }

    private static <T extends Comparable<T>> class_2680 with(class_2680 state, class_2769<T> property, String value, StringReader reader) throws CommandSyntaxException {
        java.util.Optional<T> parsed = property.method_11900(value);
        if (parsed.isEmpty()) {
            throw INVALID_VALUE.createWithContext(reader, property.method_11899(), value);
        }
        return state.method_11657(property, parsed.get());
    }
}
