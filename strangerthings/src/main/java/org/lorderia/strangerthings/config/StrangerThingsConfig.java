/*
 * Holds the mod's settings in one mutable ConfigData instance and keeps it in step with a
 * pretty-printed JSON file in the Fabric config directory. load reads the file with Gson, clamps
 * every numeric value into range, swaps the result in, pushes selected values into the ability,
 * command and portal-compat singletons, then writes the file back. Static getters and setters read
 * and write the live instance, and several getters turn minutes or seconds into game ticks at 20
 * ticks per second. Setters neither save nor re-apply. A caller that changes values calls save and
 * applyRuntime itself.
 */
package org.lorderia.strangerthings.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.server.MinecraftServer;

import org.lorderia.strangerthings.StrangerThingsMod;
import org.lorderia.strangerthings.ability.TelekinesisManager;
import org.lorderia.strangerthings.ability.WillsPowerManager;
import org.lorderia.strangerthings.command.MonsterNumberCommand;
import org.lorderia.strangerthings.compat.ImmersivePortalsCompat;
import org.lorderia.strangerthings.util.ServerLifecycleTracker;

/**
 * Central, file-backed configuration for Stranger Things.
 *
 * <p>Values are stored in a single JSON file in the config directory.
 * Loaded values are clamped to sane ranges before use.</p>
 *
 * <p>{@link #applyRuntime()} re-pushes the current values into the
 * stateful manager singletons so changes take effect immediately.</p>
 */
public final class StrangerThingsConfig {

    /**
     * Pretty printing writes indented JSON with one field per line. With Gson's default naming,
     * each JSON key is exactly the Java field name in ConfigData.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Resolved once at class initialization. Both load and save use this path, and save creates
     * its parent directory when needed.
     */
    private static final Path CONFIG_PATH = FabricLoader.getInstance()
            .getConfigDir().resolve("strangerthings.json");

    /**
     * Starts as defaults, so getters return usable values even before load runs. load replaces
     * this reference wholesale, while setters mutate it in place.
     */
    private static ConfigData data = new ConfigData();

    private StrangerThingsConfig() {}

    // ---- Lifecycle ----

    public static void load() {
        // A null here means "fall back to defaults". It stays null when there is no file, when
        // reading or parsing fails, or when Gson returns null for empty input.
        ConfigData loaded = null;
        // With no file, the read is skipped, and the save at the end of load creates the file from
        // defaults.
        if (Files.exists(CONFIG_PATH)) {
            try (Reader reader = Files.newBufferedReader(CONFIG_PATH)) {
                // Gson builds ConfigData through its no-argument constructor, so keys missing from
                // the file keep their initializer defaults and unknown keys are ignored.
                loaded = GSON.fromJson(reader, ConfigData.class);
            } catch (IOException | JsonParseException e) {
                // The error is logged, not rethrown. Defaults are used, and the save at the end of
                // load replaces the unreadable file with them.
                StrangerThingsMod.LOGGER.error("Failed to read config at {}", CONFIG_PATH, e);
            }
        }
        if (loaded == null) loaded = new ConfigData();
        // Clamping happens before the object becomes visible through data, so no getter can return
        // an out-of-range value that came from the file.
        loaded.normalize();
        data = loaded;
        // Must follow the assignment, because applyRuntime reads from data and would otherwise
        // push the previous values.
        applyRuntime();
        // Writing back fills in any keys the file lacked and replaces out-of-range values with
        // their clamped ones, so the file matches what is live.
        save();
    }

    /**
     * Serializes data exactly as it stands. Values stored through setters since the last load are
     * written unclamped, and are clamped only when a later load reads them back.
     */
    public static void save() {
        try {
            Files.createDirectories(CONFIG_PATH.getParent());
            // newBufferedWriter truncates an existing file, so the whole file is replaced.
            // Try-with-resources closes the writer before the outer catch runs.
            try (Writer writer = Files.newBufferedWriter(CONFIG_PATH)) {
                GSON.toJson(data, writer);
            }
        } catch (IOException e) {
            // A write failure is only logged. The in-memory values stay as they are, and the file
            // keeps whatever state the failed write left it in.
            StrangerThingsMod.LOGGER.error("Failed to write config at {}", CONFIG_PATH, e);
        }
    }

