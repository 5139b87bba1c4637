// Stand-in for Minecraft 1.21.1's client.world.ClientWorld (intermediary class_638): the client's copy of the world
// the player is in.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public class class_638 extends class_1937 {
    public class_638(class_5321<class_1937> registryKey, class_2874 dimensionType, class_6880<class_1959> biome, long seed) {
        super(registryKey, dimensionType, biome, true, seed);
    }

    @Override
    public MinecraftServer method_8503() {
        return null;
    }

    @Override
    public java.util.List<class_742> method_18456() {
        java.util.List<class_742> players = new java.util.ArrayList<>();
        for (class_1297 entity : entitiesById.values()) {
            if (entity instanceof class_742 player) {
                players.add(player);
            }
        }
        return players;
    }

    public Iterable<class_1297> method_18112() {
        return method_27909();
    }

    public void method_53875(class_1297 entity) {
        method_8649(entity);
    }

    public class_243 method_23777(class_243 cameraPos, float tickDelta) {
        return new class_243(0.47, 0.65, 1.0);
    }

    public float method_23783(float tickDelta) {
        return 1.0F;
    }

    public float method_23787(float tickDelta) {
        return 0.0F;
    }
}
