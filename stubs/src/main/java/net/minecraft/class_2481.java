// Stand-in for Minecraft 1.21.1's nbt.NbtByte (intermediary class_2481).
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;

public class class_2481 extends class_2514 {
    private final byte value;

    private class_2481(byte value) {
        this.value = value;
    }

    /**
     * Always allocates; the game returns a shared cached tag per byte value, so identity checks
     * differ.
     */
    public static class_2481 method_23233(byte value) {
        return new class_2481(value);
    }

    @Override
    public void method_10713(DataOutput output) throws IOException {
        output.writeByte(value);
    }

    @Override
    public byte method_10711() {
        return 1;
    }

    @Override
    public String method_10714() {
        return value + "b";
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
        return value;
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
