// Stand-in for Minecraft 1.21.1's world.gen.StructureAccessor (intermediary class_5138): the world it serves.
// Structures are not modelled, so it is built from the world alone.
package net.minecraft;

public class class_5138 {
    public final class_1936 field_24404;

    public class_5138(class_1936 world) {
        this.field_24404 = world;
    }
}
