// Stand-in for Minecraft 1.21.1's nbt.NbtIo (intermediary class_2507): the game's binary NBT, a named root compound.
package net.minecraft;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class class_2507 {
    private static final int MAX_DEPTH = 512;

    private class_2507() {
    }

    /** Reads an uncompressed named root tag (type byte, name, payload), which must be a compound. */
    public static class_2487 method_10627(DataInput input) throws IOException {
        byte type = input.readByte();
        if (type != 0) {
            input.readUTF(); // the root's name, "" in the game's files
            if (readElement(input, type, 0) instanceof class_2487 compound) {
                return compound;
            }
        }
        throw new IOException("Root tag must be a named compound tag");
    }

    /** Writes the compound as an uncompressed named root tag with an empty name. */
    public static void method_10628(class_2487 nbt, DataOutput output) throws IOException {
        output.writeByte(nbt.method_10711());
        output.writeUTF("");
        nbt.method_10713(output);
    }

    private static class_2520 readElement(DataInput input, byte type, int depth) throws IOException {
        if (depth > MAX_DEPTH) {
            throw new IOException("Tried to read NBT tag with too high complexity, depth > " + MAX_DEPTH);
        }
        switch (type) {
            case 1:
                return class_2481.method_23233(input.readByte());
            case 2:
                return class_2516.method_23254(input.readShort());
            case 3:
                return class_2497.method_23247(input.readInt());
            case 4:
                return class_2503.method_23251(input.readLong());
            case 5:
                return class_2494.method_23244(input.readFloat());
            case 6:
                return class_2489.method_23241(input.readDouble());
            case 7: {
                byte[] bytes = new byte[readLength(input)];
                input.readFully(bytes);
                return new class_2479(bytes);
            }
            case 8:
                return class_2519.method_23256(input.readUTF());
            case 9: {
                byte held = input.readByte();
                int size = readLength(input);
                if (held == 0 && size > 0) {
                    throw new IOException("Missing type on ListTag");
                }
                List<class_2520> elements = new ArrayList<>(Math.min(size, 4096));
                for (int i = 0; i < size; i++) {
                    elements.add(readElement(input, held, depth + 1));
                }
                return new class_2499(elements, held);
            }
            case 10: {
                class_2487 compound = new class_2487();
                byte entryType;
                while ((entryType = input.readByte()) != 0) {
                    String name = input.readUTF();
                    compound.method_10566(name, readElement(input, entryType, depth + 1));
                }
                return compound;
            }
            case 11: {
                int[] ints = new int[readLength(input)];
                for (int i = 0; i < ints.length; i++) {
                    ints[i] = input.readInt();
                }
                return new class_2495(ints);
            }
            case 12: {
                long[] longs = new long[readLength(input)];
                for (int i = 0; i < longs.length; i++) {
                    longs[i] = input.readLong();
                }
                return new class_2501(longs);
            }
            default:
                throw new IOException("Invalid tag id: " + type);
        }
    }

    private static int readLength(DataInput input) throws IOException {
        int length = input.readInt();
        if (length < 0) {
            throw new IOException("Negative NBT length: " + length);
        }
        return length;
    }
}
