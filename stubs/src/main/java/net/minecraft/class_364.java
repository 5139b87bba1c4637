// Stand-in for Minecraft 1.21.1's client.gui.Element (intermediary class_364): a part of a screen that takes input.
package net.minecraft;

public interface class_364 {
}
