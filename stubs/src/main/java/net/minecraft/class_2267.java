// Stand-in for Minecraft 1.21.1's command.argument.PosArgument (intermediary class_2267): a position typed in a
// command, absolute, relative (~) or local (^), made absolute against the source.
package net.minecraft;

public interface class_2267 {
    class_243 method_9302(class_2168 source);
}
