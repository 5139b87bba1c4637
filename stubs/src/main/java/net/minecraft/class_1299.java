// Stand-in for Minecraft 1.21.1's entity.EntityType (intermediary class_1299): makes its entities, with their spawn
// group and size; the vanilla types the mod names are registered under their vanilla ids.
package net.minecraft;

public class class_1299<T extends class_1297> implements class_5575<class_1297, T> {
    public static final class_1299<class_1303> field_6044 = vanilla("experience_orb", class_1300.<class_1303>method_5903(class_1303::new, class_1311.field_17715).method_17687(0.5F, 0.5F));
    public static final class_1299<class_1542> field_6052 = vanilla("item", class_1300.<class_1542>method_5903(class_1542::new, class_1311.field_17715).method_17687(0.25F, 0.25F));
    public static final class_1299<class_1540> field_6089 = vanilla("falling_block", class_1300.<class_1540>method_5903(class_1540::new, class_1311.field_17715).method_17687(0.98F, 0.98F));
    public static final class_1299<class_1541> field_6063 = vanilla("tnt", class_1300.<class_1541>method_5903(class_1541::new, class_1311.field_17715).method_17687(0.98F, 0.98F));
    public static final class_1299<class_1538> field_6112 = vanilla("lightning_bolt", class_1300.<class_1538>method_5903(class_1538::new, class_1311.field_17715).method_5901().method_5904().method_17687(0.0F, 0.0F));
    public static final class_1299<class_8113.class_8115> field_42460 = vanilla("block_display", class_1300.<class_8113.class_8115>method_5903(class_8113.class_8115::new, class_1311.field_17715).method_17687(0.0F, 0.0F));
    public static final class_1299<class_1646> field_6077 = vanilla("villager", class_1300.<class_1646>method_5903(class_1646::new, class_1311.field_17715).method_17687(0.6F, 1.95F));
    public static final class_1299<class_3222> field_6097 = vanilla("player", class_1300.<class_3222>method_5903(null, class_1311.field_17715).method_5901().method_5904().method_17687(0.6F, 1.8F));
    /**
     * Unlike the game, where each of these six is its own class with its own behaviour (zombies
     * burn in daylight, spiders climb walls, endermen teleport), all six here make the one plain
     * VanillaMob, and they differ only in size.
     */
    public static final class_1299<VanillaMob> field_6051 = vanilla("zombie", mob(0.6F, 1.95F));
    public static final class_1299<VanillaMob> field_6071 = vanilla("husk", mob(0.6F, 1.95F));
    public static final class_1299<VanillaMob> field_6076 = vanilla("wither_skeleton", mob(0.7F, 2.4F));
    public static final class_1299<VanillaMob> field_6079 = vanilla("spider", mob(1.4F, 0.9F));
    public static final class_1299<VanillaMob> field_6084 = vanilla("cave_spider", mob(0.7F, 0.5F));
    public static final class_1299<VanillaMob> field_6091 = vanilla("enderman", mob(0.6F, 2.9F));

    private final class_1299.class_4049<T> factory;
    private final class_1311 spawnGroup;
    private final boolean summonable;
    private final boolean saveable;
    private final float width;
    private final float height;

    private class_1299(class_1299.class_4049<T> factory, class_1311 spawnGroup, boolean summonable, boolean saveable, float width, float height) {
        this.factory = factory;
        this.spawnGroup = spawnGroup;
        this.summonable = summonable;
        this.saveable = saveable;
        this.width = width;
        this.height = height;
    }

    private static <T extends class_1297> class_1299<T> vanilla(String id, class_1300<T> builder) {
        return class_2378.method_10230(class_7923.field_41177, class_2960.method_60656(id), builder.method_5905(id));
    }

    private static class_1300<VanillaMob> mob(float width, float height) {
        return class_1300.<VanillaMob>method_5903(VanillaMob::new, class_1311.field_6302).method_17687(width, height);
    }

    public static class_2960 method_5890(class_1299<?> type) {
        return class_7923.field_41177.method_10221(type);
    }

    /**
     * Unlike the game, which gives null when the type's feature flags are not enabled in the
     * world, this gives null only for a type built without a factory, as the player is here.
     */
    public T method_5883(class_1937 world) {
        return factory == null ? null : factory.method_5888(this, world);
    }

    public boolean method_5893() {
        return saveable;
    }

    /** The saved entity made again, if its type is registered (a type of a mod not installed is not). */
    public static java.util.Optional<class_1297> method_5892(class_2487 nbt, class_1937 world) {
        // The game logs a warning when it skips an id it cannot parse or a type that is not
        // registered; here such an entry becomes an empty result with no log.
        return class_7923.field_41177.method_17966(class_2960.method_12829(nbt.method_10558("id")))
            .map(type -> (class_1297) type.method_5883(world))
            .map(entity -> {
                entity.method_5651(nbt);
                return entity;
            });
    }

    @Override
    @SuppressWarnings("unchecked")
    public T method_31796(class_1297 entity) {
        return entity.method_5864() == this ? (T) entity : null;
    }

    public class_1311 method_5891() {
        return spawnGroup;
    }

    public float method_17685() {
        return width;
    }

    public float method_18388() {
        return height;
    }

    public boolean method_5896() {
        return summonable;
    }

    public String method_5882() {
        class_2960 id = method_5890(this);
        return "entity." + id.method_12836() + "." + id.method_12832().replace('/', '.');
    }

    @Override
    public String toString() {
        return method_5882();
    }

    public static class class_1300<T extends class_1297> implements net.fabricmc.fabric.api.object.builder.v1.entity.FabricEntityType.Builder<T> {
        private final class_1299.class_4049<T> factory;
        private final class_1311 spawnGroup;
        private boolean summonable = true;
        private boolean saveable = true;
        private float width = 0.6F;
        private float height = 1.8F;

        private class_1300(class_1299.class_4049<T> factory, class_1311 spawnGroup) {
            this.factory = factory;
            this.spawnGroup = spawnGroup;
        }

        public static <T extends class_1297> class_1299.class_1300<T> method_5903(class_1299.class_4049<T> factory, class_1311 spawnGroup) {
            return new class_1300<>(factory, spawnGroup);
        }

        public class_1299.class_1300<T> method_17687(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public class_1299.class_1300<T> method_5901() {
            this.summonable = false;
            return this;
        }

        public class_1299.class_1300<T> method_5904() {
            this.saveable = false;
            return this;
        }

        public class_1299<T> method_5905(String id) {
            return new class_1299<>(factory, spawnGroup, summonable, saveable, width, height);
        }
    }

    @FunctionalInterface
    public interface class_4049<T extends class_1297> {
        T method_5888(class_1299<T> type, class_1937 world);
    }

    /**
     * The vanilla monsters the mod summons (as hallucinations and spider swarms) are plain hostile mobs here, with the
     * game's basic hostile goals: attack their target in melee, wander, look at players, target the nearest player.
     */
    public static class VanillaMob extends class_1588 {
        public VanillaMob(class_1299<? extends VanillaMob> type, class_1937 world) {
            super(type, world);
        }

        @Override
        protected void method_5959() {
            field_6201.method_6277(2, new class_1366(this, 1.0, false));
            field_6201.method_6277(7, new class_1394(this, 1.0));
            field_6201.method_6277(8, new class_1361(this, class_1657.class, 8.0F));
            field_6185.method_6277(2, new class_1400<>(this, class_1657.class, true));
        }
    }
}
