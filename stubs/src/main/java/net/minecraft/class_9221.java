// Stand-in for Minecraft 1.21.1's entity.data.DataTracked (intermediary class_9221): told when a tracked value changes.
package net.minecraft;

public interface class_9221 {
    void method_5674(class_2940<?> data);
}
