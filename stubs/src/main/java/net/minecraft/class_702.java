// Stand-in for Minecraft 1.21.1's client.particle.ParticleManager (intermediary class_702): the live particles of the
// client world, aged each tick; drawing them does nothing.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_702 {
    private static final int MAX_PARTICLES = 16384;

    private final List<class_703> particles = new ArrayList<>();

    public class_703 method_3056(class_2394 parameters, double x, double y, double z, double velocityX, double velocityY, double velocityZ) {
        class_638 world = class_310.method_1551() == null ? null : class_310.method_1551().field_1687;
        if (world == null) {
            return null;
        }
        class_703 particle = new Plain(world, x, y, z, velocityX, velocityY, velocityZ);
        if (particles.size() >= MAX_PARTICLES) {
            particles.remove(0);
        }
        particles.add(particle);
        return particle;
    }

    public void method_3057() {
        for (class_703 particle : new ArrayList<>(particles)) {
            particle.method_3070();
        }
        particles.removeIf(particle -> !particle.method_3086());
    }

    // A particle of any type: the types' own looks are only drawing.
    private static final class Plain extends class_703 {
        Plain(class_638 world, double x, double y, double z, double velocityX, double velocityY, double velocityZ) {
            super(world, x, y, z, velocityX, velocityY, velocityZ);
        }
    }
}
