// Stand-in for Minecraft 1.21.1's block.entity.JukeboxBlockEntity (intermediary class_2619): the record in a jukebox.
package net.minecraft;

public class class_2619 extends class_2586 implements class_8181 {
    private class_1799 recordStack = class_1799.field_8037;

    public class_2619(class_2338 pos, class_2680 state) {
        super(pos, state);
    }

    @Override
    public class_1799 method_54079() {
        return recordStack;
    }

    // A playable record starts playing; an empty stack takes the record out.
    @Override
    public void method_54077(class_1799 stack) {
        if (stack.method_57826(class_9334.field_52175) && this.field_11863 != null) {
            this.recordStack = stack;
            method_5431();
        } else if (stack.method_7960()) {
            this.recordStack = class_1799.field_8037;
            method_5431();
        }
    }
}
