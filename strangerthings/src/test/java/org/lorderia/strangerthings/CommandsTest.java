/*
 * Drives the mod's chat commands against one running game that every test shares. Each test types
 * a command through game.run, reads the printed lines it gets back, and checks the mod's managers,
 * its config file, or the entities and blocks left in a world. The game is built once in start and
 * stopped once in stop, so the player, the config file and each world's contents carry over from
 * one test to the next. Tests that move the player, kill it or spawn entities undo this in finally
 * blocks or wait for the respawn.
 */
package org.lorderia.strangerthings;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1646;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lorderia.strangerthings.ability.TelekinesisManager;
import org.lorderia.strangerthings.ability.TelekinesisPowerManager;
import org.lorderia.strangerthings.ability.WillsPowerManager;
import org.lorderia.strangerthings.command.PurgeMobsCommand;
import org.lorderia.strangerthings.config.StrangerThingsConfig;
import org.lorderia.strangerthings.curse.NightmareEffectHandler;
import org.lorderia.strangerthings.curse.VecnaCurseManager;
import org.lorderia.strangerthings.curse.VecnaDelayedDeathManager;
import org.lorderia.strangerthings.entity.DemogorgonEntity;
import org.lorderia.strangerthings.entity.FallbackRiftPortalEntity;
import org.lorderia.strangerthings.entity.MeatMonsterEntity;
import org.lorderia.strangerthings.entity.VecnaDeadBodyEntity;
import org.lorderia.strangerthings.init.ModBlocks;
import org.lorderia.strangerthings.init.ModEntities;
import org.lorderia.strangerthings.world.AwakeningManager;
import org.lorderia.strangerthings.world.dimension.AbyssDimension;
import org.lorderia.strangerthings.world.dimension.UpsideDownDimension;

import java.nio.file.Files;
import java.util.List;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Each command root the mod registers, typed as the player, through the dispatcher into the mod's code. */
class CommandsTest {
    /**
     * Holds the single server and player for the whole class, so any state one test leaves behind
     * is seen by the tests after it.
     */
    private static HostedGame game;

    /**
     * Runs once before the first test, so every test reuses the same game and player instead of
     * starting its own.
     */
    @BeforeAll
    static void start() {
        game = new HostedGame();
    }

    /**
     * Shuts down the game made in start, once after all tests have run.
     */
    @AfterAll
    static void stop() {
        game.stop();
    }

    private static MinecraftServer server() {
        return game.host().server();
    }

    private static class_3222 player() {
        return game.host().player();
    }

    /**
     * Looks up a loaded world on the server by its registry key; the Upside Down and Abyss keys
     * come from the mod's dimension classes.
     */
    private static class_3218 world(net.minecraft.class_5321<class_1937> key) {
        return server().method_3847(key);
    }

    /**
     * Sends the player to x 0.5, y 64, z 0.5, the middle of block column 0, 0. Tests call it in
     * finally blocks so the next test starts from a known place.
     */
    private static void moveTo(class_3218 world) {
        player().method_48105(world, 0.5, 64, 0.5, Set.of(), 0, 0);
    }

    /**
     * Creates the entity, positions it at height 64 at x, z with zero rotation, and only then adds
     * it to the world, so it enters the world already at that spot.
     */
    private static <T extends class_1297> T spawn(class_1299<T> type, class_3218 world, double x, double z) {
        T entity = type.method_5883(world);
        entity.method_5808(x, 64, z, 0, 0);
        world.method_8649(entity);
        return entity;
    }

    /**
     * Substring match over every line, so a short check such as "Set" also matches longer
     * messages; an empty list gives false.
     */
    private static boolean printed(List<String> lines, String text) {
        return lines.stream().anyMatch(line -> line.contains(text));
    }

