// Stand-in for Minecraft 1.21.1's world.gen.chunk.ChunkGenerator (intermediary class_2794): its biome source and the
// generation steps the mod's mixins name, implemented by the two generators.
package net.minecraft;

import java.util.List;
import java.util.concurrent.CompletableFuture;

public abstract class class_2794 {
    public final class_1966 field_12761;

    public class_2794(class_1966 biomeSource) {
        this.field_12761 = biomeSource;
    }

    public abstract CompletableFuture<class_2791> method_12088(class_6748 blender, class_7138 noiseConfig,
            class_5138 structureAccessor, class_2791 chunk);

    public abstract void method_12110(class_3233 region, class_5138 structures, class_7138 noiseConfig, class_2791 chunk);

    public abstract void method_12108(class_3233 chunkRegion, long seed, class_7138 noiseConfig, class_4543 biomeAccess,
            class_5138 structureAccessor, class_2791 chunk, class_2893.class_2894 carverStep);

    public abstract class_4966 method_26261(int x, int z, class_5539 world, class_7138 noiseConfig);

    /**
     * Decorates a chunk with the placed features its biome lists, step by step, each tried from the chunk's corner
     * with a random seeded by the world seed, the chunk and the feature.
     */
    public void method_12102(class_5281 world, class_2791 chunk, class_5138 structureAccessor) {
        class_1923 pos = chunk.method_12004();
        class_2338 origin = new class_2338(pos.method_8326(), world.method_31607(), pos.method_8328());
        class_2378<class_6796> placedFeatures = world.method_30349().method_30530(class_7924.field_41245);
        List<List<class_2960>> steps = field_12761.method_38109(pos.method_8326() >> 2, 0, pos.method_8328() >> 2, null)
                .comp_349().method_30970().method_30983();
        for (int step = 0; step < steps.size(); step++) {
            for (int index = 0; index < steps.get(step).size(); index++) {
                class_6796 feature = placedFeatures.method_10223(steps.get(step).get(index));
                if (feature != null) {
                    long seed = world.method_8412() ^ pos.method_8324() * 31 ^ (long) step << 16 ^ index;
                    feature.method_39644(world, this, class_5819.method_43049(seed), origin);
                }
            }
        }
    }

    // Fills every column of the chunk with the states given for the column (index 0 = the chunk's bottom y).
    static void fillColumns(class_2791 chunk, class_2680[] column) {
        class_1923 pos = chunk.method_12004();
        int bottomY = chunk.method_31607();
        class_2338.class_2339 mutable = new class_2338.class_2339();
        for (int i = 0; i < column.length; i++) {
            class_2680 state = column[i];
            if (state == null) {
                continue;
            }
            for (int dx = 0; dx < 16; dx++) {
                for (int dz = 0; dz < 16; dz++) {
                    chunk.method_12010(mutable.method_10103(pos.method_8326() + dx, bottomY + i, pos.method_8328() + dz),
                            state, false);
                }
            }
        }
    }
}
