// Stand-in for Minecraft 1.21.1's world.WorldAccess (intermediary class_1936).
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public interface class_1936 extends class_1924, class_4538, class_1945 {
    void method_8396(class_1657 source, class_2338 pos, class_3414 sound, class_3419 category, float volume, float pitch);

    void method_8406(class_2394 parameters, double x, double y, double z, double velocityX, double velocityY, double velocityZ);

    class_5819 method_8409();

    /** Asks for the block's scheduled tick at pos after delay ticks. */
    void method_39279(class_2338 pos, class_2248 block, int delay);

    MinecraftServer method_8503();

    default class_1266 method_8404(class_2338 pos) {
        return new class_1266(2.0F);
    }
}
