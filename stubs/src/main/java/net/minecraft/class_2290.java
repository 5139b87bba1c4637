// Stand-in for Minecraft 1.21.1's command.argument.ItemStackArgument (intermediary class_2290): an item typed in a
// command, that makes stacks of it.
package net.minecraft;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.Dynamic2CommandExceptionType;

public class class_2290 {
    private static final Dynamic2CommandExceptionType OVERSTACKED = new Dynamic2CommandExceptionType((item, max) -> new LiteralMessage("Can't give more than " + max + " of " + item));

    private final class_1792 item;

    public class_2290(class_1792 item) {
        this.item = item;
    }

    public class_1799 method_9781(int amount, boolean checkOverstack) throws CommandSyntaxException {
        class_1799 stack = new class_1799(item, amount);
        if (checkOverstack && amount > stack.method_7914()) {
            throw OVERSTACKED.create(class_7923.field_41178.method_10221(item), stack.method_7914());
        }
        return stack;
    }
}
