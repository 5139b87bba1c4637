// Stand-in for Minecraft 1.21.1's command.argument.Vec3ArgumentType (intermediary class_2277): three coordinates,
// each absolute or ~relative, or all three ^local.
package net.minecraft;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

public class class_2277 implements ArgumentType<class_2267> {
    private static final SimpleCommandExceptionType INCOMPLETE = new SimpleCommandExceptionType(new LiteralMessage("Incomplete (expected 3 coordinates)"));
    private static final SimpleCommandExceptionType MIXED = new SimpleCommandExceptionType(new LiteralMessage("Cannot mix world & local coordinates (everything must either use ^ or not)"));
    private static final SimpleCommandExceptionType MISSING = new SimpleCommandExceptionType(new LiteralMessage("Expected a coordinate"));

    public static class_2277 method_9737() {
        return new class_2277();
    }

    public static class_243 method_9736(CommandContext<class_2168> context, String name) {
        return context.getArgument(name, class_2267.class).method_9302(context.getSource());
    }

    @Override
    public class_2267 parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        boolean local = reader.canRead() && reader.peek() == '^';
        double[] values = new double[3];
        boolean[] relative = new boolean[3];
        for (int i = 0; i < 3; i++) {
            if (i > 0) {
                if (!reader.canRead() || reader.peek() != ' ') {
                    reader.setCursor(start);
                    throw INCOMPLETE.createWithContext(reader);
                }
                reader.skip();
            }
            if (!reader.canRead()) {
                throw MISSING.createWithContext(reader);
            }
            char prefix = reader.peek();
            if ((prefix == '^') != local) {
                reader.setCursor(start);
                throw MIXED.createWithContext(reader);
            }
            relative[i] = prefix == '~' || prefix == '^';
            if (relative[i]) {
                reader.skip();
            }
            int numberStart = reader.getCursor();
            if (reader.canRead() && reader.peek() != ' ') {
                values[i] = reader.readDouble();
            } else if (!relative[i]) {
                throw MISSING.createWithContext(reader);
            }
            boolean integer = reader.getString().substring(numberStart, reader.getCursor()).indexOf('.') < 0;
            if (!relative[i] && i != 1 && integer) {
                values[i] += 0.5;
            }
        }
        if (local) {
            // Local offsets turn with the executing entity's yaw and pitch (0 without one) and
            // start at the source position, unlike Minecraft, which uses the source's own rotation
            // and its feet or eyes anchor, so execute rotated and anchored change nothing here.
            return source -> {
                double yaw = Math.toRadians(source.method_9228() == null ? 0 : source.method_9228().method_36454() + 90.0F);
                double pitch = Math.toRadians(source.method_9228() == null ? 0 : -source.method_9228().method_36455());
                class_243 forward = new class_243(Math.cos(yaw) * Math.cos(pitch), Math.sin(pitch), Math.sin(yaw) * Math.cos(pitch));
                class_243 up = new class_243(Math.cos(yaw) * Math.cos(pitch + Math.PI / 2), Math.sin(pitch + Math.PI / 2), Math.sin(yaw) * Math.cos(pitch + Math.PI / 2));
                class_243 left = forward.method_1036(up).method_1021(-1.0);
                class_243 origin = source.method_9222();
                return origin.method_1019(left.method_1021(values[0])).method_1019(up.method_1021(values[1])).method_1019(forward.method_1021(values[2]));
            };
        }
        return source -> {
            class_243 origin = source.method_9222();
            return new class_243(relative[0] ? origin.field_1352 + values[0] : values[0],
                relative[1] ? origin.field_1351 + values[1] : values[1],
                relative[2] ? origin.field_1350 + values[2] : values[2]);
        };
    }
}
