// Stand-in for Minecraft 1.21.1's network.packet.s2c.play.EntityVelocityUpdateS2CPacket (intermediary class_2743):
// an entity's id and its velocity.
package net.minecraft;

public class class_2743 implements class_2596<class_2602> {
    private final int entityId;
    private final class_243 velocity;

    public class_2743(class_1297 entity) {
        this.entityId = entity.method_5628();
        this.velocity = entity.method_18798();
    }

    @Override
    public String toString() {
        return "EntityVelocityUpdate[entity=" + entityId + ", velocity=" + velocity + "]";
    }
}
