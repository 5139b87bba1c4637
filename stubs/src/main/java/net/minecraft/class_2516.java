// Stand-in for Minecraft 1.21.1's nbt.NbtShort (intermediary class_2516).
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;

public class class_2516 extends class_2514 {
    private final short value;

    private class_2516(short value) {
        this.value = value;
    }

    /**
     * Always allocates; the game returns shared cached tags for values from -128 to 1024.
     */
    public static class_2516 method_23254(short value) {
        return new class_2516(value);
    }

    @Override
    public void method_10713(DataOutput output) throws IOException {
        output.writeShort(value);
    }

    @Override
    public byte method_10711() {
        return 2;
    }

    @Override
    public String method_10714() {
        return value + "s";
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
