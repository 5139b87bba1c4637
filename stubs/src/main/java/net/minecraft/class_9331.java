// Stand-in for Minecraft 1.21.1's component.ComponentType (intermediary class_9331): a kind of data an item stack can
// carry (made by its builder, registered in the data component type registry).
package net.minecraft;

public interface class_9331<T> {
    static <T> class_9331.class_9332<T> method_57873() {
        return new class_9331.class_9332<>();
    }

    public static class class_9332<T> {
        public class_9331<T> method_57880() {
            return new class_9331<T>() {
                @Override
                public String toString() {
                    class_2960 id = class_7923.field_49658.method_10221(this);
                    return id != null ? id.toString() : "unregistered component type";
                }
            };
        }
    }
}
