// Stand-in for Minecraft 1.21.1's entity.ai.pathing.EntityNavigation (intermediary class_1408): finds a path with its
// node navigator and steers the mob's move control along it, node by node.
package net.minecraft;

public abstract class class_1408 {
    protected final class_1308 entity;
    protected final class_1937 world;
    protected class_8 field_6678;
    protected class_11 currentPath;
    protected double speed;
    private final class_13 pathNodeNavigator;
    private boolean canSwim;

    public class_1408(class_1308 entity, class_1937 world) {
        this.entity = entity;
        this.world = world;
        this.pathNodeNavigator = method_6336(class_3532.method_15357(entity.method_45325(class_5134.field_23717) * 16.0));
    }

    protected abstract class_13 method_6336(int range);

    public void method_6354(boolean canSwim) {
        // Only stored; the game hands it to its node maker, so it shapes the paths found.
        this.canSwim = canSwim;
    }

    public class_11 method_6352(class_2338 target, int distance) {
        float followRange = (float) entity.method_45325(class_5134.field_23717);
        return pathNodeNavigator.method_52(world, entity, target, followRange, distance);
    }

    public boolean method_6337(double x, double y, double z, double speed) {
        return method_6334(method_6352(class_2338.method_49637(x, y, z), 1), speed);
    }

    public boolean method_6335(class_1297 entity, double speed) {
        return method_6334(method_6352(entity.method_24515(), 1), speed);
    }

    public boolean method_6334(class_11 path, double speed) {
        if (path == null || path.method_46()) {
            currentPath = null;
            return false;
        }
        this.currentPath = path;
        this.speed = speed;
        return true;
    }

    public class_11 method_6345() {
        return currentPath;
    }

    public void method_6340() {
        currentPath = null;
    }

    public boolean method_6357() {
        return currentPath == null || currentPath.method_46();
    }

    public boolean method_23966() {
        return !method_6357();
    }

    public void method_6360() {
        if (method_6357()) {
            return;
        }
        class_2338 node = currentPath.method_31032();
        double dx = node.method_10263() + 0.5 - entity.method_23317();
        double dz = node.method_10260() + 0.5 - entity.method_23321();
        // The reach is fixed here; the game scales node reach with mob width, and also notices
        // being stuck and repaths.
        if (dx * dx + dz * dz < 0.25 && Math.abs(node.method_10264() - entity.method_23318()) < 1.5) {
            currentPath.method_44();
            if (method_6357()) {
                return;
            }
            node = currentPath.method_31032();
        }
        entity.method_5962().method_6239(node.method_10263() + 0.5, node.method_10264(), node.method_10260() + 0.5, speed);
    }
}
