// Stand-in for Minecraft 1.21.1's client.render.entity.EntityRendererFactory (intermediary class_5617): makes an
// entity type's renderer from what renderers share (class_5618).
package net.minecraft;

@FunctionalInterface
public interface class_5617<T extends class_1297> {
    class_897<T> method_32172(class_5617.class_5618 context);

    class class_5618 {
        private final class_898 renderDispatcher;
        private final class_1092 modelManager;

        public class_5618(class_898 renderDispatcher, class_1092 modelManager) {
            this.renderDispatcher = renderDispatcher;
            this.modelManager = modelManager;
        }

        public class_898 method_32166() {
            return renderDispatcher;
        }

        public class_1092 method_48481() {
            return modelManager;
        }
    }
}
