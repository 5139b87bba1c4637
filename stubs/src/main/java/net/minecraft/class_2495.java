// Stand-in for Minecraft 1.21.1's nbt.NbtIntArray (intermediary class_2495); UUIDs are stored as these, 4 ints long.
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;

public class class_2495 implements class_2520 {
    private final int[] value;

    public class_2495(int[] value) {
        this.value = value;
    }

    public int[] method_10588() {
        return value;
    }

    @Override
    public void method_10713(DataOutput output) throws IOException {
        output.writeInt(value.length);
        for (int v : value) {
            output.writeInt(v);
        }
    }

    @Override
    public byte method_10711() {
        return 11;
    }

    @Override
    public String method_10714() {
        StringBuilder sb = new StringBuilder("[I;");
        for (int i = 0; i < value.length; i++) {
            if (i != 0) {
                sb.append(',');
            }
            sb.append(value[i]);
        }
        return sb.append(']').toString();
    }

    @Override
    public String toString() {
        return method_10714();
    }
}
