// Stand-in for Minecraft 1.21.1's nbt.AbstractNbtNumber (intermediary class_2514): the numeric tags, readable as any number type.
package net.minecraft;

public abstract class class_2514 implements class_2520 {
    protected class_2514() {
    }

    public abstract long method_10699();

    public abstract int method_10701();

    public abstract byte method_10698();

    public abstract double method_10697();

    public abstract float method_10700();

    @Override
    public String toString() {
        return method_10714();
    }
}