    /** Push every value into the stateful runtime singletons. */
    public static void applyRuntime() {
        // The four telekinesis values are forwarded as stored. After a load they lie within the
        // ranges normalize sets.
        TelekinesisManager.setNormalMultiplier(data.telekinesisNormalMultiplier);
        TelekinesisManager.setPowerMultiplier(data.telekinesisPowerMultiplier);
        TelekinesisManager.setExhaustionPerTick(data.telekinesisExhaustionPerTick);
        TelekinesisManager.setReleaseExhaustion(data.telekinesisReleaseExhaustion);
        // Passes ticks rather than seconds. With the default of 15 seconds, WillsPowerManager
        // receives 300.
        WillsPowerManager.setPossessionDurationTicks(getPossessionDurationTicks());
        // Sync monster-number toggle.
        MonsterNumberCommand.setEnabledFromConfig(data.monsterNumbersEnabled);
        // Rift render config applied to the Immersive Portals bridge.
        ImmersivePortalsCompat.applyRiftRenderConfig(
                data.riftPortalRenderDepth,
                data.riftMaxRenderedPerFrame);

        // getServer may return null. In that case the managers above are still updated and only
        // the player sync is skipped.
        MinecraftServer server =
                ServerLifecycleTracker.getServer();
        if (server != null) {
            MonsterNumberCommand.syncToAllPlayers(server);
        }
    }

    // ---- Gameplay toggles ----

    public static boolean isUpsideDownWaterEnabled() { return data.upsideDownWaterEnabled; }
    /**
     * Like every setter in this class, this only assigns the in-memory field. It does not clamp,
     * save or call applyRuntime.
     */
    public static void setUpsideDownWaterEnabled(boolean enabled) { data.upsideDownWaterEnabled = enabled; }

    public static boolean isInterferenceFlickerEnabled() { return data.interferenceFlickerEnabled; }
    public static void setInterferenceFlickerEnabled(boolean enabled) { data.interferenceFlickerEnabled = enabled; }

    public static boolean isMonsterNumbersEnabled() { return data.monsterNumbersEnabled; }
    public static void setMonsterNumbersEnabled(boolean enabled) { data.monsterNumbersEnabled = enabled; }

    public static boolean isDemodogVitalityBarEnabled() { return data.demodogVitalityBarEnabled; }
    public static void setDemodogVitalityBarEnabled(boolean enabled) { data.demodogVitalityBarEnabled = enabled; }

    // ---- Telekinesis ----

    public static double getTelekinesisNormalMultiplier() { return data.telekinesisNormalMultiplier; }
    /**
     * TelekinesisManager sees a new value only after applyRuntime runs. Until then it keeps the
     * last value pushed to it.
     */
    public static void setTelekinesisNormalMultiplier(double value) {
        data.telekinesisNormalMultiplier = value;
    }

    public static double getTelekinesisPowerMultiplier() { return data.telekinesisPowerMultiplier; }
    public static void setTelekinesisPowerMultiplier(double value) {
        data.telekinesisPowerMultiplier = value;
    }

    public static double getTelekinesisExhaustionPerTick() { return data.telekinesisExhaustionPerTick; }
    public static void setTelekinesisExhaustionPerTick(double value) {
        data.telekinesisExhaustionPerTick = value;
    }

    public static double getTelekinesisReleaseExhaustion() { return data.telekinesisReleaseExhaustion; }
    public static void setTelekinesisReleaseExhaustion(double value) {
        data.telekinesisReleaseExhaustion = value;
    }

    // ---- Wills Power ----

    public static int getPossessionDurationSeconds() { return data.possessionDurationSeconds; }
    /**
     * Accepts values outside normalize's 1 to 600 range. Only the tick getter below guards the low
     * end.
     */
    public static void setPossessionDurationSeconds(int seconds) {
        data.possessionDurationSeconds = seconds;
    }
    /**
     * Floors seconds at 1, then multiplies by 20. For example, 15 seconds gives 300 ticks, and 0
     * or a negative value gives 20 ticks.
     */
    public static int getPossessionDurationTicks() {
        return Math.max(1, data.possessionDurationSeconds) * 20;
    }

