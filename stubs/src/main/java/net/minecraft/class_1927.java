// Stand-in for Minecraft 1.21.1's world.explosion.Explosion (intermediary class_1927): the blocks an explosion
// destroys in its world (damage to entities is left out).
package net.minecraft;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.HashSet;
import java.util.Set;

public class class_1927 {
    private final class_1937 field_9187;
    private final double x;
    private final double y;
    private final double z;
    private final float power;
    private final ObjectArrayList<class_2338> field_9188 = new ObjectArrayList<>();

    class_1927(class_1937 world, double x, double y, double z, float power) {
        this.field_9187 = world;
        this.x = x;
        this.y = y;
        this.z = z;
        this.power = power;
    }

    /**
     * The game's rays from the centre to each point of a 16x16x16 cube's surface: each ray's strength (the power,
     * by 0.7 to 1.3) falls by 0.225 each 0.3 blocks and by the blast resistance of each block or fluid it crosses;
     * a block is destroyed where the ray still has strength left.
     */
    public void method_8348() {
        Set<class_2338> blocks = new HashSet<>();
        for (int i = 0; i < 16; i++) {
            for (int j = 0; j < 16; j++) {
                for (int k = 0; k < 16; k++) {
                    if (i != 0 && i != 15 && j != 0 && j != 15 && k != 0 && k != 15) {
                        continue;
                    }
                    double dx = i / 15.0F * 2.0F - 1.0F;
                    double dy = j / 15.0F * 2.0F - 1.0F;
                    double dz = k / 15.0F * 2.0F - 1.0F;
                    double length = Math.sqrt(dx * dx + dy * dy + dz * dz);
                    dx /= length;
                    dy /= length;
                    dz /= length;
                    float strength = power * (0.7F + field_9187.field_9229.method_43057() * 0.6F);
                    double px = x;
                    double py = y;
                    double pz = z;
                    for (; strength > 0.0F; strength -= 0.22500001F) {
                        class_2338 pos = class_2338.method_49637(px, py, pz);
                        class_2680 state = field_9187.method_8320(pos);
                        class_3610 fluid = field_9187.method_8316(pos);
                        if (!field_9187.method_24794(pos)) {
                            break;
                        }
                        if (!state.method_26215() || !fluid.method_15769()) {
                            float resistance = Math.max(state.method_26204().method_9520(), fluid.method_15760());
                            strength -= (resistance + 0.3F) * 0.3F;
                        }
                        if (strength > 0.0F) {
                            blocks.add(pos);
                        }
                        px += dx * 0.3F;
                        py += dy * 0.3F;
                        pz += dz * 0.3F;
                    }
                }
            }
        }
        field_9188.addAll(blocks);
    }

    /** Destroys the affected blocks (leaving their fluid, if any). */
    public void method_8350(boolean particles) {
        for (class_2338 pos : field_9188) {
            field_9187.method_22352(pos, true);
        }
    }
}
