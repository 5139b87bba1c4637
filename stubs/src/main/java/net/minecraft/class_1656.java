// Stand-in for Minecraft 1.21.1's entity.player.PlayerAbilities (intermediary class_1656).
package net.minecraft;

public class class_1656 {
    public boolean field_7480;
    public boolean field_7478;
    public boolean field_7477;
}