    @Test
    void configSettingIsAppliedAndSaved() throws Exception {
        // The command must both change the live value and write the JSON file. The checks below
        // cover each, then a reload proves that the saved 7 reads back from disk.
        List<String> out = game.run("/stconfig rift maxrifts 7");
        assertTrue(printed(out, "Set"), out.toString());
        assertEquals(7, StrangerThingsConfig.getMaxSimultaneousRifts());
        assertTrue(Files.readString(game.dir().resolve("config/strangerthings.json")).contains("\"maxSimultaneousRifts\": 7"));
        assertTrue(printed(game.run("/stconfig reload"), "reloaded from disk"));
        assertEquals(7, StrangerThingsConfig.getMaxSimultaneousRifts());
    }

    @Test
    void configFileWithASyntaxErrorLoadsTheDefaults() throws Exception {
        // Overwrites the file with a JSON object cut off after its first entry, so it cannot
        // parse. Reload still reports success, and the getter falls back to 1, the default this
        // test expects.
        Files.writeString(game.dir().resolve("config/strangerthings.json"), "{\n  \"maxSimultaneousRifts\": 7,\n");
        assertTrue(printed(game.run("/stconfig reload"), "reloaded from disk"));
        assertEquals(1, StrangerThingsConfig.getMaxSimultaneousRifts());
    }

    @Test
    void telekinesisMultiplierIsSet() {
        assertTrue(printed(game.run("/telekinesis normal 7.5"), "Telekinesis normal multiplier set to 7.5"));
        assertEquals(7.5, TelekinesisManager.getNormalMultiplier());
    }

    @Test
    void elevenPowersAreGrantedAndRevoked() {
        // The target is named here and picked by the @s selector below, so both argument forms
        // reach the same power manager.
        game.run("/elevenpowers give Player");
        assertTrue(TelekinesisPowerManager.hasPowers(player()));
        assertTrue(printed(game.run("/elevenpowers remove @s"), "Revoked Eleven's powers from Player"));
        assertFalse(TelekinesisPowerManager.hasPowers(player()));
    }

    @Test
    void demogorgonHeldByTelekinesisIsLetGoOutOfPsychicMode() {
        moveTo(server().method_30002());
        game.run("/elevenpowers give Player");
        DemogorgonEntity demogorgon = spawn(ModEntities.DEMOGORGON, server().method_30002(), 4, 0);
        try {
            // The hold starts through the manager directly, not through a command; a single tick
            // must clear it both in the manager and in the Demogorgon's own flag.
            TelekinesisManager.startHolding(player(), demogorgon);
            game.tick(1);
            assertFalse(TelekinesisManager.isHolding(player()));
            assertFalse(demogorgon.isHeldByTelekinesis(), "the released Demogorgon is no longer held");
        } finally {
            // Removed in finally so that a failed check leaves no Demogorgon behind, because the
            // rift test below counts every Demogorgon in all worlds.
            demogorgon.method_31472();
        }
    }

    @Test
    void willsPowersAreGrantedAndRevoked() {
        // With one player hosted, @p picks the same player that is removed by name below.
        game.run("/willspowers give @p");
        assertTrue(WillsPowerManager.hasPowers(player()));
        game.run("/willspowers remove Player");
        assertFalse(WillsPowerManager.hasPowers(player()));
    }

    @Test
    void purgeRemovesHostileMobsInTheUpsideDown() {
        class_3218 upsideDown = world(UpsideDownDimension.UPSIDE_DOWN_LEVEL_KEY);
        moveTo(upsideDown);
        try {
            DemogorgonEntity demogorgon = spawn(ModEntities.DEMOGORGON, upsideDown, 10, 10);
            List<String> out = game.run("/purge");
            assertTrue(printed(out, "[Purge Complete]"), out.toString());
            // After the purge the Demogorgon's method_31481 must report true; the same call is
            // checked on the swapped villager and on the vanished spiders below.
            assertTrue(demogorgon.method_31481());
            // After a bare /purge both switches read true; /purge off then turns the vanilla
            // switch off.
            assertTrue(PurgeMobsCommand.isVanillaPurgeEnabled() && PurgeMobsCommand.isUpsideDownPurgeEnabled());
            game.run("/purge off");
            assertFalse(PurgeMobsCommand.isVanillaPurgeEnabled());
        } finally {
            moveTo(server().method_30002());
        }
    }

