// Stand-in for Minecraft 1.21.1's block.MapColor (intermediary class_3620): a map colour's id and RGB value.
package net.minecraft;

public class class_3620 {
    public static final class_3620 field_16008 = new class_3620(0, 0);
    public static final class_3620 field_16005 = new class_3620(6, 0xA7A7A7);
    public static final class_3620 field_15995 = new class_3620(7, 0x007C00);
    public static final class_3620 field_16000 = new class_3620(10, 0x976D4D);
    public static final class_3620 field_16009 = new class_3620(29, 0x191919);

    public final int field_16011;
    public final int field_16021;

    private class_3620(int id, int color) {
        this.field_16021 = id;
        this.field_16011 = color;
    }
}
