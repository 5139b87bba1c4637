// Stand-in for Minecraft 1.21.1's block.TorchBlock (intermediary class_2527): a standing torch and the particle its
// flame gives off.
package net.minecraft;

public class class_2527 extends class_2248 {
    protected final class_2400 field_22155;

    public class_2527(class_2400 particle, class_4970.class_2251 settings) {
        super(settings);
        this.field_22155 = particle;
    }

    @Override
    public void method_9496(class_2680 state, class_1937 world, class_2338 pos, class_5819 random) {
        double x = pos.method_10263() + 0.5;
        double y = pos.method_10264() + 0.7;
        double z = pos.method_10260() + 0.5;
        world.method_8406(class_2398.field_11251, x, y, z, 0.0, 0.0, 0.0);
        world.method_8406(this.field_22155, x, y, z, 0.0, 0.0, 0.0);
    }

    @Override
    protected boolean method_9558(class_2680 state, class_4538 world, class_2338 pos) {
        return method_20044(world, pos.method_10074(), class_2350.field_11036);
    }

    @Override
    boolean isFullCube(class_2680 state) {
        return false;
    }
}
