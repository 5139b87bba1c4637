// Stand-in for Minecraft 1.21.1's world.gen.placementmodifier.PlacementModifier (intermediary class_6797): turns one
// position into the positions a feature is tried at.
package net.minecraft;

import java.util.stream.Stream;

public abstract class class_6797 {
    public abstract Stream<class_2338> method_14452(class_5281 world, class_5819 random, class_2338 pos);
}
