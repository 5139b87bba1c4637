// Stand-in for Minecraft 1.21.1's client.render.VertexConsumerProvider (intermediary class_4597): hands out the vertex
// consumer for a render layer. The client's own provider (class_4598) keeps what it is given for nothing: there is no
// GPU to send it to.
package net.minecraft;

public interface class_4597 {
    class_4588 getBuffer(class_1921 layer);

    class class_4598 implements class_4597 {
        private final class_4588 discarding = new Discarding();

        @Override
        public class_4588 getBuffer(class_1921 layer) {
            return discarding;
        }

        /** The end of a batch: what was buffered would be drawn now. */
        public void method_22993() {
        }

        private static final class Discarding implements class_4588 {
            @Override
            public class_4588 method_22912(float x, float y, float z) {
                return this;
            }

            @Override
            public class_4588 method_1336(int red, int green, int blue, int alpha) {
                return this;
            }

            @Override
            public class_4588 method_22913(float u, float v) {
                return this;
            }

            @Override
            public class_4588 method_22917(int u, int v) {
                return this;
            }

            @Override
            public class_4588 method_22921(int u, int v) {
                return this;
            }

            @Override
            public class_4588 method_22914(float x, float y, float z) {
                return this;
            }
        }
    }
}
