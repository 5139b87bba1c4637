// Stand-in for Minecraft 1.21.1's item.VerticallyAttachableBlockItem (intermediary class_1827): places a standing
// block (on the attachment side) or a wall block (on a wall), whichever the clicked face allows (torches).
package net.minecraft;

import java.util.Map;

public class class_1827 extends class_1747 {
    protected final class_2248 field_8918;
    private final class_2350 verticalAttachmentDirection;

    public class_1827(class_2248 standingBlock, class_2248 wallBlock, class_1792.class_1793 settings, class_2350 verticalAttachmentDirection) {
        super(standingBlock, settings);
        this.field_8918 = wallBlock;
        this.verticalAttachmentDirection = verticalAttachmentDirection;
    }

    @Override
    protected class_2680 method_7707(class_1750 context) {
        class_2680 wallState = this.field_8918.method_9605(context);
        for (class_2350 direction : context.method_7718()) {
            if (direction != verticalAttachmentDirection.method_10153()) {
                class_2680 state = direction == verticalAttachmentDirection ? this.method_7711().method_9605(context) : wallState;
                if (state != null && state.method_26184(context.method_8045(), context.method_8037())) {
                    return state;
                }
            }
        }
        return null;
    }

    @Override
    public void method_7713(Map<class_2248, class_1792> map, class_1792 item) {
        super.method_7713(map, item);
        map.put(this.field_8918, item);
    }
}
