// Stand-in for Minecraft 1.21.1's world.ChunkSerializer (intermediary class_2852): a chunk's blocks as the game saves
// them: each 16-block section's states as a palette of {Name, Properties} and a long array of palette indices
// (index = y*256 + z*16 + x, at least 4 bits each, never spanning two longs).
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes each chunk section's blocks to NBT with a palette built in order of first appearance, and
 * readSections unpacks such NBT into sections filled with palette entry 0, then sets only the
 * blocks that differ.
 */
public class class_2852 {
    private static final int DATA_VERSION = 3955;

    public static class_2487 method_12410(class_3218 world, class_2791 chunk) {
        class_2487 nbt = new class_2487();
        nbt.method_10569("DataVersion", DATA_VERSION);
        nbt.method_10569("xPos", chunk.method_12004().field_9181);
        nbt.method_10569("zPos", chunk.method_12004().field_9180);
        nbt.method_10569("yPos", chunk.method_31603());
        // Status is always full here, and the NBT has no heightmaps, light, ticks or structure
        // data, which the game's serializer writes for every chunk.
        nbt.method_10582("Status", "minecraft:full");
        class_2499 sections = new class_2499();
        for (int i = 0; i < chunk.method_32890(); i++) {
            sections.add(section(chunk.method_38259(i), chunk.method_31604(i)));
        }
        nbt.method_10566("sections", sections);
        // Always an empty list here, where the game writes the chunk's block entities.
        nbt.method_10566("block_entities", new class_2499());
        return nbt;
    }

    private static class_2487 section(class_2826 section, int y) {
        List<class_2680> palette = new ArrayList<>();
        Map<class_2680, Integer> indices = new LinkedHashMap<>();
        int[] entries = new int[4096];
        class_2680[] layers = section.unchangedLayers();
        for (int i = 0; i < 4096; i++) {
            class_2680 state = layers != null ? layers[i >> 8] : section.method_12254(i & 15, i >> 8, (i >> 4) & 15);
            entries[i] = indices.computeIfAbsent(state, s -> {
                palette.add(s);
                return palette.size() - 1;
            });
        }
        class_2499 paletteNbt = new class_2499();
        for (class_2680 state : palette) {
            paletteNbt.add(stateNbt(state));
        }
        class_2487 blockStates = new class_2487();
        blockStates.method_10566("palette", paletteNbt);
        if (palette.size() > 1) {
            int bits = Math.max(4, 32 - Integer.numberOfLeadingZeros(palette.size() - 1));
            int perLong = 64 / bits;
            long[] data = new long[(4096 + perLong - 1) / perLong];
            for (int i = 0; i < 4096; i++) {
                data[i / perLong] |= (long) entries[i] << (i % perLong * bits);
            }
            blockStates.method_10564("data", data);
        }
        // A section gets only Y and block_states here; the game also saves a biomes palette for
        // each section.
        class_2487 nbt = new class_2487();
        nbt.method_10567("Y", (byte) y);
        nbt.method_10566("block_states", blockStates);
        return nbt;
    }

    private static class_2487 stateNbt(class_2680 state) {
        class_2487 nbt = new class_2487();
        nbt.method_10582("Name", class_7923.field_41175.method_10221(state.method_26204()).toString());
        if (!state.method_11656().isEmpty()) {
            class_2487 properties = new class_2487();
            state.method_11656().forEach((property, value) -> properties.method_10582(property.method_11899(), name(property, value)));
            nbt.method_10566("Properties", properties);
        }
        return nbt;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String name(class_2769<T> property, Comparable<?> value) {
        return property.method_11901((T) value);
    }

    /** The sections of a saved chunk, or null where the NBT lacks one; unknown blocks read as air. */
    public static class_2826[] readSections(class_2487 nbt, class_5539 heightLimitView) {
        class_2826[] sections = new class_2826[heightLimitView.method_32890()];
        class_2499 list = nbt.method_10554("sections", 10);
        for (int i = 0; i < list.size(); i++) {
            class_2487 section = list.method_10602(i);
            int index = heightLimitView.method_31602(section.method_10571("Y") << 4);
            if (index < 0 || index >= sections.length || !section.method_10545("block_states")) {
                continue;
            }
            class_2487 blockStates = section.method_10562("block_states");
            class_2499 paletteNbt = blockStates.method_10554("palette", 10);
            class_2680[] palette = new class_2680[paletteNbt.size()];
            for (int p = 0; p < palette.length; p++) {
                palette[p] = state(paletteNbt.method_10602(p));
            }
            class_2680[] layers = new class_2680[16];
            java.util.Arrays.fill(layers, palette[0]);
            class_2826 read = new class_2826(layers);
            if (palette.length > 1) {
                long[] data = blockStates.method_10565("data");
                int bits = Math.max(4, 32 - Integer.numberOfLeadingZeros(palette.length - 1));
                int perLong = 64 / bits;
                long mask = (1L << bits) - 1;
                for (int e = 0; e < 4096; e++) {
                    int entry = (int) (data[e / perLong] >>> (e % perLong * bits) & mask);
                    if (palette[entry] != palette[0]) {
                        read.method_12256(e & 15, e >> 8, (e >> 4) & 15, palette[entry], false);
                    }
                }
            }
            sections[index] = read;
        }
        return sections;
    }

    private static class_2680 state(class_2487 nbt) {
        class_2960 id = class_2960.method_12829(nbt.method_10558("Name"));
        class_2248 block = id != null && class_7923.field_41175.method_10250(id) ? class_7923.field_41175.method_10223(id) : class_2246.field_10124;
        class_2680 state = block.method_9564();
        class_2487 properties = nbt.method_10562("Properties");
        for (String key : properties.method_10541()) {
            class_2769<?> property = block.method_9595().method_11663(key);
            if (property != null) {
                state = with(state, property, properties.method_10558(key));
            }
        }
        return state;
    }

    private static <T extends Comparable<T>> class_2680 with(class_2680 state, class_2769<T> property, String value) {
        return property.method_11900(value).map(v -> state.method_11657(property, v)).orElse(state);
    }
}
