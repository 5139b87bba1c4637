// Stand-in for Minecraft 1.21.1's network.ClientConnection (intermediary class_2535): where a player's packets go;
// the host gives each player a connection that prints them or hands them to its client.
package net.minecraft;

import java.util.function.Consumer;

public class class_2535 {
    private final Consumer<class_2596<?>> receiver;

    public class_2535(Consumer<class_2596<?>> receiver) {
        this.receiver = receiver;
    }

    public void method_10743(class_2596<?> packet) {
        receiver.accept(packet);
    }
}
