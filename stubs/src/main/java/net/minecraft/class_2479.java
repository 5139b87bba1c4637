// Stand-in for Minecraft 1.21.1's nbt.NbtByteArray (intermediary class_2479).
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;

public class class_2479 implements class_2520 {
    private final byte[] value;

    public class_2479(byte[] value) {
        this.value = value;
    }

    @Override
    public void method_10713(DataOutput output) throws IOException {
        output.writeInt(value.length);
        output.write(value);
    }

    @Override
    public byte method_10711() {
        return 7;
    }

    @Override
    public String method_10714() {
        StringBuilder sb = new StringBuilder("[B;");
        for (int i = 0; i < value.length; i++) {
            if (i != 0) {
                sb.append(',');
            }
            sb.append(value[i]).append('B');
        }
        return sb.append(']').toString();
    }

    @Override
    public String toString() {
        return method_10714();
    }
}
