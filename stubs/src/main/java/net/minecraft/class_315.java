// Stand-in for Minecraft 1.21.1's client.option.GameOptions (intermediary class_315): the vanilla key bindings the
// mod reads and the movement keys, the camera perspective and the view distance; write() saves them to options.txt
// as the game does.
package net.minecraft;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class class_315 {
    private static final Logger LOGGER = LoggerFactory.getLogger("GameOptions");

    public final class_304 field_1886 = new class_304("key.attack", class_3675.class_307.field_1672, 0, "key.categories.gameplay");
    public final class_304 field_1904 = new class_304("key.use", class_3675.class_307.field_1672, 1, "key.categories.gameplay");
    public final class_304 field_1871 = new class_304("key.pickItem", class_3675.class_307.field_1672, 2, "key.categories.gameplay");
    public final class_304 field_1894 = new class_304("key.forward", class_3675.class_307.field_1668, 87, "key.categories.movement");
    public final class_304 field_1913 = new class_304("key.left", class_3675.class_307.field_1668, 65, "key.categories.movement");
    public final class_304 field_1881 = new class_304("key.back", class_3675.class_307.field_1668, 83, "key.categories.movement");
    public final class_304 field_1849 = new class_304("key.right", class_3675.class_307.field_1668, 68, "key.categories.movement");
    public final class_304 field_1903 = new class_304("key.jump", class_3675.class_307.field_1668, 32, "key.categories.movement");
    public final class_304 field_1832 = new class_304("key.sneak", class_3675.class_307.field_1668, 340, "key.categories.movement");
    public final class_304 field_1874 = new class_304("key.loadToolbarActivator", class_3675.class_307.field_1668, 88, "key.categories.creative");

    private final class_7172<Integer> viewDistance = new class_7172<>("renderDistance", 12);
    private class_5498 field_26677 = class_5498.field_26664;
    private final File optionsFile;

    /**
     * The client argument is ignored and options.txt is not read here, unlike Minecraft, whose
     * options constructor loads the saved file.
     */
    public class_315(class_310 client, File optionsDirectory) {
        this.optionsFile = new File(optionsDirectory, "options.txt");
    }

    public class_5498 method_31044() {
        return field_26677;
    }

    public void method_31043(class_5498 perspective) {
        this.field_26677 = perspective;
    }

    public class_7172<Integer> method_42503() {
        return viewDistance;
    }

    /**
     * Only the render distance and the key bindings are written, unlike Minecraft, which saves
     * every option.
     */
    public void method_1640() {
        try (PrintWriter writer = new PrintWriter(optionsFile, StandardCharsets.UTF_8)) {
            writer.println("renderDistance:" + viewDistance.method_41753());
            for (class_304 binding : class_304.allBindings()) {
                writer.println("key_" + binding.method_1431() + ":" + binding.method_1428());
            }
        } catch (IOException e) {
            LOGGER.error("Failed to save options", e);
        }
    }
}
