// Stand-in for Minecraft 1.21.1's nbt.NbtElement (intermediary class_2520): a tag of the game's binary NBT format.
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;

public interface class_2520 {
    /** Writes this tag's payload (no type byte, no name) in the game's binary format. */
    void method_10713(DataOutput output) throws IOException;

    /** The tag's type id: 1 byte, 2 short, 3 int, 4 long, 5 float, 6 double, 7 byte array, 8 string, 9 list, 10 compound, 11 int array, 12 long array. */
    byte method_10711();

    /** SNBT text of this tag; a string tag gives its plain value. */
    String method_10714();
}
