// Stand-in for Minecraft 1.21.1's component.type.LodestoneTrackerComponent (intermediary class_9291): where a compass
// points, and whether that target must stay a lodestone.
package net.minecraft;

import java.util.Optional;

public record class_9291(Optional<class_4208> comp_2402, boolean comp_2403) {
}