    @Test
    void swapVillagersTurnsVillagersIntoMeatMonsters() {
        class_3218 upsideDown = world(UpsideDownDimension.UPSIDE_DOWN_LEVEL_KEY);
        moveTo(upsideDown);
        try {
            class_1646 villager = class_1299.field_6077.method_5883(upsideDown);
            villager.method_5808(-10, 64, 5, 0, 0);
            // The tag is added before the villager joins the world, so it is already there the
            // first time the world sees the villager.
            villager.method_5780("strangerthings:swap_bypass");
            upsideDown.method_8649(villager);
            List<String> out = game.run("/swapvillagers");
            assertTrue(printed(out, "[Swap Complete]"), out.toString());
            assertTrue(villager.method_31481());
            // A Meat Monster must stand inside the villager's box grown by 1 on every side, which
            // ties it to the spot where the villager stood.
            assertFalse(upsideDown.method_8390(MeatMonsterEntity.class, villager.method_5829().method_1014(1), e -> true).isEmpty());
        } finally {
            moveTo(server().method_30002());
        }
    }

    @Test
    void vecnaKillLeavesADeadBodyThatKillsThePlayer() {
        List<String> out = game.run("/vecnakill Player");
        assertTrue(printed(out, "Vecna has claimed Player!"), out.toString());
        assertTrue(printed(out, "strangerthings:vecna_kill"), out.toString());
        // The body must lie inside the player's box grown by 3 on every side, in the world that
        // method_30002 returns.
        assertFalse(server().method_30002().method_8390(VecnaDeadBodyEntity.class, player().method_5829().method_1014(3), e -> true).isEmpty());
        // Ticks 400 times and scans all printed lines for the death message, so the body has 400
        // ticks to kill the player.
        assertTrue(printed(game.tick(400), "[chat] Player died"), "the body kills the player");
    }

    @Test
    void delayedVecnaKillIsScheduled() {
        game.run("/vecnakill delayed Player");
        // Only the scheduling is checked, looked up by the value of the player's method_5667; the
        // death itself is not waited for.
        assertTrue(VecnaDelayedDeathManager.getInstance(server()).hasDelayedDeath(player().method_5667()));
    }

    @Test
    void vecnaCurseIsAppliedOnceAwakenedAndItsSpiderSwarmClosesIn() {
        // Runs first because the test ties the curse to the awakened state; the awakening is not
        // undone afterwards.
        game.run("/upsidedown awaken");
        List<String> out = game.run("/vecnacurse apply Player");
        assertTrue(printed(out, "strangerthings:vecna_curse"), out.toString());
        assertTrue(VecnaCurseManager.getServerState(server()).isCursed(player().method_5667()));
        NightmareEffectHandler.triggerNightmare(player(), NightmareEffectHandler.NightmareType.SPIDER_SWARM);
        // Only mobs tagged vecna_hallucination inside the player's box grown by 10 count as the
        // swarm.
        List<class_1308> spiders = server().method_30002().method_8390(class_1308.class, player().method_5829().method_1014(10),
            mob -> mob.method_5752().contains("vecna_hallucination"));
        // Sum of each spider's method_5858 value against the player before ticking. For example, 3
        // spiders at 16 each give 48, so after 4 ticks the sum must be under 24.
        double before = spiders.stream().mapToDouble(spider -> spider.method_5858(player())).sum();
        game.tick(4);
        assertTrue(!spiders.isEmpty() && spiders.stream().mapToDouble(spider -> spider.method_5858(player())).sum() < before / 2,
            "the swarm's spiders move towards the player");
        game.run("/vecnacurse remove Player");
        assertFalse(VecnaCurseManager.getServerState(server()).isCursed(player().method_5667()));
    }

