// Stand-in for Minecraft 1.21.1's world.chunk.ChunkStatus (intermediary class_2806): the game's generation stages in
// order; a status is at least another when it comes at or after it.
package net.minecraft;

public class class_2806 {
    // The stages the mod does not name are package-private, for the other stand-ins (a new ProtoChunk starts EMPTY).
    static final class_2806 EMPTY = new class_2806("empty", null);
    static final class_2806 STRUCTURE_STARTS = new class_2806("structure_starts", EMPTY);
    static final class_2806 STRUCTURE_REFERENCES = new class_2806("structure_references", STRUCTURE_STARTS);
    static final class_2806 BIOMES = new class_2806("biomes", STRUCTURE_REFERENCES);
    static final class_2806 NOISE = new class_2806("noise", BIOMES);
    static final class_2806 SURFACE = new class_2806("surface", NOISE);
    static final class_2806 CARVERS = new class_2806("carvers", SURFACE);
    public static final class_2806 field_12795 = new class_2806("features", CARVERS);
    static final class_2806 INITIALIZE_LIGHT = new class_2806("initialize_light", field_12795);
    static final class_2806 LIGHT = new class_2806("light", INITIALIZE_LIGHT);
    static final class_2806 SPAWN = new class_2806("spawn", LIGHT);
    public static final class_2806 field_12803 = new class_2806("full", SPAWN);

    private final String id;
    private final int index;

    private class_2806(String id, class_2806 previous) {
        this.id = id;
        this.index = previous == null ? 0 : previous.index + 1;
    }

    public int method_16559() {
        return index;
    }

    public boolean method_12165(class_2806 other) {
        return index >= other.index;
    }

    @Override
    public String toString() {
        return id;
    }
}
