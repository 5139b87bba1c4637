// Stand-in for Minecraft 1.21.1's nbt.NbtFloat (intermediary class_2494).
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;

public class class_2494 extends class_2514 {
    private final float value;

    private class_2494(float value) {
        this.value = value;
    }

    /**
     * Always allocates; the game returns one shared tag for 0.0F, so identity checks can differ.
     */
    public static class_2494 method_23244(float value) {
        return new class_2494(value);
    }

    @Override
    public void method_10713(DataOutput output) throws IOException {
        output.writeFloat(value);
    }

    @Override
    public byte method_10711() {
        return 5;
    }

    @Override
    public String method_10714() {
        return value + "f";
    }

    @Override
    public long method_10699() {
        return (long) value;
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
        return value;
    }
}