    @Test
    void upsideDownVisionHangsVinesThatHoldOnTheLogAbove() {
        moveTo(server().method_30002());
        // The log sits 3 blocks along x and 3 blocks up from the player's block.
        class_2338 log = player().method_24515().method_10069(3, 3, 0);
        server().method_30002().method_8501(log, class_2246.field_10431.method_9564());
        NightmareEffectHandler.triggerNightmare(player(), NightmareEffectHandler.NightmareType.UPSIDE_DOWN_VISION);
        // The block right below the log must be a vine, and its method_26184 must hold at that
        // spot.
        class_2680 vine = server().method_30002().method_8320(log.method_10074());
        assertTrue(vine.method_27852(class_2246.field_10597) && vine.method_26184(server().method_30002(), log.method_10074()), vine.toString());
    }

    @Test
    void spiderSwarmVanishesWhenThePlayerDies() {
        moveTo(server().method_30002());
        NightmareEffectHandler.triggerNightmare(player(), NightmareEffectHandler.NightmareType.SPIDER_SWARM);
        List<class_1308> spiders = server().method_30002().method_8390(class_1308.class, player().method_5829().method_1014(10),
            mob -> mob.method_5752().contains("vecna_hallucination"));
        // The player is killed only after the swarm is collected, so the list holds the spiders
        // made while it was alive.
        player().method_5768();
        try {
            game.tick(6);
            assertTrue(!spiders.isEmpty() && spiders.stream().allMatch(class_1297::method_31481), "no hallucination outlives the player");
        } finally {
            game.tick(20); // the player respawns
        }
    }

    @Test
    void riftIsCreatedAndRemoved() {
        List<String> out = game.run("/rift create");
        assertTrue(printed(out, "Created Upside Down rift portal"), out.toString());
        assertFalse(server().method_30002().method_8390(FallbackRiftPortalEntity.class, player().method_5829().method_1014(8), e -> true).isEmpty());
        // Radius 10 covers the portal found within 8 of the player, and exactly one removal must
        // be reported, so no rift from an earlier test may still be in range.
        assertTrue(printed(game.run("/rift remove 10"), "Removed 1 rift(s)"));
    }

    @Test
    void demogorgonEmergesFromItsRiftAndStaysToHuntThePlayer() {
        // The sequence plays out over the 200 ticks below, which must end with the player's death.
        List<String> out = game.run("/demogorgon rift 16");
        assertTrue(printed(out, "rift sequence started near"), out.toString());
        out = game.tick(200);
        assertTrue(printed(out, "[chat] Player died"), "the Demogorgon goes for the player");
        List<DemogorgonEntity> emerged = new java.util.ArrayList<>();
        // Every loaded world is scanned, so a Demogorgon that went back through its rift would
        // still be counted.
        for (class_3218 world : server().method_3738()) {
            for (class_1297 entity : world.method_27909()) {
                if (entity instanceof DemogorgonEntity demogorgon) {
                    emerged.add(demogorgon);
                }
            }
        }
        // Removed before the assertions so that a failed check still leaves no Demogorgon for
        // later tests.
        emerged.forEach(class_1297::method_31472);
        assertEquals(1, emerged.size());
        // The only Demogorgon must be in the world whose key is class_1937.field_25179.
        assertEquals(class_1937.field_25179, emerged.get(0).method_37908().method_27983(), "it stays out of its own rift");
    }

