// Stand-in for Minecraft 1.21.1's util.WorldSavePath (intermediary class_5218).
package net.minecraft;

import java.util.*;
import java.util.function.*;
import java.util.concurrent.Executor;

/**
 * Holds one path; the game defines several.
 */
public class class_5218 {
    public static final class_5218 field_24188 = new class_5218(".");

    private final String relativePath;

    private class_5218(String relativePath) {
        this.relativePath = relativePath;
    }

    public String method_27423() {
        return relativePath;
    }
}
