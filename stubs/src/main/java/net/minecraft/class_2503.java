// Stand-in for Minecraft 1.21.1's nbt.NbtLong (intermediary class_2503).
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;

public class class_2503 extends class_2514 {
    private final long value;

    private class_2503(long value) {
        this.value = value;
    }

    /**
     * Always allocates; the game returns shared cached tags for values from -128 to 1024.
     */
    public static class_2503 method_23251(long value) {
        return new class_2503(value);
    }

    @Override
    public void method_10713(DataOutput output) throws IOException {
        output.writeLong(value);
    }

    @Override
    public byte method_10711() {
        return 4;
    }

    @Override
    public String method_10714() {
        return value + "L";
    }

    @Override
    public long method_10699() {
        return value;
    }

    @Override
    public int method_10701() {
        return (int) value;
    }

    @Override
    public byte method_10698() {
        return (byte) (value & 0xFF);
    }

    @Override
    public double method_10697() {
        return value;
    }

    @Override
    public float method_10700() {
        return value;
    }
}
