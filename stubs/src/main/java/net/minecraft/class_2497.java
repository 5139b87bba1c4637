// Stand-in for Minecraft 1.21.1's nbt.NbtInt (intermediary class_2497).
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;

public class class_2497 extends class_2514 {
    private final int value;

    private class_2497(int value) {
        this.value = value;
    }

    /**
     * Always allocates; the game returns shared cached tags for values from -128 to 1024.
     */
    public static class_2497 method_23247(int value) {
        return new class_2497(value);
    }

    @Override
    public void method_10713(DataOutput output) throws IOException {
        output.writeInt(value);
    }

    @Override
    public byte method_10711() {
        return 3;
    }

    @Override
    public String method_10714() {
        return String.valueOf(value);
    }

    @Override
    public long method_10699() {
        return value;
    }

    @Override
    public int method_10701() {
        return value;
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
