// Stand-in for Minecraft 1.21.1's command.argument.RegistryEntryReferenceArgumentType (intermediary class_7733): an
// entry of a registry, typed by its id.
package net.minecraft;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.Dynamic2CommandExceptionType;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;

public class class_7733<T> implements ArgumentType<class_6880.class_6883<T>> {
    private static final Dynamic2CommandExceptionType NOT_FOUND = new Dynamic2CommandExceptionType((id, registry) -> new LiteralMessage("Can't find element '" + id + "' of type '" + registry + "'"));
    private static final DynamicCommandExceptionType NOT_SUMMONABLE = new DynamicCommandExceptionType(id -> new LiteralMessage("Can't summon entity of type " + id));

    private final class_5321<? extends class_2378<T>> registryRef;
    private final class_7225.class_7226<T> registry;

    private class_7733(class_7157 registryAccess, class_5321<? extends class_2378<T>> registryRef) {
        this.registryRef = registryRef;
        this.registry = registryAccess.<T>method_46759(registryRef).orElseThrow();
    }

    public static <T> class_7733<T> method_45603(class_7157 registryAccess, class_5321<? extends class_2378<T>> registryRef) {
        return new class_7733<>(registryAccess, registryRef);
    }

    @SuppressWarnings("unchecked")
    public static class_6880.class_6883<class_1299<?>> method_45610(CommandContext<class_2168> context, String name) throws CommandSyntaxException {
        // Reads the entry without checking that it comes from the entity type registry; the game's
        // version checks the registry first and throws an invalid-type error for an entry from any
        // other.
        class_6880.class_6883<class_1299<?>> entry = context.getArgument(name, class_6880.class_6883.class);
        if (!entry.comp_349().method_5896()) {
            throw NOT_SUMMONABLE.create(entry.method_40237().method_29177());
        }
        return entry;
    }

    @Override
    public class_6880.class_6883<T> parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        class_2960 id = class_2960.method_12835(reader);
        java.util.Optional<class_6880.class_6883<T>> entry = registry.method_46746(class_5321.method_29179(registryRef, id));
        if (entry.isEmpty()) {
            reader.setCursor(start);
            throw NOT_FOUND.createWithContext(reader, id, registryRef.method_29177());
        }
        return entry.get();
    }
}
