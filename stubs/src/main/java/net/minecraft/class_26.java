// Stand-in for Minecraft 1.21.1's world.PersistentStateManager (intermediary class_26): a world's persistent states,
// read from <folder>/<id>.dat on first use (or made new) and written back when saved.
package net.minecraft;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class class_26 {
    private final File directory;
    private final class_7225.class_7874 registryLookup;
    private final Map<String, class_18> loadedStates = new LinkedHashMap<>();

    public class_26(File directory, class_7225.class_7874 registryLookup) {
        this.directory = directory;
        this.registryLookup = registryLookup;
    }

    @SuppressWarnings("unchecked")
    public <T extends class_18> T method_17924(class_18.class_8645<T> type, String id) {
        class_18 state = loadedStates.get(id);
        if (state == null) {
            File file = method_17923(id);
            if (file.exists()) {
                try (java.io.DataInputStream in = new java.io.DataInputStream(new java.io.BufferedInputStream(
                        new java.util.zip.GZIPInputStream(new java.io.FileInputStream(file))))) {
                    class_2487 root = class_2507.method_10627(in);
                    state = type.comp_1757().apply(root.method_10562("data"), registryLookup);
                } catch (IOException e) {
                    // Unlike the game, which logs a failed read and hands back a new state, this
                    // stub throws; it also applies no data fixing to what it reads.
                    throw new UncheckedIOException("Error loading saved data: " + id, e);
                }
            } else {
                state = type.comp_1756().get();
            }
            loadedStates.put(id, state);
        }
        return (T) state;
    }

    private File method_17923(String id) {
        return new File(directory, id + ".dat");
    }

    public void method_125() {
        loadedStates.forEach((id, state) -> state.method_17919(method_17923(id), registryLookup));
    }
}
