// Stand-in for Minecraft 1.21.1's entity.Ownable (intermediary class_8046).
package net.minecraft;

public interface class_8046 {
    class_1297 method_24921();
}
