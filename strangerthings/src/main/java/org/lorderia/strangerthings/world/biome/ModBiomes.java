/*
 * Declares two biome keys under the strangerthings namespace and builds their definitions when
 * bootstrap registers them into the supplied context. Each create method makes fresh spawn and
 * generation builders, ties the generation builder to two lookups from the context, and applies
 * some class_3864 helpers. It then sets flags, two floats and a block of colour ints before
 * building.
 */
package org.lorderia.strangerthings.world.biome;

import net.minecraft.class_1959;
import net.minecraft.class_2398;
import net.minecraft.class_2960;
import net.minecraft.class_3864;
import net.minecraft.class_4761;
import net.minecraft.class_4763;
import net.minecraft.class_4968;
import net.minecraft.class_5321;
import net.minecraft.class_5483;
import net.minecraft.class_5485;
import net.minecraft.class_7891;
import net.minecraft.class_7924;

public class ModBiomes {

    /**
     * The keys are made at class load and differ only in their path. Reusing a path would make
     * both constants name the same entry.
     */
    public static final class_5321<class_1959> UPSIDE_DOWN_BIOME = class_5321.method_29179(
            class_7924.field_41236,
            class_2960.method_60655("strangerthings", "upside_down_biome")
    );

    public static final class_5321<class_1959> ABYSS_BIOME = class_5321.method_29179(
            class_7924.field_41236,
            class_2960.method_60655("strangerthings", "abyss_biome")
    );

    /**
     * Each create method runs once per bootstrap, and its result is registered under the matching
     * key above.
     */
    public static void bootstrap(class_7891<class_1959> context) {
        context.method_46838(UPSIDE_DOWN_BIOME, createUpsideDownBiome(context));
        context.method_46838(ABYSS_BIOME, createAbyssBiome(context));
    }

    private static class_1959 createUpsideDownBiome(class_7891<class_1959> context) {
        class_5483.class_5496 spawnBuilder = new class_5483.class_5496();
        // Both helpers fill the same spawnBuilder, so their entries end up together in the built
        // spawn settings.
        class_3864.method_30580(spawnBuilder);
        class_3864.method_30581(spawnBuilder);

        // Both create methods build against the same two registry lookups taken from the context.
        class_5485.class_5495 generationBuilder = new class_5485.class_5495(
                context.method_46799(class_7924.field_41245),
                context.method_46799(class_7924.field_41238)
        );
        // Five helpers are applied in this order. The abyss biome reuses only the last two.
        class_3864.method_16983(generationBuilder);
        class_3864.method_32236(generationBuilder);
        class_3864.method_17004(generationBuilder);
        class_3864.method_17005(generationBuilder);
        class_3864.method_38568(generationBuilder);

        // The values passed here are true, 0.8f and 0.5f, and the ambient particle is field_22247
        // at 0.08f. The abyss uses false, 0.0f, 2.0f and 0.2f.
        return new class_1959.class_1960()
                .method_48164(true)
                .method_8727(0.8f)
                .method_8747(0.5f)
                .method_30973(generationBuilder.method_46671())
                .method_30974(spawnBuilder.method_31007())
                .method_24379(new class_4763.class_4764()
                        .method_24392(0x050810)
                        .method_30820(0x050508)
                        .method_24395(0x3F76E4)
                        .method_24397(0x050533)
                        .method_30822(0x283C45)
                        .method_30821(0x283C45)
                        .method_24943(class_4968.field_23146)
                        .method_24393(new class_4761(class_2398.field_22247, 0.08f))
                        .method_24391())
                .method_30972();
    }

    private static class_1959 createAbyssBiome(class_7891<class_1959> context) {
        // No helper fills this builder, so the abyss spawn settings receive no entries from this
        // method.
        class_5483.class_5496 spawnBuilder = new class_5483.class_5496();

        class_5485.class_5495 generationBuilder = new class_5485.class_5495(
                context.method_46799(class_7924.field_41245),
                context.method_46799(class_7924.field_41238)
        );
        // Only these two of the five upside-down helpers are applied, in the same relative order.
        class_3864.method_17005(generationBuilder);
        class_3864.method_38568(generationBuilder);

        return new class_1959.class_1960()
                .method_48164(false)
                .method_8727(0.0f)
                .method_8747(2.0f)
                .method_30973(generationBuilder.method_46671())
                .method_30974(spawnBuilder.method_31007())
                .method_24379(new class_4763.class_4764()
                        .method_24392(0xA05010)
                        .method_30820(0xC87A0A)
                        .method_24395(0x8B6914)
                        .method_24397(0x5C3A0A)
                        .method_30822(0x8B7355)
                        .method_30821(0x7A6545)
                        .method_24943(class_4968.field_23146)
                        .method_24393(new class_4761(class_2398.field_22247, 0.2f))
                        .method_24391())
                .method_30972();
    }
}