    // ---- Rifts: schedule ----

    public static boolean isRiftRandomEnabled() { return data.riftRandomEnabled; }
    public static void setRiftRandomEnabled(boolean enabled) { data.riftRandomEnabled = enabled; }

    public static double getRiftMinIntervalMinutes() { return data.riftMinIntervalMinutes; }
    /**
     * The setters for min and max do not keep min at or below max. Only normalize enforces that
     * ordering.
     */
    public static void setRiftMinIntervalMinutes(double minutes) {
        data.riftMinIntervalMinutes = minutes;
    }
    public static double getRiftMaxIntervalMinutes() { return data.riftMaxIntervalMinutes; }
    public static void setRiftMaxIntervalMinutes(double minutes) {
        data.riftMaxIntervalMinutes = minutes;
    }
    /**
     * With the default of 10 minutes this returns 10 × 60 × 20 = 12000 ticks.
     */
    public static long getRiftMinIntervalTicks() {
        return minutesToTicks(data.riftMinIntervalMinutes);
    }
    /**
     * With the default of 30 minutes this returns 36000 ticks.
     */
    public static long getRiftMaxIntervalTicks() {
        return minutesToTicks(data.riftMaxIntervalMinutes);
    }

    // ---- Tunnels / Upside Down ----

    public static boolean isTunnelGenerationEnabled() { return data.tunnelGenerationEnabled; }
    public static void setTunnelGenerationEnabled(boolean enabled) {
        data.tunnelGenerationEnabled = enabled;
    }

    /**
     * Stored and returned directly in ticks, with no conversion. normalize keeps it between 1 and
     * 200.
     */
    public static int getTunnelCarveIntervalTicks() { return data.tunnelCarveIntervalTicks; }
    public static void setTunnelCarveIntervalTicks(int ticks) {
        data.tunnelCarveIntervalTicks = ticks;
    }

    public static int getTunnelNodesPerTick() { return data.tunnelNodesPerTick; }
    public static void setTunnelNodesPerTick(int nodesPerTick) {
        data.tunnelNodesPerTick = nodesPerTick;
    }

    // ---- Vecna ----

    public static boolean isVecnaStalkerEnabled() { return data.vecnaStalkerEnabled; }
    public static void setVecnaStalkerEnabled(boolean enabled) { data.vecnaStalkerEnabled = enabled; }

    public static double getVecnaFirstCurseDelayMinutes() { return data.vecnaFirstCurseDelayMinutes; }
    public static void setVecnaFirstCurseDelayMinutes(double minutes) {
        data.vecnaFirstCurseDelayMinutes = minutes;
    }

    public static double getVecnaRepeatCurseCooldownMinutes() {
        return data.vecnaRepeatCurseCooldownMinutes;
    }
    public static void setVecnaRepeatCurseCooldownMinutes(double minutes) {
        data.vecnaRepeatCurseCooldownMinutes = minutes;
    }
    /**
     * The default of 15 minutes gives 18000 ticks. A delay of 0, which normalize allows, still
     * comes out as 1 tick because of the floor in minutesToTicks.
     */
    public static long getVecnaFirstCurseDelayTicks() {
        return minutesToTicks(data.vecnaFirstCurseDelayMinutes);
    }
    /**
     * The default of 120 minutes gives 144000 ticks.
     */
    public static long getVecnaRepeatCurseCooldownTicks() {
        return minutesToTicks(data.vecnaRepeatCurseCooldownMinutes);
    }

    // ---- Tuning & particles ----

