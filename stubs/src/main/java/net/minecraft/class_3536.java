// Stand-in for Minecraft 1.21.1's util.ProgressListener (intermediary class_3536): what a long save reports its progress to.
package net.minecraft;

public interface class_3536 {
}
