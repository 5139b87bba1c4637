// Stand-in for Minecraft 1.21.1's client.network.ClientPlayerEntity (intermediary class_746): the local player, with
// its connection and the input the keys give it each tick.
package net.minecraft;

public class class_746 extends class_742 {
    protected final class_310 field_3937;
    public final class_634 field_3944;
    public class_744 field_3913 = new class_744();

    public class_746(class_310 client, class_638 world, class_634 networkHandler) {
        super(world, networkHandler.profileId, networkHandler.profileName);
        this.field_3937 = client;
        this.field_3944 = networkHandler;
    }

    public boolean method_3134() {
        return field_3937.method_1560() == this;
    }

    @Override
    public void method_6007() {
        // The keyboard input's tick: forward/back and left/right (1, -1 or 0), jump and sneak held or not.
        class_315 options = field_3937.field_1690;
        field_3913.field_3905 = movement(options.field_1894, options.field_1881);
        field_3913.field_3907 = movement(options.field_1913, options.field_1849);
        field_3913.field_3904 = options.field_1903.method_1434();
        field_3913.field_3903 = options.field_1832.method_1434();
        method_5660(field_3913.field_3903);
        // As the game's tickNewAi: the camera's player takes the input as its own.
        if (method_3134()) {
            field_6212 = field_3913.field_3907;
            field_6250 = field_3913.field_3905;
            field_6282 = field_3913.field_3904;
        }
        super.method_6007();
    }

    private static float movement(class_304 positive, class_304 negative) {
        return positive.method_1434() == negative.method_1434() ? 0.0F : positive.method_1434() ? 1.0F : -1.0F;
    }
}