    public static double getDemogorgonSpawnChance() { return data.demogorgonSpawnChance; }
    /**
     * The three spawn chances are clamped to 0.0 to 1.0 on load, and their setters accept any
     * value.
     */
    public static void setDemogorgonSpawnChance(double value) { data.demogorgonSpawnChance = value; }
    public static double getDemodogSpawnChance() { return data.demodogSpawnChance; }
    public static void setDemodogSpawnChance(double value) { data.demodogSpawnChance = value; }
    public static double getDemobatSpawnChance() { return data.demobatSpawnChance; }
    public static void setDemobatSpawnChance(double value) { data.demobatSpawnChance = value; }

    /**
     * Clamped to 0.0 to 2.0 on load, so a value of 0.0 can be read back here.
     */
    public static double getParticleMultiplier() { return data.particleMultiplier; }
    public static void setParticleMultiplier(double value) { data.particleMultiplier = value; }

    // ---- Rift render config ----

    public static int getRiftPortalRenderDepth() { return data.riftPortalRenderDepth; }
    /**
     * Render depth and max rendered per frame are the two render values applyRuntime forwards to
     * ImmersivePortalsCompat.
     */
    public static void setRiftPortalRenderDepth(int value) { data.riftPortalRenderDepth = value; }

    public static int getRiftMaxRenderedPerFrame() { return data.riftMaxRenderedPerFrame; }
    public static void setRiftMaxRenderedPerFrame(int value) { data.riftMaxRenderedPerFrame = value; }

    /**
     * applyRuntime does not forward this value. Callers read it through this getter, within 8 to
     * 128 after a load.
     */
    public static int getRiftRenderDistance() { return data.riftRenderDistance; }
    public static void setRiftRenderDistance(int value) { data.riftRenderDistance = value; }

    // ---- Rifts: limits and durations ----

    public static int getMaxSimultaneousRifts() { return data.maxSimultaneousRifts; }
    public static void setMaxSimultaneousRifts(int value) { data.maxSimultaneousRifts = value; }

    public static double getRiftDurationMinutes() { return data.riftDurationMinutes; }
    public static void setRiftDurationMinutes(double minutes) { data.riftDurationMinutes = minutes; }
    /**
     * The default of 3 minutes gives 3600 ticks. normalize keeps the duration between 1 and 30
     * minutes.
     */
    public static long getRiftDurationTicks() {
        return minutesToTicks(data.riftDurationMinutes);
    }

    // ---- Tunnel demodog spawning ----

    public static boolean isTunnelDemodogSpawnEnabled() { return data.tunnelDemodogSpawnEnabled; }
    public static void setTunnelDemodogSpawnEnabled(boolean enabled) {
        data.tunnelDemodogSpawnEnabled = enabled;
    }

    public static int getTunnelMaxDemodogs() { return data.tunnelMaxDemodogs; }
    public static void setTunnelMaxDemodogs(int value) { data.tunnelMaxDemodogs = value; }

    /**
     * Returned in ticks as stored. The default of 6000 ticks equals 5 minutes at 20 ticks per
     * second.
     */
    public static int getTunnelDemodogSpawnIntervalTicks() {
        return data.tunnelDemodogSpawnIntervalTicks;
    }
    public static void setTunnelDemodogSpawnIntervalTicks(int value) {
        data.tunnelDemodogSpawnIntervalTicks = value;
    }

    // ---- Hivemind ----

    public static boolean isHivemindEnabled() { return data.hivemindEnabled; }
    public static void setHivemindEnabled(boolean v) { data.hivemindEnabled = v; }

    public static int getHivemindMaxMobs() { return data.hivemindMaxMobs; }
    public static void setHivemindMaxMobs(int v) { data.hivemindMaxMobs = v; }

    public static int getHivemindMaxWaves() { return data.hivemindMaxWaves; }
    public static void setHivemindMaxWaves(int v) { data.hivemindMaxWaves = v; }

    /**
     * Returned in seconds as stored. No tick conversion is done for hivemind timings in this
     * class.
     */
    public static double getHivemindFirstWaveDelaySec() { return data.hivemindFirstWaveDelaySec; }
    public static void setHivemindFirstWaveDelaySec(double v) { data.hivemindFirstWaveDelaySec = v; }

    public static double getHivemindWaveIntervalSec() { return data.hivemindWaveIntervalSec; }
    public static void setHivemindWaveIntervalSec(double v) { data.hivemindWaveIntervalSec = v; }

