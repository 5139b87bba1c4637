// Stand-in for Minecraft 1.21.1's particle.ParticleEffect (intermediary class_2394): a particle to show, with its type.
package net.minecraft;

public interface class_2394 {
}
