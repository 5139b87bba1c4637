// Stand-in for Minecraft 1.21.1's world.StructureWorldAccess (intermediary class_5281).
package net.minecraft;

public interface class_5281 extends class_5425 {
    long method_8412();
}
