// Stand-in for Minecraft 1.21.1's nbt.NbtDouble (intermediary class_2489).
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;

public class class_2489 extends class_2514 {
    private final double value;

    private class_2489(double value) {
        this.value = value;
    }

    /**
     * Always allocates; the game returns one shared tag for 0.0, so identity checks can differ.
     */
    public static class_2489 method_23241(double value) {
        return new class_2489(value);
    }

    @Override
    public void method_10713(DataOutput output) throws IOException {
        output.writeDouble(value);
    }

    @Override
    public byte method_10711() {
        return 6;
    }

    @Override
    public String method_10714() {
        return value + "d";
    }

    @Override
    public long method_10699() {
        return (long) Math.floor(value);
    }

    @Override
    public int method_10701() {
        return (int) Math.floor(value);
    }

    @Override
    public byte method_10698() {
        return (byte) ((int) Math.floor(value) & 0xFF);
    }

    @Override
    public double method_10697() {
        return value;
    }

    @Override
    public float method_10700() {
        return (float) value;
    }
}
