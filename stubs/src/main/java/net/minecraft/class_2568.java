// Stand-in for Minecraft 1.21.1's text.HoverEvent (intermediary class_2568): what hovering over a piece of chat shows.
package net.minecraft;

/**
 * Unlike the game's HoverEvent, this has no equals or hashCode, so two events with the same action
 * and contents still compare unequal.
 */
public class class_2568 {
    private final class_5247<?> action;
    private final Object contents;

    public <T> class_2568(class_5247<T> action, T contents) {
        this.action = action;
        this.contents = contents;
    }

    @Override
    public String toString() {
        return "HoverEvent{action=" + action + ", value='" + contents + "'}";
    }

    public static class class_5247<T> {
        public static final class_5247<class_2561> field_24342 = new class_5247<>("show_text"); // SHOW_TEXT

        private final String name;

        private class_5247(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return "<action " + name + ">";
        }
    }
}
