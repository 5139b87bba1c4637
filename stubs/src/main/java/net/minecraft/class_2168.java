// Stand-in for Minecraft 1.21.1's server.command.ServerCommandSource (intermediary class_2168): who runs a command,
// where, with which permission level; its feedback and errors go to its output.
package net.minecraft;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.server.MinecraftServer;

import java.util.function.Supplier;

public class class_2168 implements class_2172 {
    public static final SimpleCommandExceptionType field_9823 = new SimpleCommandExceptionType(new LiteralMessage("A player is required to run this command here"));
    public static final SimpleCommandExceptionType field_9824 = new SimpleCommandExceptionType(new LiteralMessage("An entity is required to run this command here"));

    private final class_2165 output;
    private final class_243 position;
    private final class_3218 world;
    private final int level;
    private final String name;
    private final class_2561 displayName;
    private final MinecraftServer server;
    private final class_1297 entity;

    public class_2168(class_2165 output, class_243 pos, class_3218 world, int level, String name, class_2561 displayName,
                      MinecraftServer server, class_1297 entity) {
        this.output = output;
        this.position = pos;
        this.world = world;
        this.level = level;
        this.name = name;
        this.displayName = displayName;
        this.server = server;
        this.entity = entity;
    }

    @Override
    public boolean method_9259(int level) {
        return this.level >= level;
    }

    public class_243 method_9222() {
        return position;
    }

    public class_3218 method_9225() {
        return world;
    }

    public MinecraftServer method_9211() {
        return server;
    }

    public class_1297 method_9228() {
        return entity;
    }

    public class_3222 method_9207() throws CommandSyntaxException {
        if (entity instanceof class_3222 player) {
            return player;
        }
        throw field_9823.create();
    }

    public class_3222 method_44023() {
        return entity instanceof class_3222 player ? player : null;
    }

    public boolean method_43737() {
        return entity instanceof class_3222;
    }

    /**
     * broadcastToOps is ignored and the text always goes to the output, whereas the game also
     * sends it to operators when the flag is set and holds feedback back from a silent source.
     */
    public void method_9226(Supplier<class_2561> feedbackSupplier, boolean broadcastToOps) {
        output.method_43496(feedbackSupplier.get());
    }

    public void method_9213(class_2561 message) {
        output.method_43496(class_2561.method_43470("").method_10852(message).method_27692(class_124.field_1061));
    }
}
