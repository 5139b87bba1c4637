// Stand-in for Minecraft 1.21.1's item.ItemPlacementContext (intermediary class_1750): where a block would be placed
// (the clicked block if it can be replaced, else the one beside the clicked face) and the directions to try, nearest
// to where the player looks first.
package net.minecraft;

public class class_1750 extends class_1838 {
    private final class_2338 placementPos;
    protected boolean field_7904 = true;

    public class_1750(class_1657 player, class_1268 hand, class_1799 stack, class_3965 hit) {
        this(player.method_37908(), player, hand, stack, hit);
    }

    public class_1750(class_1838 context) {
        this(context.method_8045(), context.method_8036(), context.method_20287(), context.method_8041(), context.method_30344());
    }

    public class_1750(class_1937 world, class_1657 player, class_1268 hand, class_1799 stack, class_3965 hit) {
        super(world, player, hand, stack, hit);
        this.placementPos = hit.method_17777().method_10093(hit.method_17780());
        this.field_7904 = world.method_8320(hit.method_17777()).method_26166(this);
    }

    @Override
    public class_2338 method_8037() {
        return field_7904 ? super.method_8037() : placementPos;
    }

    public boolean method_7716() {
        return field_7904 || method_8045().method_8320(method_8037()).method_26166(this);
    }

    public boolean method_7717() {
        return field_7904;
    }

    public class_2350[] method_7718() {
        class_2350[] directions = facingOrder();
        if (field_7904) {
            return directions;
        }
        class_2350 toward = method_8038().method_10153();
        int index = 0;
        while (index < directions.length && directions[index] != toward) {
            index++;
        }
        if (index > 0 && index < directions.length) {
            System.arraycopy(directions, 0, directions, 1, index);
            directions[0] = toward;
        }
        return directions;
    }

    // The six directions ordered by how close they are to where the player looks (Direction.getEntityFacingOrder).
    private class_2350[] facingOrder() {
        class_1657 player = method_8036();
        // A null player counts as pitch and yaw 0 in this stub, which gives south, down, west,
        // east, up, north; the game's facing order reads the player's angles and throws on null.
        float pitch = player != null ? player.method_36455() * ((float) Math.PI / 180.0F) : 0.0F;
        float yaw = player != null ? -player.method_36454() * ((float) Math.PI / 180.0F) : 0.0F;
        // Uses Math.sin and Math.cos where the game uses its sine lookup table, so looks close to
        // a boundary between two orders may come out differently.
        float sinPitch = (float) Math.sin(pitch);
        float cosPitch = (float) Math.cos(pitch);
        float sinYaw = (float) Math.sin(yaw);
        float cosYaw = (float) Math.cos(yaw);
        boolean east = sinYaw > 0.0F;
        boolean up = sinPitch < 0.0F;
        boolean south = cosYaw > 0.0F;
        float x = east ? sinYaw : -sinYaw;
        float y = up ? -sinPitch : sinPitch;
        float z = south ? cosYaw : -cosYaw;
        float xh = x * cosPitch;
        float zh = z * cosPitch;
        class_2350 dx = east ? class_2350.field_11034 : class_2350.field_11039;
        class_2350 dy = up ? class_2350.field_11036 : class_2350.field_11033;
        class_2350 dz = south ? class_2350.field_11035 : class_2350.field_11043;
        if (x > z) {
            if (y > xh) {
                return closest(dy, dx, dz);
            }
            return zh > y ? closest(dx, dz, dy) : closest(dx, dy, dz);
        }
        if (y > zh) {
            return closest(dy, dz, dx);
        }
        return xh > y ? closest(dz, dx, dy) : closest(dz, dy, dx);
    }

    private static class_2350[] closest(class_2350 first, class_2350 second, class_2350 third) {
        return new class_2350[]{first, second, third, third.method_10153(), second.method_10153(), first.method_10153()};
    }
}
