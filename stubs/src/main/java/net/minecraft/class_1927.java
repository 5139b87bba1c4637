// Stand-in for Minecraft 1.21.1's world.explosion.Explosion (intermediary class_1927): the blocks an explosion
// destroys in its world.
package net.minecraft;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

public class class_1927 {
    private final class_1937 field_9187;
    private final ObjectArrayList<class_2338> field_9188;

    public class_1927(class_1937 world, ObjectArrayList<class_2338> affectedBlocks) {
        this.field_9187 = world;
        this.field_9188 = affectedBlocks;
    }

    /** Destroys the affected blocks (leaving their fluid, if any). */
    public void method_8350(boolean particles) {
        for (class_2338 pos : field_9188) {
            field_9187.method_22352(pos, true);
        }
    }
}
