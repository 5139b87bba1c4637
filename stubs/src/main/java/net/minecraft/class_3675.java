// Stand-in for Minecraft 1.21.1's client.util.InputUtil (intermediary class_3675): keys by input type and code, each
// with the game's translation key ("key.keyboard.v", "key.mouse.left").
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_3675 {

    /**
     * Gives only the translation key, while the game's key also returns its code, category and
     * localized text.
     */
    public static final class class_306 {
        private final String translationKey;
        private final class_3675.class_307 type;
        private final int code;

        private class_306(String translationKey, class_3675.class_307 type, int code) {
            this.translationKey = translationKey;
            this.type = type;
            this.code = code;
        }

        public String method_1441() {
            return translationKey;
        }

        @Override
        public String toString() {
            return translationKey;
        }
    }

    public enum class_307 {
        field_1668("key.keyboard"),
        field_1672("key.mouse");

        private final String name;
        // One key object per code, as the game keeps them: keys compare by identity.
        private final Map<Integer, class_3675.class_306> map = new HashMap<>();

        class_307(String name) {
            this.name = name;
        }

        public class_3675.class_306 method_1447(int code) {
            return map.computeIfAbsent(code, c -> new class_3675.class_306(name + "." + keyName(c), this, c));
        }

        // The game names keyboard keys after their GLFW constants (GLFW_KEY_LEFT_SHIFT -> "left.shift") and mouse
        // buttons left, right, middle, then by number from 1; any other code goes by its number.
        private String keyName(int code) {
            if (this == field_1672) {
                return switch (code) {
                    case 0 -> "left";
                    case 1 -> "right";
                    case 2 -> "middle";
                    default -> Integer.toString(code + 1);
                };
            }
            if (code >= 65 && code <= 90) {
                return Character.toString((char) (code + 32));
            }
            if (code >= 48 && code <= 57) {
                return Character.toString((char) code);
            }
            if (code >= 290 && code <= 314) {
                return "f" + (code - 289);
            }
            // Keys not listed here, such as the keypad, page up, home, end, caps lock and the
            // super keys, get their number in this stub, while the game names every GLFW key
            // constant.
            return switch (code) {
                case -1 -> "unknown";
                case 32 -> "space";
                case 39 -> "apostrophe";
                case 44 -> "comma";
                case 45 -> "minus";
                case 46 -> "period";
                case 47 -> "slash";
                case 59 -> "semicolon";
                case 61 -> "equal";
                case 91 -> "left.bracket";
                case 92 -> "backslash";
                case 93 -> "right.bracket";
                case 96 -> "grave.accent";
                case 256 -> "escape";
                case 257 -> "enter";
                case 258 -> "tab";
                case 259 -> "backspace";
                case 260 -> "insert";
                case 261 -> "delete";
                case 262 -> "right";
                case 263 -> "left";
                case 264 -> "down";
                case 265 -> "up";
                case 340 -> "left.shift";
                case 341 -> "left.control";
                case 342 -> "left.alt";
                case 344 -> "right.shift";
                case 345 -> "right.control";
                case 346 -> "right.alt";
                default -> Integer.toString(code);
            };
        }
    }
}
