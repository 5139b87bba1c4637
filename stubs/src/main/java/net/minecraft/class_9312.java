// Stand-in for Minecraft 1.21.1's world.chunk.ChunkGenerationContext (intermediary class_9312), the record a chunk
// loading manager generates with: world, generator, structure template manager, lighting provider, main thread mailbox.
// The last three have no stand-in class yet, so they are typed Object here.
package net.minecraft;

public record class_9312(class_3218 comp_2434, class_2794 comp_2435, Object comp_2436, Object comp_2437,
        Object comp_2808) {
}
