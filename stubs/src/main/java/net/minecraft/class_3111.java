// Stand-in for Minecraft 1.21.1's world.gen.feature.DefaultFeatureConfig (intermediary class_3111): the empty config.
package net.minecraft;

import com.mojang.serialization.Codec;

public class class_3111 implements class_3037 {
    public static final class_3111 field_13603 = new class_3111();

    // The game's Codec.unit(INSTANCE); Codec is a bare type here.
    public static final Codec<class_3111> field_24893 = new Codec<class_3111>() {
    };
}
