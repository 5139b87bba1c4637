// Stand-in for Minecraft 1.21.1's server.network.ServerPlayerEntity (intermediary class_3222): a connected player:
// its connection, game mode, messages, teleports between worlds, the input it rides with, and death.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

import java.util.UUID;

public class class_3222 extends class_1657 implements class_2165 {
    private final MinecraftServer server;
    public class_3244 field_13987;
    public final class_3225 field_13974 = new class_3225(this);

    public class_3222(MinecraftServer server, class_3218 world, UUID uuid, String name) {
        super(world, uuid, name);
        this.server = server;
    }

    @Override
    public MinecraftServer method_5682() {
        return server;
    }

    public class_3218 method_51469() {
        return (class_3218) method_37908();
    }

    public boolean method_7336(class_1934 gameMode) {
        if (!field_13974.method_30118(gameMode)) {
            return false;
        }
        method_31549().field_7477 = gameMode.method_8386();
        method_31549().field_7480 = gameMode.method_8386();
        method_31549().field_7478 = gameMode.method_8386() || gameMode == class_1934.field_9219;
        return true;
    }

    /**
     * Does nothing, unlike Minecraft, which sends the player a close-screen packet and resets its
     * open screen handler.
     */
    @Override
    public void method_7346() {
    }

    @Override
    public boolean method_7337() {
        return field_13974.method_14257() == class_1934.field_9220;
    }

    @Override
    public boolean method_7325() {
        return field_13974.method_14257() == class_1934.field_9219;
    }

    /** The input its client sends while it rides (the game's player input packet). */
    public void method_14218(float sidewaysSpeed, float forwardSpeed, boolean jumping, boolean sneaking) {
        if (method_5765()) {
            field_6212 = sidewaysSpeed;
            field_6250 = forwardSpeed;
            field_6282 = jumping;
            method_5660(sneaking);
        }
    }

    public void method_14251(class_3218 world, double x, double y, double z, float yaw, float pitch) {
        method_48105(world, x, y, z, java.util.Set.of(), yaw, pitch);
    }

    @Override
    public void method_43496(class_2561 message) {
        method_7353(message, false);
    }

    @Override
    public void method_7353(class_2561 message, boolean overlay) {
        if (field_13987 != null) {
            field_13987.method_14364(new class_7439(message, overlay));
        }
    }

    @Override
    public boolean method_5643(class_1282 source, float amount) {
        if (method_7337() && !source.method_5525().equals("generic_kill") && !source.method_5525().equals("out_of_world")) {
            return false;
        }
        return super.method_5643(source, amount);
    }

    /** A player's death is told to the server; the body stays until the player respawns. */
    @Override
    public void method_6078(class_1282 damageSource) {
        super.method_6078(damageSource);
        // Broadcasts only the name and "died", unlike Minecraft, which sends the damage tracker's
        // death message when the showDeathMessages game rule allows.
        server.method_3760().method_43514(class_2561.method_43470(method_5477().getString() + " died"), false);
    }

    @Override
    protected void method_6108() {
    }

    public class_2168 method_5671() {
        return new class_2168(this, method_19538(), method_51469(), server.method_3760().opLevel(this), method_5477().getString(), method_5477(), server, this);
    }
}
