/*
 * Runs one hosted game in client mode that all its tests share. start writes a config that turns
 * monster numbers on before the game launches, then ticks once. Each test then acts on the server
 * or presses a key, and checks client-side static state or the client's copy of an entity. The
 * Demogorgon test restores the game mode at its end, because the game outlives each test.
 */
package org.lorderia.strangerthings;

import net.minecraft.class_3218;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lorderia.strangerthings.client.CinematicState;
import org.lorderia.strangerthings.client.TelekinesisClientState;
import org.lorderia.strangerthings.client.render.HivemindNumberRenderer;
import org.lorderia.strangerthings.entity.DemogorgonEntity;
import org.lorderia.strangerthings.init.ModEntities;

import java.nio.file.Files;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The client side, run by the start in client mode: key bindings, payloads both ways, the client's handlers. */
class ClientModeTest {
    private static HostedGame game;

    @BeforeAll
    static void start() {
        // The second argument prepares the game directory before launch, so the config file
        // already exists when the game starts.
        game = new HostedGame(true, dir -> {
            Files.createDirectories(dir.resolve("config"));
            Files.writeString(dir.resolve("config/strangerthings.json"), "{\"monsterNumbersEnabled\": true}");
        });
        // A first tick before any test runs.
        game.tick(1);
    }

    @AfterAll
    static void stop() {
        game.stop();
    }

    @Test
    void theToggleKeyTurnsPsychicModeOnThroughTheServer() {
        game.run("/elevenpowers give Player");
        int playerId = game.host().client().field_1724.method_5628();
        // Granting the powers does not turn psychic mode on; only the key press does.
        assertFalse(TelekinesisClientState.isModeEnabled(playerId));
        assertTrue(game.host().press("key.strangerthings.toggle_telekinesis", "tap"));
        // Two ticks cover the trip to the server and back. The asserts then look for the
        // action-bar line and for the telekinesis_mode payload that carries this player's id with
        // enabled=true.
        List<String> out = game.tick(2);
        assertTrue(out.contains("[action bar] §d§lPSYCHIC MODE: ON"), out.toString());
        assertTrue(out.stream().anyMatch(line -> line.contains("strangerthings:telekinesis_mode TelekinesisModePayload[playerId=" + playerId + ", enabled=true]")), out.toString());
        assertTrue(TelekinesisClientState.isModeEnabled(playerId));
    }

    @Test
    void serverPayloadsReachTheirClientHandlers() {
        // No command or tick is needed here: the value arrived when the player joined, taken from
        // the config written in start.
        assertTrue(HivemindNumberRenderer.isEnabled(), "the join's monster-number payload carried the config's value");
        game.run("/battle start 2 2");
        game.tick(1);
        assertTrue(CinematicState.isCinematicLightingEnabled());
        game.run("/battle stop");
        game.tick(1);
        assertFalse(CinematicState.isCinematicLightingEnabled());
    }

    @Test
    void aDemogorgonsMovementControllerPlaysIdleThenWalk() {
        class_3218 world = game.host().server().method_30002();
        // Changes the player's game mode for this test only; it is set back at the end.
        game.host().player().method_7336(net.minecraft.class_1934.field_9220);
        DemogorgonEntity demogorgon = ModEntities.DEMOGORGON.method_5883(world);
        // Spawns 10 blocks east of the origin; the walk target is 20 blocks further east.
        demogorgon.method_5808(10.5, 64, 0.5, 0, 0);
        world.method_8649(demogorgon);
        game.tick(1);
        assertEquals("[Stage[animationName=animation.Demogorgon.idle, loopType=LOOP]]", movement(demogorgon));
        // Orders navigation to x 30.5 at speed 1.0. One tick later the client's copy must be
        // playing the walk loop instead of idle.
        demogorgon.method_5942().method_6337(30.5, 64, 0.5, 1.0);
        game.tick(1);
        assertEquals("[Stage[animationName=animation.Demogorgon.walk, loopType=LOOP]]", movement(demogorgon));
        // Cleans up the Demogorgon and the game mode, because the other tests share this game.
        demogorgon.method_31472();
        game.host().player().method_7336(net.minecraft.class_1934.field_9215);
    }

    /** The current animation of the movement controller of the client's copy of the entity. */
    private static String movement(DemogorgonEntity demogorgon) {
        // Looks the entity up by network id in the client's world, so the animation read is the
        // client's, not the server's.
        DemogorgonEntity copy = (DemogorgonEntity) game.host().client().field_1687.method_8469(demogorgon.method_5628());
        return String.valueOf(copy.getAnimatableInstanceCache().getManager().getAnimationControllers().get("movement_controller").getCurrentRawAnimation());
    }
}
