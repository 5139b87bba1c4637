// Stand-in for Minecraft 1.21.1's server.network.ServerPlayNetworkHandler (intermediary class_3244): a player's
// connection on the server side.
package net.minecraft;

public class class_3244 implements class_5629 {
    private final class_2535 connection;
    public class_3222 field_14140;

    public class_3244(class_2535 connection, class_3222 player) {
        this.connection = connection;
        this.field_14140 = player;
        player.field_13987 = this;
    }

    @Override
    public void method_14364(class_2596<?> packet) {
        connection.method_10743(packet);
    }

    @Override
    public class_3222 method_32311() {
        return field_14140;
    }
}
