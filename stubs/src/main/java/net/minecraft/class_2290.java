// Stand-in for Minecraft 1.21.1's command.argument.ItemStackArgument (intermediary class_2290): an item typed in a
// command, that makes stacks of it.
package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class class_2290 {
    private final class_1792 item;

    public class_2290(class_1792 item) {
        this.item = item;
    }

    public class_1799 method_9781(int amount, boolean checkOverstack) throws CommandSyntaxException {
        return new class_1799(item, amount);
    }
}
