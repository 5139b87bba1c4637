// Stand-in for Minecraft 1.21.1's world.chunk.Chunk (intermediary class_2791): a column of sections and its block
// entities.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public abstract class class_2791 implements class_1922 {
    protected final class_1923 field_34538;
    protected final class_5539 heightLimitView;
    protected final class_2826[] field_34545;
    protected final Map<class_2338, class_2586> field_34543 = new HashMap<>();
    private boolean needsSaving;

    protected class_2791(class_1923 pos, class_5539 heightLimitView, class_2826[] sections) {
        this.field_34538 = pos;
        this.heightLimitView = heightLimitView;
        this.field_34545 = sections;
    }

    public class_1923 method_12004() {
        return field_34538;
    }

    public class_2826 method_38259(int index) {
        return field_34545[index];
    }

    @Override
    public int method_31605() {
        return heightLimitView.method_31605();
    }

    @Override
    public int method_31607() {
        return heightLimitView.method_31607();
    }

    public void method_12008(boolean needsSaving) {
        this.needsSaving = needsSaving;
    }

    public boolean method_12044() {
        return needsSaving;
    }

    public class_2806 method_12009() {
        return class_2806.field_12803;
    }

    @Override
    public class_2680 method_8320(class_2338 pos) {
        if (method_31606(pos)) {
            return class_2246.field_10124.method_9564();
        }
        return field_34545[method_31602(pos.method_10264())].method_12254(pos.method_10263() & 15, pos.method_10264() & 15, pos.method_10260() & 15);
    }

    @Override
    public class_3610 method_8316(class_2338 pos) {
        return method_8320(pos).method_26227();
    }

    @Override
    public class_2586 method_8321(class_2338 pos) {
        return field_34543.get(pos);
    }

    public void method_12007(class_2586 blockEntity) {
        field_34543.put(blockEntity.method_11016(), blockEntity);
    }

    public void method_12041(class_2338 pos) {
        field_34543.remove(pos);
    }

    /** Sets a block; returns the state it replaced, or null if nothing changed. */
    public class_2680 method_12010(class_2338 pos, class_2680 state, boolean moved) {
        if (method_31606(pos)) {
            return null;
        }
        class_2826 section = field_34545[method_31602(pos.method_10264())];
        class_2680 old = section.method_12254(pos.method_10263() & 15, pos.method_10264() & 15, pos.method_10260() & 15);
        if (old == state) {
            return null;
        }
        // The moved flag is ignored here, and heightmaps and block entities are left as they were,
        // while the game's world chunk passes the flag to the replaced and placed blocks' hooks
        // and updates heightmaps and block entities.
        section.method_12256(pos.method_10263() & 15, pos.method_10264() & 15, pos.method_10260() & 15, state, false);
        needsSaving = true;
        return old;
    }
}
