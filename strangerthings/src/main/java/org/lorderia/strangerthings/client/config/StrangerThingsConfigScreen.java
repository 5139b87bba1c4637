/*
 * Builds the client-side settings screen for the mod's options with the Cloth Config library.
 * create reads one snapshot of StrangerThingsConfig and uses it to seed every entry across seven
 * categories: world, vecna, mobs, abilities, hivemind, performance and debug. Each entry carries a
 * reset default, a tooltip key and, for number fields, a fixed min and max, and it writes back
 * through a StrangerThingsConfig setter passed as a method reference. When the user saves, Cloth
 * first feeds each edited value to its setter, then runs the saving runnable, which calls
 * applyRuntime and then save; closing without saving calls none of these.
 */
package org.lorderia.strangerthings.client.config;

import me.shedaniel.clothconfig2.api.ConfigBuilder;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import me.shedaniel.clothconfig2.api.ConfigEntryBuilder;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_437;

import org.lorderia.strangerthings.config.StrangerThingsConfig;

/**
 * Marks the class as client-only for Fabric, so only client-side code may reach it; it builds
 * screens and uses Cloth Config screen types.
 */
@Environment(EnvType.CLIENT)
public final class StrangerThingsConfigScreen {
    /**
     * Never instantiated: the class only holds the static create factory.
     */
    private StrangerThingsConfigScreen() {}