    /**
     * Returned in minutes as stored, unlike the rift and Vecna minute values, which also have tick
     * getters.
     */
    public static double getHivemindCooldownMinutes() { return data.hivemindCooldownMinutes; }
    public static void setHivemindCooldownMinutes(double v) { data.hivemindCooldownMinutes = v; }

    public static double getHivemindAlertRadius() { return data.hivemindAlertRadius; }
    public static void setHivemindAlertRadius(double v) { data.hivemindAlertRadius = v; }

    public static boolean isHivemindSharedDamage() { return data.hivemindSharedDamage; }
    public static void setHivemindSharedDamage(boolean v) { data.hivemindSharedDamage = v; }

    public static double getHivemindSharedDamageRatio() { return data.hivemindSharedDamageRatio; }
    public static void setHivemindSharedDamageRatio(double v) { data.hivemindSharedDamageRatio = v; }

    // ---- Snapshot ----

    public static ConfigData snapshot() {
        // Every ConfigData field is a primitive, so the copy is independent. Edits to it change
        // neither the live values nor the file.
        return data.copy();
    }

    // ---- Data ----

    public static final class ConfigData {
        /**
         * Doubles as the JSON shape: each field name is a key in the file. Renaming a field makes
         * an older file's value for it fall back to the default.
         */
        public boolean upsideDownWaterEnabled = false;
        public boolean interferenceFlickerEnabled = true;
        public boolean monsterNumbersEnabled = false;
        public boolean demodogVitalityBarEnabled = false;

        public double telekinesisNormalMultiplier = 5.0;   // 500%
        public double telekinesisPowerMultiplier = 30.0;   // 3000%
        public double telekinesisExhaustionPerTick = 0.4;
        public double telekinesisReleaseExhaustion = 4.0;

        /**
         * Kept in seconds. getPossessionDurationTicks does the conversion to ticks.
         */
        public int possessionDurationSeconds = 15;

        public boolean riftRandomEnabled = true;
        public double riftMinIntervalMinutes = 10.0;
        public double riftMaxIntervalMinutes = 30.0;

        public boolean tunnelGenerationEnabled = true;
        public int tunnelCarveIntervalTicks = 2;
        public int tunnelNodesPerTick = 3;

        public boolean tunnelDemodogSpawnEnabled = true;
        public int tunnelMaxDemodogs = 4;
        /**
         * Stored in ticks, unlike the minute-based rift and Vecna timings.
         */
        public int tunnelDemodogSpawnIntervalTicks = 6000;

        public boolean vecnaStalkerEnabled = true;
        public double vecnaFirstCurseDelayMinutes = 15.0;
        public double vecnaRepeatCurseCooldownMinutes = 120.0;

        public double demogorgonSpawnChance = 0.55;
        public double demodogSpawnChance = 0.70;
        public double demobatSpawnChance = 0.85;

        public double particleMultiplier = 1.0;

        public int riftPortalRenderDepth = 1;
        public int riftMaxRenderedPerFrame = 3;
        public int riftRenderDistance = 48;
        public int maxSimultaneousRifts = 1;
        public double riftDurationMinutes = 3.0;

        // Hivemind
        public boolean hivemindEnabled = true;
        public int hivemindMaxMobs = 4;
        public int hivemindMaxWaves = 2;
        public double hivemindFirstWaveDelaySec = 10.0;
        public double hivemindWaveIntervalSec = 90.0;
        public double hivemindCooldownMinutes = 5.0;
        public double hivemindAlertRadius = 48.0;
        public boolean hivemindSharedDamage = true;
        public double hivemindSharedDamageRatio = 0.30;

