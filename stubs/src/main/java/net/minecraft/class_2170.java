// Stand-in for Minecraft 1.21.1's server.command.CommandManager (intermediary class_2170): the server's command
// dispatcher (Fabric's CommandRegistrationCallback fills it when it is made) and the game's way of running a line and
// reporting its errors.
package net.minecraft;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;

public class class_2170 {
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();

    /**
     * Only fires Fabric's registration event, whereas the game's constructor also registers every
     * vanilla command, so this dispatcher holds just the commands added through that event.
     */
    public class_2170(class_2170.class_5364 environment, class_7157 registryAccess) {
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, registryAccess, environment);
    }

    public static LiteralArgumentBuilder<class_2168> method_9247(String literal) {
        return LiteralArgumentBuilder.literal(literal);
    }

    public static <T> RequiredArgumentBuilder<class_2168, T> method_9244(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<class_2168> method_9235() {
        return dispatcher;
    }

    public void method_44252(class_2168 source, String command) {
        command = command.startsWith("/") ? command.substring(1) : command;
        method_9249(dispatcher.parse(command, source), command);
    }

    /** Runs a parsed line; a syntax error goes back to the source with the part of the line where it happened. */
    public void method_9249(ParseResults<class_2168> parseResults, String command) {
        class_2168 source = parseResults.getContext().getSource();
        try {
            dispatcher.execute(parseResults);
        } catch (CommandSyntaxException e) {
            source.method_9213(class_2561.method_43470(e.getRawMessage().getString()));
            if (e.getInput() != null && e.getCursor() >= 0) {
                int cursor = Math.min(e.getInput().length(), e.getCursor());
                class_5250 context = class_2561.method_43470("").method_27692(class_124.field_1080);
                if (cursor > 10) {
                    context.method_10852(class_2561.method_43470("..."));
                }
                context.method_10852(class_2561.method_43470(e.getInput().substring(Math.max(0, cursor - 10), cursor)));
                if (cursor < e.getInput().length()) {
                    context.method_10852(class_2561.method_43470(e.getInput().substring(cursor)).method_27692(class_124.field_1061));
                }
                // A literal marker in plain red, whereas the game uses a translatable text in red
                // italics and underlines the rest of the line.
                context.method_10852(class_2561.method_43470("<--[HERE]").method_27692(class_124.field_1061));
                source.method_9213(context);
            }
        } catch (RuntimeException e) {
            source.method_9213(class_2561.method_43470("An unexpected error occurred trying to execute that command"));
            source.method_9211().method_43496(class_2561.method_43470("Command exception: /" + command + ": " + e));
            e.printStackTrace();
        }
    }

    public enum class_5364 {
        field_25419,
        field_25421,
        field_25420
    }
}