    /**
     * Every call builds a new screen from a new snapshot, so values changed since the last opening
     * show up on the next one; parent is the screen Cloth returns to when this one is closed or
     * saved, and the returned screen is typed class_437.
     */
    public static class_437 create(class_437 parent) {
        // Read once, before any entry is built, so every field starts from the config as it stood
        // when the screen opened; the setters write to StrangerThingsConfig, not to this snapshot,
        // so it stays fixed while the screen is open.
        StrangerThingsConfig.ConfigData snapshot = StrangerThingsConfig.snapshot();

        // The title and every label and tooltip below are passed as key strings to
        // class_2561.method_43471, so the shown text comes from outside this file.
        ConfigBuilder builder = ConfigBuilder.create()
                .setParentScreen(parent)
                .setTitle(class_2561.method_43471("text.config.strangerthings.title"));

        // A single entry builder from this ConfigBuilder makes every entry added below.
        ConfigEntryBuilder entryBuilder = builder.entryBuilder();

        // getOrCreateCategory is keyed by the label it is given, so each category here is created
        // once; categories appear in the order they are created and entries in the order they are
        // added.
        ConfigCategory worldCategory = builder.getOrCreateCategory(class_2561.method_43471("text.config.strangerthings.category.world"));
        // Shows the pattern every entry follows: the second argument is the starting value from
        // the snapshot, setDefaultValue is only what the entry's reset control restores, the
        // method reference receives the field's value on save, and build finishes the entry before
        // addEntry appends it.
        worldCategory.addEntry(entryBuilder.startBooleanToggle(class_2561.method_43471("text.config.strangerthings.upside_down_water"),
                        snapshot.upsideDownWaterEnabled)
                .setDefaultValue(false)
                .setSaveConsumer(StrangerThingsConfig::setUpsideDownWaterEnabled)
                .setTooltip(class_2561.method_43471("text.config.strangerthings.upside_down_water.tooltip"))
                .build());
        // The reset default here is true, unlike the false of the toggle above; each default is
        // written inline on its entry and not read from StrangerThingsConfig.
        worldCategory.addEntry(entryBuilder.startBooleanToggle(class_2561.method_43471("text.config.strangerthings.interference_flicker"),
                        snapshot.interferenceFlickerEnabled)
                .setDefaultValue(true)
                .setSaveConsumer(StrangerThingsConfig::setInterferenceFlickerEnabled)
                .setTooltip(class_2561.method_43471("text.config.strangerthings.interference_flicker.tooltip"))
                .build());
        // Boolean toggle for riftRandomEnabled, seeded from the snapshot, with a reset default of
        // true.
        worldCategory.addEntry(entryBuilder.startBooleanToggle(class_2561.method_43471("text.config.strangerthings.rift_random_enabled"),
                        snapshot.riftRandomEnabled)
                .setDefaultValue(true)
                .setSaveConsumer(StrangerThingsConfig::setRiftRandomEnabled)
                .setTooltip(class_2561.method_43471("text.config.strangerthings.rift_random_enabled.tooltip"))
                .build());
        // Number fields add setMin and setMax, which constrain what the field accepts before its
        // setter runs; here any value from 0.1 to 720.0 passes, so 0.0 or 1000.0 is out of range,
        // while the default of 10.0 lies inside it.
        worldCategory.addEntry(entryBuilder.startDoubleField(class_2561.method_43471("text.config.strangerthings.rift_min_interval"),
                        snapshot.riftMinIntervalMinutes)
                .setDefaultValue(10.0D)
                .setMin(0.1D)
                .setMax(720.0D)
                .setSaveConsumer(StrangerThingsConfig::setRiftMinIntervalMinutes)
                .setTooltip(class_2561.method_43471("text.config.strangerthings.rift_min_interval.tooltip"))
                .build());
        // Uses the same fixed 0.1 to 720.0 bounds as the field above, with a default of 30.0; each
        // field's bounds are literal numbers, and neither interval field reads the other's value.
        worldCategory.addEntry(entryBuilder.startDoubleField(class_2561.method_43471("text.config.strangerthings.rift_max_interval"),
                        snapshot.riftMaxIntervalMinutes)
                .setDefaultValue(30.0D)
                .setMin(0.1D)
                .setMax(720.0D)
                .setSaveConsumer(StrangerThingsConfig::setRiftMaxIntervalMinutes)
                .setTooltip(class_2561.method_43471("text.config.strangerthings.rift_max_interval.tooltip"))
                .build());
        // An int field, so only whole numbers are taken; the minimum of 1 means zero cannot be
        // entered, and the range is 1 to 20 with a default of 1.
        worldCategory.addEntry(entryBuilder.startIntField(class_2561.method_43471("text.config.strangerthings.max_simultaneous_rifts"),
                        snapshot.maxSimultaneousRifts)
                .setDefaultValue(1)
                .setMin(1)
                .setMax(20)
                .setSaveConsumer(StrangerThingsConfig::setMaxSimultaneousRifts)
                .setTooltip(class_2561.method_43471("text.config.strangerthings.max_simultaneous_rifts.tooltip"))
                .build());
        // Range 1.0 to 30.0 with a default of 3.0, so a value such as 0.5 is below the bound.
        worldCategory.addEntry(entryBuilder.startDoubleField(class_2561.method_43471("text.config.strangerthings.rift_duration"),
                        snapshot.riftDurationMinutes)
                .setDefaultValue(3.0D)
                .setMin(1.0D)
                .setMax(30.0D)
                .setSaveConsumer(StrangerThingsConfig::setRiftDurationMinutes)
                .setTooltip(class_2561.method_43471("text.config.strangerthings.rift_duration.tooltip"))
                .build());
        // Boolean toggle for tunnelGenerationEnabled, reset default true; the two tunnel int
        // fields below are bounded on their own and are not tied to this toggle.
        worldCategory.addEntry(entryBuilder.startBooleanToggle(class_2561.method_43471("text.config.strangerthings.tunnel_generation_enabled"),
                        snapshot.tunnelGenerationEnabled)
                .setDefaultValue(true)
                .setSaveConsumer(StrangerThingsConfig::setTunnelGenerationEnabled)
                .setTooltip(class_2561.method_43471("text.config.strangerthings.tunnel_generation_enabled.tooltip"))
                .build());
        // Int field bounded 1 to 200, default 2; the minimum of 1 keeps zero out of the value
        // handed to setTunnelCarveIntervalTicks.
        worldCategory.addEntry(entryBuilder.startIntField(class_2561.method_43471("text.config.strangerthings.tunnel_carve_interval"),
                        snapshot.tunnelCarveIntervalTicks)
                .setDefaultValue(2)
                .setMin(1)
                .setMax(200)
                .setSaveConsumer(StrangerThingsConfig::setTunnelCarveIntervalTicks)
                .setTooltip(class_2561.method_43471("text.config.strangerthings.tunnel_carve_interval.tooltip"))
                .build());
        // Int field bounded 1 to 50 with default 3, so setTunnelNodesPerTick always receives at
        // least 1 from this screen.
        worldCategory.addEntry(entryBuilder.startIntField(class_2561.method_43471("text.config.strangerthings.tunnel_nodes_per_tick"),
                        snapshot.tunnelNodesPerTick)
                .setDefaultValue(3)
                .setMin(1)
                .setMax(50)
                .setSaveConsumer(StrangerThingsConfig::setTunnelNodesPerTick)
                .setTooltip(class_2561.method_43471("text.config.strangerthings.tunnel_nodes_per_tick.tooltip"))
                .build());

        // Second category; its three entries all read fields whose names start with vecna from the
        // snapshot.
        ConfigCategory vecnaCategory = builder.getOrCreateCategory(class_2561.method_43471("text.config.strangerthings.category.vecna"));
        vecnaCategory.addEntry(entryBuilder.startBooleanToggle(class_2561.method_43471("text.config.strangerthings.vecna_stalker_enabled"),
                        snapshot.vecnaStalkerEnabled)
                .setDefaultValue(true)
                .setSaveConsumer(StrangerThingsConfig::setVecnaStalkerEnabled)
                .setTooltip(class_2561.method_43471("text.config.strangerthings.vecna_stalker_enabled.tooltip"))
                .build());
        // The lower bound here is 0.0, so zero is accepted, unlike the repeat cooldown below,
        // whose minimum is 1.0; range 0.0 to 720.0, default 15.0.
        vecnaCategory.addEntry(entryBuilder.startDoubleField(class_2561.method_43471("text.config.strangerthings.vecna_first_curse_delay"),
                        snapshot.vecnaFirstCurseDelayMinutes)
                .setDefaultValue(15.0D)
                .setMin(0.0D)
                .setMax(720.0D)
                .setSaveConsumer(StrangerThingsConfig::setVecnaFirstCurseDelayMinutes)
                .setTooltip(class_2561.method_43471("text.config.strangerthings.vecna_first_curse_delay.tooltip"))
                .build());
        // Range 1.0 to 720.0 with a default of 120.0; a value of 0.0 is below the bound, though
        // the first-delay field above accepts it.
        vecnaCategory.addEntry(entryBuilder.startDoubleField(class_2561.method_43471("text.config.strangerthings.vecna_repeat_cooldown"),
                        snapshot.vecnaRepeatCurseCooldownMinutes)
                .setDefaultValue(120.0D)
                .setMin(1.0D)
                .setMax(720.0D)
                .setSaveConsumer(StrangerThingsConfig::setVecnaRepeatCurseCooldownMinutes)
                .setTooltip(class_2561.method_43471("text.config.strangerthings.vecna_repeat_cooldown.tooltip"))
                .build());

        // Holds three chance fields, all bounded 0.0 to 1.0, each edited and saved on its own with
        // no sum rule among them.
        ConfigCategory mobCategory = builder.getOrCreateCategory(class_2561.method_43471("text.config.strangerthings.category.mobs"));
        // Default 0.22 within 0.0 to 1.0; a value such as 1.5 is above the bound and 0.0 is
        // allowed.
        mobCategory.addEntry(entryBuilder.startDoubleField(class_2561.method_43471("text.config.strangerthings.demogorgon_spawn_chance"),
                        snapshot.demogorgonSpawnChance)
                .setDefaultValue(0.22D)
                .setMin(0.0D)
                .setMax(1.0D)
                .setSaveConsumer(StrangerThingsConfig::setDemogorgonSpawnChance)
                .setTooltip(class_2561.method_43471("text.config.strangerthings.demogorgon_spawn_chance.tooltip"))
                .build());
        // Same 0.0 to 1.0 bounds as the field above, default 0.28.
        mobCategory.addEntry(entryBuilder.startDoubleField(class_2561.method_43471("text.config.strangerthings.demodog_spawn_chance"),
                        snapshot.demodogSpawnChance)
                .setDefaultValue(0.28D)
                .setMin(0.0D)
                .setMax(1.0D)
                .setSaveConsumer(StrangerThingsConfig::setDemodogSpawnChance)
                .setTooltip(class_2561.method_43471("text.config.strangerthings.demodog_spawn_chance.tooltip"))
                .build());
        // Same 0.0 to 1.0 bounds, default 0.32; the three defaults 0.22, 0.28 and 0.32 are set
        // independently.
        mobCategory.addEntry(entryBuilder.startDoubleField(class_2561.method_43471("text.config.strangerthings.demobat_spawn_chance"),
                        snapshot.demobatSpawnChance)
                .setDefaultValue(0.32D)
                .setMin(0.0D)
                .setMax(1.0D)
                .setSaveConsumer(StrangerThingsConfig::setDemobatSpawnChance)
                .setTooltip(class_2561.method_43471("text.config.strangerthings.demobat_spawn_chance.tooltip"))
                .build());

        // Fourth category; its entries mix double fields for multipliers and exhaustion with one
        // int field for possession duration.
        ConfigCategory abilityCategory = builder.getOrCreateCategory(class_2561.method_43471("text.config.strangerthings.category.abilities"));
        // Range 0.1 to 100.0, default 5.0; the power multiplier below allows up to 200.0, and
        // nothing links the two values.
        abilityCategory.addEntry(entryBuilder.startDoubleField(class_2561.method_43471("text.config.strangerthings.telekinesis_normal"),
                        snapshot.telekinesisNormalMultiplier)
                .setDefaultValue(5.0D)
                .setMin(0.1D)
                .setMax(100.0D)
                .setSaveConsumer(StrangerThingsConfig::setTelekinesisNormalMultiplier)
                .setTooltip(class_2561.method_43471("text.config.strangerthings.telekinesis_normal.tooltip"))
                .build());
        // Range 0.1 to 200.0 with a default of 30.0, so a value between 100.0 and 200.0 is valid
        // here but not in the field above.
        abilityCategory.addEntry(entryBuilder.startDoubleField(class_2561.method_43471("text.config.strangerthings.telekinesis_power"),
                        snapshot.telekinesisPowerMultiplier)
                .setDefaultValue(30.0D)
                .setMin(0.1D)
                .setMax(200.0D)
                .setSaveConsumer(StrangerThingsConfig::setTelekinesisPowerMultiplier)
                .setTooltip(class_2561.method_43471("text.config.strangerthings.telekinesis_power.tooltip"))
                .build());
        // Minimum 0.0, so zero is a valid entry; range up to 10.0, default 0.4.
        abilityCategory.addEntry(entryBuilder.startDoubleField(class_2561.method_43471("text.config.strangerthings.telekinesis_exhaustion"),
                        snapshot.telekinesisExhaustionPerTick)
                .setDefaultValue(0.4D)
                .setMin(0.0D)
                .setMax(10.0D)
                .setSaveConsumer(StrangerThingsConfig::setTelekinesisExhaustionPerTick)
                .setTooltip(class_2561.method_43471("text.config.strangerthings.telekinesis_exhaustion.tooltip"))
                .build());
        // Range 0.0 to 40.0 with a default of 4.0; zero is allowed, as in the field above.
        abilityCategory.addEntry(entryBuilder.startDoubleField(class_2561.method_43471("text.config.strangerthings.telekinesis_release_exhaustion"),
                        snapshot.telekinesisReleaseExhaustion)
                .setDefaultValue(4.0D)
                .setMin(0.0D)
                .setMax(40.0D)
                .setSaveConsumer(StrangerThingsConfig::setTelekinesisReleaseExhaustion)
                .setTooltip(class_2561.method_43471("text.config.strangerthings.telekinesis_release_exhaustion.tooltip"))
                .build());
        // Int field bounded 1 to 600 with a default of 15, so whole numbers only and never zero.
        abilityCategory.addEntry(entryBuilder.startIntField(class_2561.method_43471("text.config.strangerthings.possession_duration"),
                        snapshot.possessionDurationSeconds)
                .setDefaultValue(15)
                .setMin(1)
                .setMax(600)
                .setSaveConsumer(StrangerThingsConfig::setPossessionDurationSeconds)
                .setTooltip(class_2561.method_43471("text.config.strangerthings.possession_duration.tooltip"))
                .build());

        // Fifth category, mixing two toggles, two int fields and five double fields, all seeded
        // from hivemind snapshot fields.
        ConfigCategory hivemindCategory = builder.getOrCreateCategory(class_2561.method_43471("text.config.strangerthings.category.hivemind"));
        // Toggle for hivemindEnabled, reset default true; the hivemind fields below are editable
        // and saved whatever this toggle shows, since none of them reads it.
        hivemindCategory.addEntry(entryBuilder.startBooleanToggle(
                        class_2561.method_43471("text.config.strangerthings.hivemind_enabled"),
                        snapshot.hivemindEnabled)
                .setDefaultValue(true)
                .setSaveConsumer(StrangerThingsConfig::setHivemindEnabled)
                .setTooltip(class_2561.method_43471("text.config.strangerthings.hivemind_enabled.tooltip"))
                .build());
        // Int field bounded 1 to 12, default 4; zero is below the minimum.
        hivemindCategory.addEntry(entryBuilder.startIntField(
                        class_2561.method_43471("text.config.strangerthings.hivemind_max_mobs"),
                        snapshot.hivemindMaxMobs)
                .setDefaultValue(4)
                .setMin(1)
                .setMax(12)
                .setSaveConsumer(StrangerThingsConfig::setHivemindMaxMobs)
                .setTooltip(class_2561.method_43471("text.config.strangerthings.hivemind_max_mobs.tooltip"))
                .build());
        // The minimum is 0 here, unlike the field above, so zero is a value the setter can
        // receive; range 0 to 5, default 2.
        hivemindCategory.addEntry(entryBuilder.startIntField(
                        class_2561.method_43471("text.config.strangerthings.hivemind_max_waves"),
                        snapshot.hivemindMaxWaves)
                .setDefaultValue(2)
                .setMin(0)
                .setMax(5)
                .setSaveConsumer(StrangerThingsConfig::setHivemindMaxWaves)
                .setTooltip(class_2561.method_43471("text.config.strangerthings.hivemind_max_waves.tooltip"))
                .build());
        // Range 1.0 to 120.0 with a default of 10.0, so 0.5 falls below the bound.
        hivemindCategory.addEntry(entryBuilder.startDoubleField(
                        class_2561.method_43471("text.config.strangerthings.hivemind_first_wave_delay"),
                        snapshot.hivemindFirstWaveDelaySec)
                .setDefaultValue(10.0D)
                .setMin(1.0D)
                .setMax(120.0D)
                .setSaveConsumer(StrangerThingsConfig::setHivemindFirstWaveDelaySec)
                .setTooltip(class_2561.method_43471("text.config.strangerthings.hivemind_first_wave_delay.tooltip"))
                .build());
        // Range 10.0 to 300.0, default 90.0; a value such as 5.0 is below the minimum.
        hivemindCategory.addEntry(entryBuilder.startDoubleField(
                        class_2561.method_43471("text.config.strangerthings.hivemind_wave_interval"),
                        snapshot.hivemindWaveIntervalSec)
                .setDefaultValue(90.0D)
                .setMin(10.0D)
                .setMax(300.0D)
                .setSaveConsumer(StrangerThingsConfig::setHivemindWaveIntervalSec)
                .setTooltip(class_2561.method_43471("text.config.strangerthings.hivemind_wave_interval.tooltip"))
                .build());
        // Range 0.5 to 60.0 with a default of 5.0, so 0.25 is below the bound.
        hivemindCategory.addEntry(entryBuilder.startDoubleField(
                        class_2561.method_43471("text.config.strangerthings.hivemind_cooldown"),
                        snapshot.hivemindCooldownMinutes)
                .setDefaultValue(5.0D)
                .setMin(0.5D)
                .setMax(60.0D)
                .setSaveConsumer(StrangerThingsConfig::setHivemindCooldownMinutes)
                .setTooltip(class_2561.method_43471("text.config.strangerthings.hivemind_cooldown.tooltip"))
                .build());
        // Range 16.0 to 128.0 with default 48.0, so 8.0 is below the minimum and 200.0 above the
        // maximum.
        hivemindCategory.addEntry(entryBuilder.startDoubleField(
                        class_2561.method_43471("text.config.strangerthings.hivemind_alert_radius"),
                        snapshot.hivemindAlertRadius)
                .setDefaultValue(48.0D)
                .setMin(16.0D)
                .setMax(128.0D)
                .setSaveConsumer(StrangerThingsConfig::setHivemindAlertRadius)
                .setTooltip(class_2561.method_43471("text.config.strangerthings.hivemind_alert_radius.tooltip"))
                .build());
        // Toggle for hivemindSharedDamage with a reset default of true.
        hivemindCategory.addEntry(entryBuilder.startBooleanToggle(
                        class_2561.method_43471("text.config.strangerthings.hivemind_shared_damage"),
                        snapshot.hivemindSharedDamage)
                .setDefaultValue(true)
                .setSaveConsumer(StrangerThingsConfig::setHivemindSharedDamage)
                .setTooltip(class_2561.method_43471("text.config.strangerthings.hivemind_shared_damage.tooltip"))
                .build());
        // Bounded 0.0 to 1.0 with a default of 0.3; this field is saved on its own and nothing
        // here ties it to the shared-damage toggle above.
        hivemindCategory.addEntry(entryBuilder.startDoubleField(
                        class_2561.method_43471("text.config.strangerthings.hivemind_shared_damage_ratio"),
                        snapshot.hivemindSharedDamageRatio)
                .setDefaultValue(0.3D)
                .setMin(0.0D)
                .setMax(1.0D)
                .setSaveConsumer(StrangerThingsConfig::setHivemindSharedDamageRatio)
                .setTooltip(class_2561.method_43471("text.config.strangerthings.hivemind_shared_damage_ratio.tooltip"))
                .build());

        // Sixth category, holding three rift render limits, a particle multiplier and one toggle.
        ConfigCategory performanceCategory = builder.getOrCreateCategory(class_2561.method_43471("text.config.strangerthings.category.performance"));
        // Int field whose minimum is 0, so zero is accepted; range 0 to 5, default 1.
        performanceCategory.addEntry(entryBuilder.startIntField(class_2561.method_43471("text.config.strangerthings.rift_portal_render_depth"),
                        snapshot.riftPortalRenderDepth)
                .setDefaultValue(1)
                .setMin(0)
                .setMax(5)
                .setSaveConsumer(StrangerThingsConfig::setRiftPortalRenderDepth)
                .setTooltip(class_2561.method_43471("text.config.strangerthings.rift_portal_render_depth.tooltip"))
                .build());
        // Int field bounded 1 to 20 with default 3; zero is below the minimum.
        performanceCategory.addEntry(entryBuilder.startIntField(class_2561.method_43471("text.config.strangerthings.rift_max_rendered_per_frame"),
                        snapshot.riftMaxRenderedPerFrame)
                .setDefaultValue(3)
                .setMin(1)
                .setMax(20)
                .setSaveConsumer(StrangerThingsConfig::setRiftMaxRenderedPerFrame)
                .setTooltip(class_2561.method_43471("text.config.strangerthings.rift_max_rendered_per_frame.tooltip"))
                .build());
        // Int field bounded 8 to 128 with default 48, so 4 is below the minimum and 200 above the
        // maximum.
        performanceCategory.addEntry(entryBuilder.startIntField(class_2561.method_43471("text.config.strangerthings.rift_render_distance"),
                        snapshot.riftRenderDistance)
                .setDefaultValue(48)
                .setMin(8)
                .setMax(128)
                .setSaveConsumer(StrangerThingsConfig::setRiftRenderDistance)
                .setTooltip(class_2561.method_43471("text.config.strangerthings.rift_render_distance.tooltip"))
                .build());
        // Range 0.0 to 2.0 with a default of 1.0; zero is allowed, and 2.5 is above the bound.
        performanceCategory.addEntry(entryBuilder.startDoubleField(class_2561.method_43471("text.config.strangerthings.particle_multiplier"),
                        snapshot.particleMultiplier)
                .setDefaultValue(1.0D)
                .setMin(0.0D)
                .setMax(2.0D)
                .setSaveConsumer(StrangerThingsConfig::setParticleMultiplier)
                .setTooltip(class_2561.method_43471("text.config.strangerthings.particle_multiplier.tooltip"))
                .build());
        // Toggle for demodogVitalityBarEnabled with a reset default of false, placed in the
        // performance category.
        performanceCategory.addEntry(entryBuilder.startBooleanToggle(
                        class_2561.method_43471("text.config.strangerthings.demodog_vitality_bar"),
                        snapshot.demodogVitalityBarEnabled)
                .setDefaultValue(false)
                .setSaveConsumer(StrangerThingsConfig::setDemodogVitalityBarEnabled)
                .setTooltip(class_2561.method_43471("text.config.strangerthings.demodog_vitality_bar.tooltip"))
                .build());

        // Seventh and last category, holding a single toggle for monsterNumbersEnabled with a
        // reset default of false.
        ConfigCategory debugCategory = builder.getOrCreateCategory(class_2561.method_43471("text.config.strangerthings.category.debug"));
        debugCategory.addEntry(entryBuilder.startBooleanToggle(class_2561.method_43471("text.config.strangerthings.monster_numbers"),
                        snapshot.monsterNumbersEnabled)
                .setDefaultValue(false)
                .setSaveConsumer(StrangerThingsConfig::setMonsterNumbersEnabled)
                .setTooltip(class_2561.method_43471("text.config.strangerthings.monster_numbers.tooltip"))
                .build());

        // Cloth runs this runnable once per save, after the edited entries have passed their
        // values to the StrangerThingsConfig setters, so both calls below see the new values.
        builder.setSavingRunnable(() -> {
            // Comes before save, so applyRuntime runs on the values just stored, before they are
            // written.
            StrangerThingsConfig.applyRuntime();
            // Called after applyRuntime in the same save, so both calls act on the same values.
            StrangerThingsConfig.save();
        });

        // Builds the screen from the builder's categories, entries, title, parent and saving
        // runnable; the caller decides when to show it.
        return builder.build();
    }
}
