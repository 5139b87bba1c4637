// Stand-in for Minecraft 1.21.1's world.chunk.ProtoChunk (intermediary class_2839): a chunk being generated, with its
// generation status. As in the game it starts empty (all air) at status EMPTY.
package net.minecraft;

import java.util.Arrays;

public class class_2839 extends class_2791 {
    private volatile class_2806 status = class_2806.EMPTY;

    public class_2839(class_1923 pos, class_5539 world) {
        super(pos, world, emptySections(world.method_32890()));
    }

    private static class_2826[] emptySections(int count) {
        class_2680[] air = new class_2680[16];
        Arrays.fill(air, class_2246.field_10124.method_9564());
        class_2826[] sections = new class_2826[count];
        for (int i = 0; i < count; i++) {
            sections[i] = new class_2826(air.clone());
        }
        return sections;
    }

    @Override
    public class_2806 method_12009() {
        return status;
    }

    @Override
    public class_2680 method_12010(class_2338 pos, class_2680 state, boolean moved) {
        return super.method_12010(pos, state, moved);
    }

    public void method_12308(class_2806 status) {
        this.status = status;
    }
}
