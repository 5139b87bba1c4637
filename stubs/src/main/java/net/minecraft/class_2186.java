// Stand-in for Minecraft 1.21.1's command.argument.EntityArgumentType (intermediary class_2186): one or many
// entities or players, by name, UUID or @s/@p/@a/@e/@r, with the game's error texts.
package net.minecraft;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

/**
 * No suggestions or examples are overridden, so tab completion offers nothing here, unlike the
 * game's argument, which suggests names and selectors.
 */
public class class_2186 implements ArgumentType<class_2300> {
    public static final SimpleCommandExceptionType field_9860 = new SimpleCommandExceptionType(new LiteralMessage("Only one entity is allowed, but the provided selector allows more than one"));
    public static final SimpleCommandExceptionType field_9864 = new SimpleCommandExceptionType(new LiteralMessage("Only one player is allowed, but the provided selector allows more than one"));
    public static final SimpleCommandExceptionType field_9866 = new SimpleCommandExceptionType(new LiteralMessage("Only players may be affected by this command, but the provided selector includes entities"));
    public static final SimpleCommandExceptionType field_9863 = new SimpleCommandExceptionType(new LiteralMessage("No entity was found"));
    public static final SimpleCommandExceptionType field_9856 = new SimpleCommandExceptionType(new LiteralMessage("No player was found"));
    private static final SimpleCommandExceptionType INVALID = new SimpleCommandExceptionType(new LiteralMessage("Invalid name or UUID"));
    private static final DynamicCommandExceptionType UNKNOWN_SELECTOR = new DynamicCommandExceptionType(s -> new LiteralMessage("Unknown selector type '" + s + "'"));
    private static final SimpleCommandExceptionType MISSING_SELECTOR = new SimpleCommandExceptionType(new LiteralMessage("Missing selector type"));

    private final boolean singleTarget;
    private final boolean playersOnly;

    private class_2186(boolean singleTarget, boolean playersOnly) {
        this.singleTarget = singleTarget;
        this.playersOnly = playersOnly;
    }

    public static class_2186 method_9306() {
        return new class_2186(false, false);
    }

    public static class_2186 method_9305() {
        return new class_2186(true, true);
    }

    public static class_2186 method_9308() {
        return new class_2186(false, true);
    }

    public static Collection<? extends class_1297> method_9317(CommandContext<class_2168> context, String name) throws CommandSyntaxException {
        List<class_1297> entities = context.getArgument(name, class_2300.class).method_9816(context.getSource());
        if (entities.isEmpty()) {
            throw field_9863.create();
        }
        return entities;
    }

    public static class_3222 method_9315(CommandContext<class_2168> context, String name) throws CommandSyntaxException {
        return context.getArgument(name, class_2300.class).method_9811(context.getSource());
    }

    public static Collection<class_3222> method_9312(CommandContext<class_2168> context, String name) throws CommandSyntaxException {
        List<class_3222> players = context.getArgument(name, class_2300.class).method_9813(context.getSource());
        if (players.isEmpty()) {
            throw field_9856.create();
        }
        return players;
    }

    @Override
    public class_2300 parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        class_2300 selector;
        // Reads only @ and one letter, with no bracketed options such as [limit=1] after it, which
        // the game's selector reader accepts.
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            if (!reader.canRead()) {
                throw MISSING_SELECTOR.createWithContext(reader);
            }
            char c = reader.read();
            if ("spaer".indexOf(c) < 0) {
                reader.setCursor(start);
                throw UNKNOWN_SELECTOR.createWithContext(reader, "@" + c);
            }
            selector = class_2300.ofSelector(c);
        } else {
            String name = reader.readString();
            if (name.isEmpty() || name.length() > 36) {
                reader.setCursor(start);
                throw INVALID.createWithContext(reader);
            }
            try {
                selector = class_2300.ofUuid(UUID.fromString(name));
            } catch (IllegalArgumentException e) {
                if (name.length() > 16) {
                    reader.setCursor(start);
                    throw INVALID.createWithContext(reader);
                }
                selector = class_2300.ofName(name);
            }
        }
        if (singleTarget && !selector.singleTarget()) {
            reader.setCursor(start);
            throw (playersOnly ? field_9864 : field_9860).createWithContext(reader);
        }
        if (playersOnly && !selector.playersOnly() && !selector.senderOnly()) {
            reader.setCursor(start);
            throw field_9866.createWithContext(reader);
        }
        return selector;
    }
}
