// Stand-in for Minecraft 1.21.1's nbt.NbtList (intermediary class_2499): a list of tags that all have one type.
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class class_2499 extends AbstractList<class_2520> implements class_2520 {
    private final List<class_2520> value;
    // Type of the held tags; 0 while the list has none.
    private byte type;

    public class_2499() {
        this(new ArrayList<>(), (byte) 0);
    }

    class_2499(List<class_2520> value, byte type) {
        this.value = value;
        this.type = type;
    }

    public byte method_10601() {
        return type;
    }

    /** The compound at index, or a new empty compound when there is none there. */
    public class_2487 method_10602(int index) {
        if (index >= 0 && index < value.size() && value.get(index) instanceof class_2487 compound) {
            return compound;
        }
        return new class_2487();
    }

    public double method_10611(int index) {
        // Any numeric tag is read here, while the game's list returns a value only for a double
        // tag and 0.0 for every other type.
        return index >= 0 && index < value.size() && value.get(index) instanceof class_2514 number ? number.method_10697() : 0.0;
    }

    public float method_10604(int index) {
        // Any numeric tag is read here, while the game's list returns a value only for a float tag
        // and 0.0F for every other type.
        return index >= 0 && index < value.size() && value.get(index) instanceof class_2514 number ? number.method_10700() : 0.0F;
    }

    public String method_10608(int index) {
        // A tag of another type gives an empty string here, whereas the game returns that tag's
        // own string form.
        return index >= 0 && index < value.size() && value.get(index) instanceof class_2519 string ? string.method_10714() : "";
    }

    @Override
    public int size() {
        return value.size();
    }

    @Override
    public class_2520 get(int index) {
        return value.get(index);
    }

    @Override
    public class_2520 set(int index, class_2520 element) {
        class_2520 old = value.get(index);
        if (!canAdd(element)) {
            // The game throws UnsupportedOperationException with this message; this stub throws
            // IllegalArgumentException, so catch blocks written for one won't see the other.
            throw new IllegalArgumentException(String.format("Trying to add tag of type %d to list of %d", element.method_10711(), type));
        }
        value.set(index, element);
        return old;
    }

    @Override
    public void add(int index, class_2520 element) {
        if (!canAdd(element)) {
            throw new IllegalArgumentException(String.format("Trying to add tag of type %d to list of %d", element.method_10711(), type));
        }
        value.add(index, element);
    }

    @Override
    public class_2520 remove(int index) {
        class_2520 old = value.remove(index);
        if (value.isEmpty()) {
            type = 0;
        }
        return old;
    }

    @Override
    public void clear() {
        value.clear();
        type = 0;
    }

    private boolean canAdd(class_2520 element) {
        if (element == null || element.method_10711() == 0) {
            return false;
        }
        if (type == 0) {
            type = element.method_10711();
            return true;
        }
        return type == element.method_10711();
    }

    @Override
    public void method_10713(DataOutput output) throws IOException {
        type = value.isEmpty() ? 0 : value.get(0).method_10711();
        output.writeByte(type);
        output.writeInt(value.size());
        for (class_2520 element : value) {
            element.method_10713(output);
        }
    }

    @Override
    public byte method_10711() {
        return 9;
    }

    @Override
    public String method_10714() {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < value.size(); i++) {
            if (i != 0) {
                sb.append(',');
            }
            sb.append(snbt(value.get(i)));
        }
        return sb.append(']').toString();
    }

    private static String snbt(class_2520 element) {
        return element instanceof class_2519 ? class_2519.method_10706(element.method_10714()) : element.method_10714();
    }

    @Override
    public String toString() {
        return method_10714();
    }
}
