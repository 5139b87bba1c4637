// Stand-in for Minecraft 1.21.1's command.argument.PosArgument (intermediary class_2267): a position typed in a
// command, absolute, relative (~) or local (^), made absolute against the source.
package net.minecraft;

public interface class_2267 {
    class_243 method_9302(class_2168 source);

    /** The rotation it gives: the source's own, unless it is a typed rotation (RotationArgumentType). */
    default class_241 method_9709(class_2168 source) {
        class_1297 entity = source.method_9228();
        return entity == null ? new class_241(0.0F, 0.0F) : new class_241(entity.method_36455(), entity.method_36454());
    }

    default class_2338 method_9704(class_2168 source) {
        return class_2338.method_49638(method_9302(source));
    }
}
