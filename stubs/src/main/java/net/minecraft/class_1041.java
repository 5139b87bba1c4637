// Stand-in for Minecraft 1.21.1's client.util.Window (intermediary class_1041): the window's size and the GUI scale
// the game picks for it (the largest that leaves at least 320x240 scaled pixels).
package net.minecraft;

public final class class_1041 {
    private final int framebufferWidth;
    private final int framebufferHeight;
    private final int scaleFactor;

    public class_1041(int framebufferWidth, int framebufferHeight) {
        this.framebufferWidth = framebufferWidth;
        this.framebufferHeight = framebufferHeight;
        int scale = 1;
        while (framebufferWidth / (scale + 1) >= 320 && framebufferHeight / (scale + 1) >= 240) {
            scale++;
        }
        this.scaleFactor = scale;
    }

    public int method_4486() {
        int width = framebufferWidth / scaleFactor;
        return (double) framebufferWidth / scaleFactor > width ? width + 1 : width;
    }

    public int method_4502() {
        int height = framebufferHeight / scaleFactor;
        return (double) framebufferHeight / scaleFactor > height ? height + 1 : height;
    }
}
