// Stand-in for Minecraft 1.21.1's client.render.chunk.ChunkRendererRegion (intermediary class_853): a view of the
// client world around the chunk section being rebuilt.
package net.minecraft;

public class class_853 implements class_1920 {
    protected final class_1937 field_4490;

    public class_853(class_1937 world) {
        this.field_4490 = world;
    }

    @Override
    public class_2680 method_8320(class_2338 pos) {
        return field_4490.method_8320(pos);
    }

    @Override
    public class_3610 method_8316(class_2338 pos) {
        return field_4490.method_8316(pos);
    }

    @Override
    public class_2586 method_8321(class_2338 pos) {
        return field_4490.method_8321(pos);
    }

    @Override
    public int method_31605() {
        return field_4490.method_31605();
    }

    @Override
    public int method_31607() {
        return field_4490.method_31607();
    }
}
