// Stand-in for Minecraft 1.21.1's world.biome.BiomeParticleConfig (intermediary class_4761): a biome's ambient particle and its chance.
package net.minecraft;

public class class_4761 {
    final class_2394 particle;
    final float probability;

    public class_4761(class_2394 particle, float probability) {
        this.particle = particle;
        this.probability = probability;
    }
}
