// Stand-in for Minecraft 1.21.1's server.WorldGenerationProgressListener (intermediary class_3949): what world generation reports its progress to.
package net.minecraft;

public interface class_3949 {
}