        /**
         * Gives each numeric field a range and leaves the booleans untouched. Only load calls
         * this, so values that come only from setters are never clamped in memory.
         */
        private void normalize() {
            telekinesisNormalMultiplier = StrangerThingsConfig.clamp(telekinesisNormalMultiplier, 0.1, 100.0);
            telekinesisPowerMultiplier = StrangerThingsConfig.clamp(telekinesisPowerMultiplier, 0.1, 200.0);
            telekinesisExhaustionPerTick = StrangerThingsConfig.clamp(telekinesisExhaustionPerTick, 0.0, 10.0);
            telekinesisReleaseExhaustion = StrangerThingsConfig.clamp(telekinesisReleaseExhaustion, 0.0, 40.0);
            possessionDurationSeconds = StrangerThingsConfig.clampInt(possessionDurationSeconds, 1, 600);

            // Both interval bounds share the range 0.1 to 720 minutes before their order is fixed
            // below.
            riftMinIntervalMinutes = StrangerThingsConfig.clamp(riftMinIntervalMinutes, 0.1, 720.0);
            riftMaxIntervalMinutes = StrangerThingsConfig.clamp(riftMaxIntervalMinutes, 0.1, 720.0);
            // Raises max to min rather than swapping them. For example, min 40 and max 20 both end
            // at 40, which gives a fixed interval.
            if (riftMaxIntervalMinutes < riftMinIntervalMinutes) {
                riftMaxIntervalMinutes = riftMinIntervalMinutes;
            }

            tunnelCarveIntervalTicks = StrangerThingsConfig.clampInt(tunnelCarveIntervalTicks, 1, 200);
            tunnelNodesPerTick = StrangerThingsConfig.clampInt(tunnelNodesPerTick, 1, 50);
            tunnelMaxDemodogs = StrangerThingsConfig.clampInt(tunnelMaxDemodogs, 0, 20);
            // 200 to 72000 ticks is 10 seconds to one hour at 20 ticks per second.
            tunnelDemodogSpawnIntervalTicks = StrangerThingsConfig.clampInt(tunnelDemodogSpawnIntervalTicks, 200, 72000);

            vecnaFirstCurseDelayMinutes = StrangerThingsConfig.clamp(vecnaFirstCurseDelayMinutes, 0.0, 720.0);
            // The repeat cooldown is at least 1 minute, while the first delay may be 0.
            vecnaRepeatCurseCooldownMinutes = StrangerThingsConfig.clamp(vecnaRepeatCurseCooldownMinutes, 1.0, 720.0);

            demogorgonSpawnChance = StrangerThingsConfig.clamp(demogorgonSpawnChance, 0.0, 1.0);
            demodogSpawnChance = StrangerThingsConfig.clamp(demodogSpawnChance, 0.0, 1.0);
            demobatSpawnChance = StrangerThingsConfig.clamp(demobatSpawnChance, 0.0, 1.0);

            particleMultiplier = StrangerThingsConfig.clamp(particleMultiplier, 0.0, 2.0);
            // A depth of 0 is allowed. The per-frame count on the next line is at least 1.
            riftPortalRenderDepth = StrangerThingsConfig.clampInt(riftPortalRenderDepth, 0, 5);
            riftMaxRenderedPerFrame = StrangerThingsConfig.clampInt(riftMaxRenderedPerFrame, 1, 20);
            riftRenderDistance = StrangerThingsConfig.clampInt(riftRenderDistance, 8, 128);
            maxSimultaneousRifts = StrangerThingsConfig.clampInt(maxSimultaneousRifts, 1, 20);
            riftDurationMinutes = StrangerThingsConfig.clamp(riftDurationMinutes, 1.0, 30.0);

            hivemindMaxMobs = StrangerThingsConfig.clampInt(hivemindMaxMobs, 1, 12);
            // Zero waves is allowed, while each wave cap on mob count is at least 1.
            hivemindMaxWaves = StrangerThingsConfig.clampInt(hivemindMaxWaves, 0, 5);
            hivemindFirstWaveDelaySec = StrangerThingsConfig.clamp(hivemindFirstWaveDelaySec, 1.0, 120.0);
            hivemindWaveIntervalSec = StrangerThingsConfig.clamp(hivemindWaveIntervalSec, 10.0, 300.0);
            hivemindCooldownMinutes = StrangerThingsConfig.clamp(hivemindCooldownMinutes, 0.5, 60.0);
            hivemindAlertRadius = StrangerThingsConfig.clamp(hivemindAlertRadius, 16.0, 128.0);
            hivemindSharedDamageRatio = StrangerThingsConfig.clamp(hivemindSharedDamageRatio, 0.0, 1.0);
        }

