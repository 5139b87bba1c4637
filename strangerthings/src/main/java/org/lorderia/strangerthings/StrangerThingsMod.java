/*
 * Fabric entry point that sets up the mod's server side when the mod initializes. onInitialize
 * first loads the persisted config, then registers sounds, blocks, items, world generation,
 * entities and spawns. After that it registers event hooks, chat commands, server-side payload
 * receivers and per-feature managers, each through that class's static register or registerServer
 * call. The SkyFall manager is registered only when Immersive Portals is present. Two
 * SERVER_STARTED listeners and one JOIN listener share UpsideDownSyncState: a world with no saved
 * sync state and no player data is marked synced at startup, while an unsynced world sends a sync
 * prompt to each joining player.
 */
package org.lorderia.strangerthings;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_5218;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.lorderia.strangerthings.ability.TelekinesisManager;
import org.lorderia.strangerthings.ability.WillsPowerManager;
import org.lorderia.strangerthings.command.AbyssTeleportCommand;
import org.lorderia.strangerthings.command.BattleCommand;
import org.lorderia.strangerthings.command.DemogorgonRiftCommand;
import org.lorderia.strangerthings.command.ElevenPowersCommand;
import org.lorderia.strangerthings.command.MonsterNumberCommand;
import org.lorderia.strangerthings.command.PurgeMobsCommand;
import org.lorderia.strangerthings.command.RiftPortalCommand;
import org.lorderia.strangerthings.command.SkyFallCommand;
import org.lorderia.strangerthings.command.StrangerThingsConfigCommand;
import org.lorderia.strangerthings.command.StrangerThingsHelpCommand;
import org.lorderia.strangerthings.command.SwapVillagersCommand;
import org.lorderia.strangerthings.command.SyncUpsideDownCommand;
import org.lorderia.strangerthings.command.TelekinesisCommand;
import org.lorderia.strangerthings.command.TorchToggleCommand;
import org.lorderia.strangerthings.command.UpsideDownWaterCommand;
import org.lorderia.strangerthings.command.VecnaCurseCommand;
import org.lorderia.strangerthings.command.VecnaKillCommand;
import org.lorderia.strangerthings.command.WillsPowerCommand;
import org.lorderia.strangerthings.compat.AbyssBoundaryTeleportFallback;
import org.lorderia.strangerthings.compat.ImmersivePortalsCompat;
import org.lorderia.strangerthings.compat.RiftConversionManager;
import org.lorderia.strangerthings.compat.RiftManager;
import org.lorderia.strangerthings.compat.SkyFallManager;
import org.lorderia.strangerthings.config.StrangerThingsConfig;
import org.lorderia.strangerthings.curse.MusicEscapeManager;
import org.lorderia.strangerthings.curse.VecnaCurseManager;
import org.lorderia.strangerthings.curse.VecnaDelayedDeathManager;
import org.lorderia.strangerthings.entity.HivemindManager;
import org.lorderia.strangerthings.entity.VecnaStalkerManager;
import org.lorderia.strangerthings.event.WorldSyncEvents;
import org.lorderia.strangerthings.init.ModBlocks;
import org.lorderia.strangerthings.init.ModEntities;
import org.lorderia.strangerthings.init.ModEntitySpawns;
import org.lorderia.strangerthings.init.ModItemGroups;
import org.lorderia.strangerthings.init.ModItems;
import org.lorderia.strangerthings.init.ModJukeboxSongs;
import org.lorderia.strangerthings.init.ModSounds;
import org.lorderia.strangerthings.init.ModWorldgenFeatures;
import org.lorderia.strangerthings.logic.UpsideDownInterferenceManager;
import org.lorderia.strangerthings.network.CinematicSyncPayload;
import org.lorderia.strangerthings.network.CorpseDemoPayload;
import org.lorderia.strangerthings.network.FlamethrowerViewPayload;
import org.lorderia.strangerthings.network.LairBoulderPayload;
import org.lorderia.strangerthings.network.MindFlayerSummonPayload;
import org.lorderia.strangerthings.network.MindFlayerVideoPayload;
import org.lorderia.strangerthings.network.MonsterNumberSyncPayload;
import org.lorderia.strangerthings.network.MusicEscapePayload;
import org.lorderia.strangerthings.network.RiftAnimationPayload;
import org.lorderia.strangerthings.network.RiftChargePayload;
import org.lorderia.strangerthings.network.SyncProgressPayload;
import org.lorderia.strangerthings.network.SyncPromptPayload;
import org.lorderia.strangerthings.network.SyncResponsePayload;
import org.lorderia.strangerthings.network.TelekinesisActivatePayload;
import org.lorderia.strangerthings.network.TelekinesisInputPayload;
import org.lorderia.strangerthings.network.TelekinesisModePayload;
import org.lorderia.strangerthings.network.TelekinesisPayload;
import org.lorderia.strangerthings.network.UpsideDownScanPayload;
import org.lorderia.strangerthings.network.VecnaBuildupSoundPayload;
import org.lorderia.strangerthings.network.VecnaCursePayload;
import org.lorderia.strangerthings.network.VecnaKillPayload;
import org.lorderia.strangerthings.network.VecnaParticlePayload;
import org.lorderia.strangerthings.network.VisualDisguisePayload;
import org.lorderia.strangerthings.network.VoidFadePayload;
import org.lorderia.strangerthings.network.WalkmanPlayPayload;
import org.lorderia.strangerthings.network.WillsActionPayload;
import org.lorderia.strangerthings.network.WillsPossessionPayload;
import org.lorderia.strangerthings.util.ServerLifecycleTracker;
import org.lorderia.strangerthings.util.TickDiagnostics;
import org.lorderia.strangerthings.util.VoidManager;
import org.lorderia.strangerthings.world.AwakeningManager;
import org.lorderia.strangerthings.world.AwakeningSequenceManager;
import org.lorderia.strangerthings.world.BdeAnimationManager;
import org.lorderia.strangerthings.world.CorpseDemoManager;
import org.lorderia.strangerthings.world.UpsideDownSyncState;
import org.lorderia.strangerthings.world.VecnaLairState;
import org.lorderia.strangerthings.world.dimension.AbyssMindFlayerCorpseGenerator;
import org.lorderia.strangerthings.world.dimension.AbyssTerrainPainter;
import org.lorderia.strangerthings.world.dimension.UpsideDownWaterSweep;

