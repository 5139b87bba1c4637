// Stand-in for Minecraft 1.21.1's client.input.Input (intermediary class_744): the movement keys as the player entity
// reads them each tick.
package net.minecraft;

public class class_744 {
    public float field_3907;
    public float field_3905;
    public boolean field_3904;
    public boolean field_3903;
}
