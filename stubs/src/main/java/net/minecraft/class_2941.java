// Stand-in for Minecraft 1.21.1's entity.data.TrackedDataHandler (intermediary class_2941): how a tracked value is
// copied (values are kept as they are; item stacks are copied).
package net.minecraft;

import java.util.function.UnaryOperator;

public interface class_2941<T> {
    T method_12714(T value);

    static <T> class_2941<T> of(UnaryOperator<T> copier) {
        return copier::apply;
    }
}
