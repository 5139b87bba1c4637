// Stand-in for Minecraft 1.21.1's nbt.NbtCompound (intermediary class_2487): named tags; typed getters give the game's defaults.
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

public class class_2487 implements class_2520 {
    private static final Pattern SIMPLE_KEY = Pattern.compile("[A-Za-z0-9._+-]+");
    // Asks contains(key, type) for any numeric tag.
    private static final int ANY_NUMBER = 99;

    private final Map<String, class_2520> entries = new HashMap<>();

    public class_2487() {
    }

    public class_2520 method_10566(String key, class_2520 element) {
        if (element == null) {
            throw new IllegalArgumentException("Invalid null NBT value with key " + key);
        }
        return entries.put(key, element);
    }

    public void method_10569(String key, int value) {
        entries.put(key, class_2497.method_23247(value));
    }

    public void method_10567(String key, byte value) {
        entries.put(key, class_2481.method_23233(value));
    }

    public void method_10544(String key, long value) {
        entries.put(key, class_2503.method_23251(value));
    }

    public void method_10548(String key, float value) {
        entries.put(key, class_2494.method_23244(value));
    }

    public void method_10549(String key, double value) {
        entries.put(key, class_2489.method_23241(value));
    }

    public void method_10556(String key, boolean value) {
        entries.put(key, class_2481.method_23233((byte) (value ? 1 : 0)));
    }

    public void method_10582(String key, String value) {
        entries.put(key, class_2519.method_23256(value));
    }

    public void method_10564(String key, long[] value) {
        entries.put(key, new class_2501(value));
    }

    /** Stores the UUID as the game does: an int array of 4 (most significant bits first). */
    public void method_25927(String key, UUID uuid) {
        long most = uuid.getMostSignificantBits();
        long least = uuid.getLeastSignificantBits();
        entries.put(key, new class_2495(new int[] {(int) (most >> 32), (int) most, (int) (least >> 32), (int) least}));
    }

    public UUID method_25926(String key) {
        class_2520 element = entries.get(key);
        // A missing key gives this IllegalArgumentException, with "nothing" as the type found. The
        // game's NbtCompound.getUuid passes the absent tag on and fails with a
        // NullPointerException instead.
        if (!(element instanceof class_2495 array)) {
            throw new IllegalArgumentException("Expected UUID-Tag to be of type INT[], but found " + (element == null ? "nothing" : typeName(element.method_10711())) + ".");
        }
        int[] ints = array.method_10588();
        if (ints.length != 4) {
            throw new IllegalArgumentException("Expected UUID-Array to be of length 4, but found " + ints.length + ".");
        }
        return new UUID((long) ints[0] << 32 | ints[1] & 0xFFFFFFFFL, (long) ints[2] << 32 | ints[3] & 0xFFFFFFFFL);
    }

    public boolean method_25928(String key) {
        return entries.get(key) instanceof class_2495 array && array.method_10588().length == 4;
    }

    public boolean method_10545(String key) {
        return entries.containsKey(key);
    }

    /** True when key holds a tag of that type; type 99 accepts any number. */
    public boolean method_10573(String key, int type) {
        int held = typeOf(key);
        if (held == type) {
            return true;
        }
        return type == ANY_NUMBER && held >= 1 && held <= 6;
    }

    public void method_10551(String key) {
        entries.remove(key);
    }

    public byte method_10571(String key) {
        return method_10573(key, ANY_NUMBER) ? ((class_2514) entries.get(key)).method_10698() : 0;
    }

    public java.util.Set<String> method_10541() {
        return entries.keySet();
    }

    public int method_10550(String key) {
        return method_10573(key, ANY_NUMBER) ? ((class_2514) entries.get(key)).method_10701() : 0;
    }

    public long method_10537(String key) {
        return method_10573(key, ANY_NUMBER) ? ((class_2514) entries.get(key)).method_10699() : 0L;
    }

    public float method_10583(String key) {
        return method_10573(key, ANY_NUMBER) ? ((class_2514) entries.get(key)).method_10700() : 0.0F;
    }

    public double method_10574(String key) {
        return method_10573(key, ANY_NUMBER) ? ((class_2514) entries.get(key)).method_10697() : 0.0;
    }

    public boolean method_10577(String key) {
        return method_10573(key, ANY_NUMBER) && ((class_2514) entries.get(key)).method_10698() != 0;
    }

    public String method_10558(String key) {
        return method_10573(key, 8) ? entries.get(key).method_10714() : "";
    }

    public long[] method_10565(String key) {
        return method_10573(key, 12) ? ((class_2501) entries.get(key)).method_10615() : new long[0];
    }

    /** The compound stored under key (live, not a copy), or a new empty one. */
    public class_2487 method_10562(String key) {
        return method_10573(key, 10) ? (class_2487) entries.get(key) : new class_2487();
    }

    /** The list stored under key (live) when it is empty or holds that type, else a new empty list. */
    public class_2499 method_10554(String key, int type) {
        if (typeOf(key) == 9) {
            class_2499 list = (class_2499) entries.get(key);
            if (!list.isEmpty() && list.method_10601() != type) {
                return new class_2499();
            }
            return list;
        }
        return new class_2499();
    }

    private int typeOf(String key) {
        class_2520 element = entries.get(key);
        return element == null ? 0 : element.method_10711();
    }

    private static String typeName(int type) {
        return switch (type) {
            case 1 -> "BYTE";
            case 2 -> "SHORT";
            case 3 -> "INT";
            case 4 -> "LONG";
            case 5 -> "FLOAT";
            case 6 -> "DOUBLE";
            case 7 -> "BYTE[]";
            case 8 -> "STRING";
            case 9 -> "LIST";
            case 10 -> "COMPOUND";
            case 11 -> "INT[]";
            case 12 -> "LONG[]";
            default -> "UNKNOWN_" + type;
        };
    }

    /** Payload: each entry as type byte, name, payload; then an end byte. */
    @Override
    public void method_10713(DataOutput output) throws IOException {
        for (Map.Entry<String, class_2520> entry : entries.entrySet()) {
            class_2520 element = entry.getValue();
            output.writeByte(element.method_10711());
            if (element.method_10711() != 0) {
                output.writeUTF(entry.getKey());
                element.method_10713(output);
            }
        }
        output.writeByte(0);
    }

    @Override
    public byte method_10711() {
        return 10;
    }

    @Override
    public String method_10714() {
        List<String> keys = new ArrayList<>(entries.keySet());
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder("{");
        for (String key : keys) {
            if (sb.length() != 1) {
                sb.append(',');
            }
            sb.append(SIMPLE_KEY.matcher(key).matches() ? key : class_2519.method_10706(key));
            sb.append(':').append(snbt(entries.get(key)));
        }
        return sb.append('}').toString();
    }

    private static String snbt(class_2520 element) {
        return element instanceof class_2519 ? class_2519.method_10706(element.method_10714()) : element.method_10714();
    }

    @Override
    public String toString() {
        return method_10714();
    }
}
