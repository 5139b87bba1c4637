// Stand-in for Minecraft 1.21.1's text.ClickEvent (intermediary class_2558): what clicking a piece of chat does.
package net.minecraft;

public class class_2558 {
    private final class_2559 action;
    private final String value;

    public class_2558(class_2559 action, String value) {
        this.action = action;
        this.value = value;
    }

    @Override
    public String toString() {
        return "ClickEvent{action=" + action + ", value='" + value + "'}";
    }

    public enum class_2559 {
        field_11749("open_url"); // OPEN_URL

        private final String name;

        class_2559(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
