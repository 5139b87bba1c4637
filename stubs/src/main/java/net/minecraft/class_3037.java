// Stand-in for Minecraft 1.21.1's world.gen.feature.FeatureConfig (intermediary class_3037): a feature's configuration.
package net.minecraft;

public interface class_3037 {
}
