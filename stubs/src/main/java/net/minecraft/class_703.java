// Stand-in for Minecraft 1.21.1's client.particle.Particle (intermediary class_703): a particle's place and motion,
// and its age until it dies.
package net.minecraft;

import java.util.concurrent.ThreadLocalRandom;

public abstract class class_703 {
    protected final class_638 world;
    protected double x;
    protected double y;
    protected double z;
    protected double velocityX;
    protected double velocityY;
    protected double velocityZ;
    protected int age;
    protected int maxAge;
    private boolean dead;

    protected class_703(class_638 world, double x, double y, double z, double velocityX, double velocityY, double velocityZ) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
        this.velocityX = velocityX;
        this.velocityY = velocityY;
        this.velocityZ = velocityZ;
        this.maxAge = (int) (4.0F / (ThreadLocalRandom.current().nextFloat() * 0.9F + 0.1F));
    }

    public void method_3070() {
        if (age++ >= maxAge) {
            method_3085();
            return;
        }
        // Unlike the game's Particle, motion here adds the velocity with no gravity, no block
        // collision and no ground friction, and the constructor keeps the given velocity where the
        // game's adds a random spread.
        x += velocityX;
        y += velocityY;
        z += velocityZ;
        velocityX *= 0.98;
        velocityY *= 0.98;
        velocityZ *= 0.98;
    }

    public void method_3085() {
        dead = true;
    }

    public boolean method_3086() {
        return !dead;
    }
}
