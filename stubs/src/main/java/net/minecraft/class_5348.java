// Stand-in for Minecraft 1.21.1's text.StringVisitable (intermediary class_5348): something that reads as plain text.
package net.minecraft;

public interface class_5348 {
    String getString();
}
