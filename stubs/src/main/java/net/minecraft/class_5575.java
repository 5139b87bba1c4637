// Stand-in for Minecraft 1.21.1's util.TypeFilter (intermediary class_5575): picks values of a type out of a base type.
package net.minecraft;

public interface class_5575<B, T extends B> {
    T method_31796(B value);

    static <B, T extends B> class_5575<B, T> method_31795(Class<T> type) {
        return new class_5575<>() {
            @Override
            public T method_31796(B value) {
                return type.isInstance(value) ? type.cast(value) : null;
            }
        };
    }
}
