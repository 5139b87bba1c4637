// Stand-in for Minecraft 1.21.1's world.level.storage.LevelStorage (intermediary class_32): the saves folder.
package net.minecraft;

import java.nio.file.Path;

public class class_32 {
    private final Path savesDirectory;

    public class_32(Path savesDirectory) {
        this.savesDirectory = savesDirectory;
    }

    public class_32.class_5143 method_27002(String directoryName) {
        return new class_5143(savesDirectory.resolve(directoryName));
    }

    /** One world's save folder: the Overworld's data at its root, every other dimension under dimensions/. */
    public static class class_5143 implements AutoCloseable {
        private final Path directory;

        public class_5143(Path directory) {
            this.directory = directory;
        }

        public Path method_27424(class_5321<class_1937> worldKey) {
            if (worldKey.equals(class_1937.field_25179)) {
                return directory;
            }
            class_2960 id = worldKey.method_29177();
            return directory.resolve("dimensions").resolve(id.method_12836()).resolve(id.method_12832());
        }

        @Override
        public void close() {
        }
    }
}
