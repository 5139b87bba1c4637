// Stand-in for Minecraft 1.21.1's world.gen.GenerationStep (intermediary class_2893): only the Carver step type is
// named by the mod (in ChunkGenerator.carve); its constants are not.
package net.minecraft;

public class class_2893 {

    public enum class_2894 {
    }
}