    @Test
    void upsideDownWaterAwakeningAndTorches() {
        game.run("/upsidedown water on");
        assertTrue(StrangerThingsConfig.isUpsideDownWaterEnabled());
        game.run("/upsidedown water off");
        assertFalse(StrangerThingsConfig.isUpsideDownWaterEnabled());
        game.run("/upsidedown awaken");
        assertTrue(AwakeningManager.getInstance(server()).isAwakened());
        assertTrue(printed(game.run("/upsidedown awakenstatus"), "Awakening: ACTIVE"));
        class_2338 torch = player().method_24515().method_10069(2, 0, 0);
        server().method_30002().method_8501(torch, class_2246.field_10336.method_9564());
        // Radius 4 around the player reaches the torch 2 blocks along x. The count must be exactly
        // 1, so no other light source may be in that range.
        assertTrue(printed(game.run("/upsidedown torches unlight 4"), "Successfully unlit 1 light sources"));
        assertTrue(server().method_30002().method_8320(torch).method_27852(ModBlocks.UNLIT_TORCH));
        game.run("/upsidedown torches relight 4");
        // Relight must bring back the same torch block that was unlit.
        assertTrue(server().method_30002().method_8320(torch).method_27852(class_2246.field_10336));
    }

    @Test
    void syncRewritesTheUpsideDownFromTheOverworld() {
        class_2338 grass = new class_2338(330, 70, 330);
        server().method_30002().method_8501(grass, class_2246.field_10219.method_9564());
        for (class_3218 world : server().method_3738()) {
            // Calls method_14176 on every world before the sync is started.
            world.method_14176(null, true, false);
        }
        game.run("/syncupsidedown");
        List<String> out = List.of();
        // Polls at most 100 single ticks with a 20 ms sleep after each, about 2 seconds of
        // sleeping in all, and stops once the latest tick prints the completion line. Only the
        // lines of the latest tick are checked on each round.
        for (int i = 0; i < 100 && !printed(out, "sync complete"); i++) {
            out = game.tick(1);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set rather than dropping it, and the loop goes on.
                Thread.currentThread().interrupt();
            }
        }
        assertTrue(world(UpsideDownDimension.UPSIDE_DOWN_LEVEL_KEY).method_8320(grass).method_27852(ModBlocks.UPSIDE_DOWN_GRASS),
            "Overworld grass stands as Upside Down grass in the Upside Down");
        // Once the sync has completed, stop finds nothing in progress.
        assertTrue(printed(game.run("/syncupsidedown stop"), "No sync in progress"));
    }

    @Test
    void abyssTeleportsToTheAbyss() {
        try {
            assertTrue(printed(game.run("/abyss"), "You have entered"));
            assertEquals(AbyssDimension.ABYSS_LEVEL_KEY, player().method_37908().method_27983());
        } finally {
            moveTo(server().method_30002());
        }
    }

    @Test
    void battleSpawnsAndDespawnsTheArmy() {
        List<String> out = game.run("/battle start 2 2");
        assertTrue(printed(out, "Army spawning"), out.toString());
        // A few ticks pass before status is asked for, so at least part of the army is alive.
        game.tick(5);
        assertTrue(printed(game.run("/battle status"), "Alive:"));
        assertTrue(printed(game.run("/battle charge"), "THE BATTLE BEGINS"));
        assertTrue(printed(game.run("/battle stop"), "Ended. Removed"));
    }

    @Test
    void battleIsStoppedAfterItsChargeHasEnded() {
        game.run("/battle start 2 2");
        game.run("/battle charge");
        // Runs 601 ticks past the charge; stop must still report that the battle ended and that
        // the army was removed.
        game.tick(601);
        try {
            assertTrue(printed(game.run("/battle stop"), "Ended. Removed"));
        } finally {
            game.tick(20); // a player the army killed respawns
        }
    }

    @Test
    void skyFallNeedsImmersivePortals() {
        // The match includes the §c colour code in front of the red text, so a change of colour
        // breaks this check.
        assertTrue(printed(game.run("/skyfall status"), "Immersive Portals: §cNot loaded"));
        assertTrue(printed(game.run("/skyfall start"), "Immersive Portals is required"));
    }
}
