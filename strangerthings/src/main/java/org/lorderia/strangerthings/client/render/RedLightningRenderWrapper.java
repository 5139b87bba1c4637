package org.lorderia.strangerthings.client.render;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1921;
import net.minecraft.class_4588;
import net.minecraft.class_4597;

/**
 * Turns lightning red in the Upside Down.
 * The provider wraps the lightning renderer's vertex consumers; every vertex goes through
 * to the wrapped consumer unchanged except for its color, which becomes blood red
 * (the alpha of the original color is kept).
 */
@Environment(EnvType.CLIENT)
public final class RedLightningRenderWrapper {
    // Blood red, the same tint as the Upside Down lightning flash in the sky
    private static final int RED = 240;
    /**
     * Channels are 0–255 ints. They replace the caller's red, green and blue on every vertex.
     */
    private static final int GREEN = 20;
    private static final int BLUE = 13;

    /**
     * Holds only constants and nested types; never instantiated.
     */
    private RedLightningRenderWrapper() {}

    /**
     * Vertex consumer provider that hands out red-tinting wrappers of the wrapped provider's consumers.
     */
    @Environment(EnvType.CLIENT)
    public static class Provider implements class_4597 {
        private final class_4597 delegate;

        public Provider(class_4597 delegate) {
            this.delegate = delegate;
        }

        @Override
        public class_4588 getBuffer(class_1921 layer) {
            // A fresh wrapper is built on every getBuffer call. It keeps no state besides the
            // delegate.
            return new RedVertexConsumer(delegate.getBuffer(layer));
        }
    }

    /**
     * Forwards each vertex element to the wrapped consumer, replacing the color with red.
     */
    @Environment(EnvType.CLIENT)
    private static class RedVertexConsumer implements class_4588 {
        private final class_4588 delegate;

        private RedVertexConsumer(class_4588 delegate) {
            this.delegate = delegate;
        }

        @Override
        public class_4588 method_22912(float x, float y, float z) {
            delegate.method_22912(x, y, z);
            // Returns this rather than the delegate's result, so chained calls stay on the wrapper
            // and later colors are still replaced.
            return this;
        }

        @Override
        public class_4588 method_1336(int red, int green, int blue, int alpha) {
            // The incoming red, green and blue are ignored; only alpha passes through.
            delegate.method_1336(RED, GREEN, BLUE, alpha);
            return this;
        }

        @Override
        public class_4588 method_22913(float u, float v) {
            delegate.method_22913(u, v);
            return this;
        }

        @Override
        public class_4588 method_22917(int u, int v) {
            delegate.method_22917(u, v);
            return this;
        }

        @Override
        public class_4588 method_22921(int u, int v) {
            delegate.method_22921(u, v);
            return this;
        }

        @Override
        public class_4588 method_22914(float x, float y, float z) {
            delegate.method_22914(x, y, z);
            return this;
        }
    }
}
