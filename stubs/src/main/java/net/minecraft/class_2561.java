// Stand-in for Minecraft 1.21.1's text.Text (intermediary class_2561): chat text; getString() gives its plain text.
package net.minecraft;

public interface class_2561 extends com.mojang.brigadier.Message, class_5348 {
    /** A new MutableText with this text's content, style and (the same) siblings. */
    class_5250 method_27661();

    static class_5250 method_43470(String string) {
        return new class_5250(class_5250.LITERAL, string, new Object[0]);
    }

    static class_5250 method_43471(String key) {
        return new class_5250(class_5250.TRANSLATABLE, key, new Object[0]);
    }

    static class_5250 method_43469(String key, Object... args) {
        return new class_5250(class_5250.TRANSLATABLE, key, args);
    }

    static class_5250 method_43472(String key) {
        return new class_5250(class_5250.KEYBIND, key, new Object[0]);
    }

    /** A literal text; null gives the empty text. */
    static class_2561 method_30163(String string) {
        return method_43470(string != null ? string : "");
    }
}
