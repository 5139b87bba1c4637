// Stand-in for Minecraft 1.21.1's world.dimension.DimensionType (intermediary class_2874). A record in the game; this
// keeps its values in the game's component order, with the accessors by their intermediary component names.
package net.minecraft;

import java.util.OptionalLong;

/**
 * Holds a dimension's values once the height range passes the game's checks; only five components
 * and the two monster-spawn values have getters here.
 */
public final class class_2874 {
    private final OptionalLong fixedTime;
    private final boolean hasSkyLight;
    private final boolean hasCeiling;
    private final boolean ultrawarm;
    private final boolean natural;
    private final double coordinateScale;
    private final boolean bedWorks;
    private final boolean respawnAnchorWorks;
    private final int minY;
    private final int height;
    private final int logicalHeight;
    private final class_6862<class_2248> infiniburn;
    private final class_2960 effects;
    private final float ambientLight;
    private final class_2874.class_7512 monsterSettings;

    public class_2874(OptionalLong fixedTime, boolean hasSkyLight, boolean hasCeiling, boolean ultrawarm,
            boolean natural, double coordinateScale, boolean bedWorks, boolean respawnAnchorWorks, int minY,
            int height, int logicalHeight, class_6862<class_2248> infiniburn, class_2960 effects, float ambientLight,
            class_2874.class_7512 monsterSettings) {
        // The game's checks on the height range.
        if (height < 16) {
            throw new IllegalStateException("height has to be at least 16");
        } else if (minY + height > 2032) {
            throw new IllegalStateException("min_y + height cannot be higher than: 2032");
        } else if (logicalHeight > height) {
            throw new IllegalStateException("logical_height cannot be higher than height");
        } else if (height % 16 != 0) {
            throw new IllegalStateException("height has to be multiple of 16");
        } else if (minY % 16 != 0) {
            throw new IllegalStateException("min_y has to be a multiple of 16");
        }
        this.fixedTime = fixedTime;
        this.hasSkyLight = hasSkyLight;
        this.hasCeiling = hasCeiling;
        this.ultrawarm = ultrawarm;
        this.natural = natural;
        this.coordinateScale = coordinateScale;
        this.bedWorks = bedWorks;
        this.respawnAnchorWorks = respawnAnchorWorks;
        this.minY = minY;
        this.height = height;
        this.logicalHeight = logicalHeight;
        this.infiniburn = infiniburn;
        this.effects = effects;
        this.ambientLight = ambientLight;
        this.monsterSettings = monsterSettings;
    }

    public boolean comp_642() {
        return hasSkyLight;
    }

    public int comp_651() {
        return minY;
    }

    public int comp_652() {
        return height;
    }

    public float comp_656() {
        return ambientLight;
    }

    /**
     * Neither class here defines equals or hashCode, so unlike the game's records two instances
     * with the same values are not equal.
     */
    @Override
    public String toString() {
        return "DimensionType[fixedTime=" + fixedTime + ", hasSkyLight=" + hasSkyLight + ", hasCeiling=" + hasCeiling
                + ", ultrawarm=" + ultrawarm + ", natural=" + natural + ", coordinateScale=" + coordinateScale
                + ", bedWorks=" + bedWorks + ", respawnAnchorWorks=" + respawnAnchorWorks + ", minY=" + minY
                + ", height=" + height + ", logicalHeight=" + logicalHeight + ", infiniburn=" + infiniburn
                + ", effects=" + effects + ", ambientLight=" + ambientLight + ", monsterSettings=" + monsterSettings
                + "]";
    }

    public class_6017 method_44220() {
        return monsterSettings.monsterSpawnLightTest;
    }

    public int method_44221() {
        return monsterSettings.monsterSpawnBlockLightLimit;
    }

    // MonsterSettings, a record in the game too.
    public static final class class_7512 {
        /**
         * These values have no accessors here, where the game's record has one for each component.
         */
        private final boolean piglinSafe;
        private final boolean hasRaids;
        private final class_6017 monsterSpawnLightTest;
        private final int monsterSpawnBlockLightLimit;

        public class_7512(boolean piglinSafe, boolean hasRaids, class_6017 monsterSpawnLightTest,
                int monsterSpawnBlockLightLimit) {
            this.piglinSafe = piglinSafe;
            this.hasRaids = hasRaids;
            this.monsterSpawnLightTest = monsterSpawnLightTest;
            this.monsterSpawnBlockLightLimit = monsterSpawnBlockLightLimit;
        }

        @Override
        public String toString() {
            return "MonsterSettings[piglinSafe=" + piglinSafe + ", hasRaids=" + hasRaids + ", monsterSpawnLightTest="
                    + monsterSpawnLightTest + ", monsterSpawnBlockLightLimit=" + monsterSpawnBlockLightLimit + "]";
        }
    }

    // The effects id (read by the client's class_5294 to pick the dimension's sky and fog).
    public class_2960 comp_655() {
        return effects;
    }
}
