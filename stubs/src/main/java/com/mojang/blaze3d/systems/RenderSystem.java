// Stand-in for Minecraft 1.21.1's com.mojang.blaze3d.systems.RenderSystem: the render state the game sets before it
// draws (blending, depth, clear and shader colours, fog distances), kept; clearing and drawing do nothing.
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    private static boolean blend;
    private static boolean depthTest = true;
    private static boolean depthMask = true;
    private static final float[] clearColor = new float[4];
    private static final float[] shaderColor = {1.0F, 1.0F, 1.0F, 1.0F};
    private static float shaderFogStart;
    private static float shaderFogEnd = 1.0F;

    private RenderSystem() {
    }

    public static void enableBlend() {
        blend = true;
    }

    public static void disableBlend() {
        blend = false;
    }

    /** Blending by source alpha: the state is only whether blending is on. */
    public static void defaultBlendFunc() {
    }

    public static void enableDepthTest() {
        depthTest = true;
    }

    public static void disableDepthTest() {
        depthTest = false;
    }

    public static void depthMask(boolean mask) {
        depthMask = mask;
    }

    public static void clearColor(float red, float green, float blue, float alpha) {
        clearColor[0] = red;
        clearColor[1] = green;
        clearColor[2] = blue;
        clearColor[3] = alpha;
    }

    public static void clear(int mask, boolean getError) {
    }

    public static void setShaderColor(float red, float green, float blue, float alpha) {
        shaderColor[0] = red;
        shaderColor[1] = green;
        shaderColor[2] = blue;
        shaderColor[3] = alpha;
    }

    public static void setShaderFogStart(float start) {
        shaderFogStart = start;
    }

    public static void setShaderFogEnd(float end) {
        shaderFogEnd = end;
    }
}