        /**
         * Copies field by field. A field added to ConfigData but not listed here would come back
         * in snapshots with its default value.
         */
        private ConfigData copy() {
            ConfigData copy = new ConfigData();
            copy.upsideDownWaterEnabled = upsideDownWaterEnabled;
            copy.interferenceFlickerEnabled = interferenceFlickerEnabled;
            copy.monsterNumbersEnabled = monsterNumbersEnabled;
            copy.demodogVitalityBarEnabled = demodogVitalityBarEnabled;
            copy.telekinesisNormalMultiplier = telekinesisNormalMultiplier;
            copy.telekinesisPowerMultiplier = telekinesisPowerMultiplier;
            copy.telekinesisExhaustionPerTick = telekinesisExhaustionPerTick;
            copy.telekinesisReleaseExhaustion = telekinesisReleaseExhaustion;
            copy.possessionDurationSeconds = possessionDurationSeconds;
            copy.riftRandomEnabled = riftRandomEnabled;
            copy.riftMinIntervalMinutes = riftMinIntervalMinutes;
            copy.riftMaxIntervalMinutes = riftMaxIntervalMinutes;
            copy.tunnelGenerationEnabled = tunnelGenerationEnabled;
            copy.tunnelCarveIntervalTicks = tunnelCarveIntervalTicks;
            copy.tunnelNodesPerTick = tunnelNodesPerTick;
            copy.tunnelDemodogSpawnEnabled = tunnelDemodogSpawnEnabled;
            copy.tunnelMaxDemodogs = tunnelMaxDemodogs;
            copy.tunnelDemodogSpawnIntervalTicks = tunnelDemodogSpawnIntervalTicks;
            copy.vecnaStalkerEnabled = vecnaStalkerEnabled;
            copy.vecnaFirstCurseDelayMinutes = vecnaFirstCurseDelayMinutes;
            copy.vecnaRepeatCurseCooldownMinutes = vecnaRepeatCurseCooldownMinutes;
            copy.demogorgonSpawnChance = demogorgonSpawnChance;
            copy.demodogSpawnChance = demodogSpawnChance;
            copy.demobatSpawnChance = demobatSpawnChance;
            copy.particleMultiplier = particleMultiplier;
            copy.riftPortalRenderDepth = riftPortalRenderDepth;
            copy.riftMaxRenderedPerFrame = riftMaxRenderedPerFrame;
            copy.riftRenderDistance = riftRenderDistance;
            copy.maxSimultaneousRifts = maxSimultaneousRifts;
            copy.riftDurationMinutes = riftDurationMinutes;
            copy.hivemindEnabled = hivemindEnabled;
            copy.hivemindMaxMobs = hivemindMaxMobs;
            copy.hivemindMaxWaves = hivemindMaxWaves;
            copy.hivemindFirstWaveDelaySec = hivemindFirstWaveDelaySec;
            copy.hivemindWaveIntervalSec = hivemindWaveIntervalSec;
            copy.hivemindCooldownMinutes = hivemindCooldownMinutes;
            copy.hivemindAlertRadius = hivemindAlertRadius;
            copy.hivemindSharedDamage = hivemindSharedDamage;
            copy.hivemindSharedDamageRatio = hivemindSharedDamageRatio;
            return copy;
        }
    }

    // ---- Helpers ----

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    private static int clampInt(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Clamps minutes to 0 to 1,000,000, converts at 1200 ticks per minute, rounds, and floors at 1
     * tick. For example, 0.1 minutes gives 120, and 0.0004 minutes rounds to 0, which becomes 1.
     * The maximum, 1.2 billion ticks, fits easily in a long.
     */
    private static long minutesToTicks(double minutes) {
        double clamped = clamp(minutes, 0.0, 1_000_000.0);
        return Math.max(1, Math.round(clamped * 60.0 * 20.0));
    }
}