/**
 * Implements Fabric's ModInitializer, whose onInitialize is the main entry point and runs once at
 * load on both client and server.
 */
public class StrangerThingsMod implements ModInitializer {
    public static final String MOD_ID = "strangerthings";
    /**
     * Shared static logger named after MOD_ID; the startup and Upside Down sync messages below all
     * go through it.
     */
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * All registration happens here in one pass at startup. The listeners added to
     * ServerLifecycleEvents and ServerPlayConnectionEvents run later, once per server start and
     * once per player join.
     */
    @Override
    public void onInitialize() {
        LOGGER.info("Entering the Upside Down...");

        // Load persistent config
        StrangerThingsConfig.load();

        // Server lifecycle tracker
        ServerLifecycleTracker.register();

        // Sounds, Blocks, Items, World Generation, Music Discs, ItemGroups & Entities
        ModSounds.register();
        ModBlocks.registerModBlocks();
        ModItems.register();
        ModWorldgenFeatures.register();
        ModJukeboxSongs.register();
        ModItemGroups.registerItemGroups();
        ModEntities.register();
        ModEntitySpawns.register();

        // World Sync events
        WorldSyncEvents.register();
        TickDiagnostics.register();

        // Register kill, purge, swap, telekinesis, Eleven powers and help commands
        VecnaKillCommand.register();
        PurgeMobsCommand.register();
        SwapVillagersCommand.register();
        TelekinesisCommand.register();
        ElevenPowersCommand.register();
        StrangerThingsHelpCommand.register();

        // Register payloads
        VecnaKillPayload.registerServer();
        VecnaCursePayload.registerServer();
        VecnaParticlePayload.registerServer();
        MindFlayerSummonPayload.registerServer();
        VecnaBuildupSoundPayload.registerServer();
        MindFlayerVideoPayload.registerServer();
        CorpseDemoPayload.registerServer();

        // Register cinematic sync payload
        CinematicSyncPayload.registerServer();

        // Register Upside Down scan payloads
        UpsideDownScanPayload.registerServer();

        // Register visual disguise payload
        VisualDisguisePayload.registerServer();

        // Register telekinesis payloads
        TelekinesisPayload.registerServer();
        TelekinesisInputPayload.registerServer();
        TelekinesisModePayload.register();
        TelekinesisActivatePayload.registerServer();

        // Register rift payloads
        RiftChargePayload.registerServer();
        RiftAnimationPayload.registerServer();

        // Register monster number sync
        MonsterNumberSyncPayload.registerServer();

        // Register flamethrower view payload
        FlamethrowerViewPayload.registerServer();

        // Register Upside Down sync payloads
        SyncPromptPayload.registerServer();
        SyncResponsePayload.registerServer();
        SyncProgressPayload.registerServer();

        // Register managers
        VecnaCurseManager.register();
        VecnaStalkerManager.register();
        VecnaDelayedDeathManager.register();
        HivemindManager.register();
        TelekinesisManager.register();
        VoidManager.register();
        AwakeningManager.register();
        AwakeningSequenceManager.register();
        MusicEscapeManager.register();
        MusicEscapePayload.registerServer();

        // Register lair payloads
        LairBoulderPayload.registerServer();
        WalkmanPlayPayload.registerServer();
        VoidFadePayload.registerServer();

        // Register persistent state
        org.lorderia.strangerthings.world.VecnaLairState.register();

        // Register commands
        VecnaCurseCommand.register();
        StrangerThingsConfigCommand.register();
        RiftPortalCommand.register();
        DemogorgonRiftCommand.register();
        UpsideDownWaterCommand.register();
        TorchToggleCommand.register();
        SyncUpsideDownCommand.register();

        // Sync command initialization on server start
        ServerLifecycleEvents.SERVER_STARTED.register(SyncUpsideDownCommand::onServerStarted);

        // Register Immersive Portals compatibility
        ImmersivePortalsCompat.register();
        // Rift, conversion, boundary fallback, water sweep and interference hooks are registered
        // whether or not Immersive Portals is loaded, unlike SkyFallManager below.
        RiftManager.register();
        RiftConversionManager.register();
        AbyssBoundaryTeleportFallback.register();
        UpsideDownWaterSweep.register();
        UpsideDownInterferenceManager.register();
        org.lorderia.strangerthings.command.AbyssTeleportCommand.register();
        org.lorderia.strangerthings.command.BattleCommand.register();
        // BDE / Corpse Demo: register server-side managers/payload receivers
        org.lorderia.strangerthings.world.dimension.AbyssTerrainPainter.register();
        org.lorderia.strangerthings.world.dimension.AbyssMindFlayerCorpseGenerator.register();
        org.lorderia.strangerthings.world.BdeAnimationManager.register();
        org.lorderia.strangerthings.world.CorpseDemoManager.register();

        // Wills power system
        org.lorderia.strangerthings.command.WillsPowerCommand.register();
        org.lorderia.strangerthings.ability.WillsPowerManager.register();
        org.lorderia.strangerthings.network.WillsActionPayload.registerServer();
        org.lorderia.strangerthings.network.WillsPossessionPayload.registerServer();
        org.lorderia.strangerthings.command.SkyFallCommand.register();

        // Register SkyFall system if Immersive Portals is loaded
        if (ImmersivePortalsCompat.isLoaded()) {
            // Only reached when ImmersivePortalsCompat.isLoaded() reports the mod present, so
            // otherwise SkyFallManager sets up nothing; SkyFallCommand, just above, is registered
            // either way.
            SkyFallManager.register();
        }

        // Check if this is a new world and auto-mark as synced
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            // Fabric calls SERVER_STARTED listeners in registration order, so this check runs
            // after SyncUpsideDownCommand.onServerStarted, which was registered earlier. The base
            // directory comes from server.method_27050 with field_24188, and the sync file and
            // playerdata folder are both resolved under it.
            Path worldDir = server.method_27050(net.minecraft.class_5218.field_24188);
            // Only this file's presence is checked, never its contents, so any existing file at
            // data/strangerthings_upside_down_sync.dat skips the whole new-world test on every
            // later start.
            Path syncStateFile = worldDir.resolve("data").resolve("strangerthings_upside_down_sync.dat");

            // Only when no sync state has been saved yet
            if (!Files.exists(syncStateFile)) {
                // Check if playerdata folder exists
                Path playerDataDir = worldDir.resolve("playerdata");
                // Starts false, so a missing playerdata folder or an IOException while listing it
                // both leave the world classed as new.
                boolean hasExistingPlayerData = false;

                // Both tests must hold: a regular file named playerdata is skipped here rather
                // than making Files.list throw for a non-directory.
                if (Files.exists(playerDataDir) && Files.isDirectory(playerDataDir)) {
                    // try-with-resources closes the directory stream that Files.list opens.
                    // anyMatch stops at the first path ending in .dat, such as a player's
                    // <uuid>.dat, so a folder holding only files like <uuid>.dat_old still counts
                    // as having no player data.
                    try (Stream<Path> files = Files.list(playerDataDir)) {
                        hasExistingPlayerData = files.anyMatch(p -> p.toString().endsWith(".dat"));
                    } catch (IOException e) {
                        // After logging, the world falls through to the new-world branch, which
                        // marks it synced and so suppresses the join prompt.
                        LOGGER.warn("[UpsideDownSync] Failed to check playerdata, assuming new world", e);
                    }
                }

                // Only auto-mark as synced if there's no existing player data
                if (!hasExistingPlayerData) {
                    // Reached only when the sync file is absent and no .dat was found, for example
                    // a world created with the mod installed before any player has joined.
                    UpsideDownSyncState syncState = UpsideDownSyncState.getInstance(server);
                    syncState.markSynced();
                    LOGGER.info("[UpsideDownSync] New world detected (no playerdata), auto-marking as synced");
                } else {
                    // Sync state is left unsynced here, so the JOIN listener below sends
                    // SyncPromptPayload to every player who joins while hasSynced() stays false.
                    LOGGER.info("[UpsideDownSync] Existing world detected (has playerdata), sync prompt will show on join");
                }
            }
        });

        // Send monster number state, and sync prompt if needed, when player joins
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            // Send monster number state
            MonsterNumberSyncPayload payload = new MonsterNumberSyncPayload(MonsterNumberCommand.isEnabled());
            // Sent on every join regardless of sync state, carrying the current
            // MonsterNumberCommand.isEnabled() flag so the joining client gets the server's
            // setting.
            ServerPlayNetworking.send(handler.field_14140, payload);

            // Send Upside Down sync prompt if the world hasn't synced yet
            UpsideDownSyncState syncState = UpsideDownSyncState.getInstance(server);
            // The flag is read at join time. Once the world is marked synced, players who join
            // afterwards get no prompt, but a prompt already queued below is still sent.
            if (!syncState.hasSynced()) {
                // The send is queued as a task on the server instead of made inline, so it goes
                // out after this join callback returns and after the monster number payload above.
                server.execute(() -> {
                    ServerPlayNetworking.send(handler.field_14140, new SyncPromptPayload());
                });
            }
        });
    }
}
