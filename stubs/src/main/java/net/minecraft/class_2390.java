// Stand-in for Minecraft 1.21.1's particle.DustParticleEffect (intermediary class_2390): coloured dust and its size.
package net.minecraft;

import org.joml.Vector3f;

public class class_2390 implements class_2394 {
    public class_2390(Vector3f color, float scale) {
    }
}
