// Stand-in for Minecraft 1.21.1's command.argument.RotationArgumentType (intermediary class_2270): a yaw and a pitch,
// each absolute or ~relative to the source's.
package net.minecraft;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

public class class_2270 implements ArgumentType<class_2267> {
    private static final SimpleCommandExceptionType INCOMPLETE = new SimpleCommandExceptionType(new LiteralMessage("Incomplete (expected 2 coordinates)"));

    public static class_2270 method_9717() {
        return new class_2270();
    }

    public static class_2267 method_9716(CommandContext<class_2168> context, String name) {
        return context.getArgument(name, class_2267.class);
    }

    @Override
    public class_2267 parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        boolean yawRelative = reader.canRead() && reader.peek() == '~';
        float yaw = angle(reader, yawRelative);
        if (!reader.canRead() || reader.peek() != ' ') {
            reader.setCursor(start);
            throw INCOMPLETE.createWithContext(reader);
        }
        reader.skip();
        boolean pitchRelative = reader.canRead() && reader.peek() == '~';
        float pitch = angle(reader, pitchRelative);
        return new class_2267() {
            @Override
            public class_243 method_9302(class_2168 source) {
                return source.method_9222();
            }

            @Override
            public class_241 method_9709(class_2168 source) {
                // Relative angles add to the executing entity's pitch and yaw (0 without one),
                // unlike Minecraft, which adds to the source's own rotation, so a rotation set by
                // execute rotated is not seen here.
                class_241 own = class_2267.super.method_9709(source);
                return new class_241(pitchRelative ? own.field_1343 + pitch : pitch, yawRelative ? own.field_1342 + yaw : yaw);
            }
        };
    }

    private static float angle(StringReader reader, boolean relative) throws CommandSyntaxException {
        if (relative) {
            reader.skip();
            if (!reader.canRead() || reader.peek() == ' ') {
                return 0.0F;
            }
        }
        return reader.readFloat();
    }
}
