// Stand-in for Minecraft 1.21.1's nbt.NbtLongArray (intermediary class_2501).
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;

public class class_2501 implements class_2520 {
    private final long[] value;

    public class_2501(long[] value) {
        this.value = value;
    }

    public long[] method_10615() {
        return value;
    }

    @Override
    public void method_10713(DataOutput output) throws IOException {
        output.writeInt(value.length);
        for (long v : value) {
            output.writeLong(v);
        }
    }

    @Override
    public byte method_10711() {
        return 12;
    }

    @Override
    public String method_10714() {
        StringBuilder sb = new StringBuilder("[L;");
        for (int i = 0; i < value.length; i++) {
            if (i != 0) {
                sb.append(',');
            }
            sb.append(value[i]).append('L');
        }
        return sb.append(']').toString();
    }

    @Override
    public String toString() {
        return method_10714();
    }
}
