// Stand-in for Minecraft 1.21.1's world.biome.source.FixedBiomeSource (intermediary class_2088): one biome everywhere.
package net.minecraft;

public class class_2088 extends class_1966 {
    private final class_6880<class_1959> biome;

    public class_2088(class_6880<class_1959> biome) {
        this.biome = biome;
    }

    @Override
    public class_6880<class_1959> method_38109(int x, int y, int z, Object noise) {
        return biome;
    }
}
