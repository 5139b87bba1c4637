// Stand-in for Minecraft 1.21.1's block.entity.BlockEntity (intermediary class_2586): the extra state kept at a block
// position, with its world and the block state it belongs to.
package net.minecraft;

public class class_2586 {
    protected final class_2338 field_11867;
    protected class_1937 field_11863;
    private class_2680 cachedState;

    public class_2586(class_2338 pos, class_2680 state) {
        this.field_11867 = pos.method_10062();
        this.cachedState = state;
    }

    public class_1937 method_10997() {
        return field_11863;
    }

    public void method_31662(class_1937 world) {
        this.field_11863 = world;
    }

    public class_2338 method_11016() {
        return field_11867;
    }

    public void method_5431() {
    }

}
