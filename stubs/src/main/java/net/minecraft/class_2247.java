// Stand-in for Minecraft 1.21.1's command.argument.BlockStateArgument (intermediary class_2247): a block state typed
// in a command.
package net.minecraft;

import java.util.function.Predicate;

public class class_2247 implements Predicate<class_2694> {
    private final class_2680 state;

    public class_2247(class_2680 state) {
        this.state = state;
    }

    public class_2680 method_9494() {
        return state;
    }

    @Override
    public boolean test(class_2694 pos) {
        return pos.method_11681() == state;
    }
}
