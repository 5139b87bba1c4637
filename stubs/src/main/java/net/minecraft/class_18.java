// Stand-in for Minecraft 1.21.1's world.PersistentState (intermediary class_18): data saved with the world under an id;
// saved when marked dirty.
package net.minecraft;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.function.BiFunction;
import java.util.function.Supplier;

public abstract class class_18 {
    private boolean dirty;

    public abstract class_2487 method_75(class_2487 nbt, class_7225.class_7874 registryLookup);

    public void method_80() {
        method_78(true);
    }

    public void method_78(boolean dirty) {
        this.dirty = dirty;
    }

    /** Writes the state as the game does: its NBT under "data", with the data version. */
    public void method_17919(File file, class_7225.class_7874 registryLookup) {
        if (!dirty) {
            return;
        }
        class_2487 root = new class_2487();
        root.method_10566("data", method_75(new class_2487(), registryLookup));
        root.method_10569("DataVersion", 3955);
        file.getParentFile().mkdirs();
        try (java.io.DataOutputStream out = new java.io.DataOutputStream(new java.io.BufferedOutputStream(
                new java.util.zip.GZIPOutputStream(new java.io.FileOutputStream(file))))) {
            class_2507.method_10628(root, out);
        } catch (IOException e) {
            throw new UncheckedIOException("Could not save data " + file, e);
        }
        method_78(false);
    }

    public record class_8645<T extends class_18>(Supplier<T> comp_1756, BiFunction<class_2487, class_7225.class_7874, T> comp_1757, class_4284 comp_1758) {
    }
}
