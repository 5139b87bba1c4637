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
        // The keyboard input's tick: the sneak key held or not.
        field_3913.field_3903 = field_3937.field_1690.field_1832.method_1434();
        method_5660(field_3913.field_3903);
        super.method_6007();
    }
}
