/*
 * One game is shared by the three tests. Each test sets the rift limit with /stconfig, and the
 * duration where it matters, before it opens rifts, because settings from an earlier test stay in
 * the game. riftAt places the player at a given x and opens a rift, and riftsNear counts fallback
 * rifts in a box around that x. Each test uses its own x so its rifts stay apart from the others'.
 */
package org.lorderia.strangerthings;

import net.minecraft.class_3218;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lorderia.strangerthings.entity.FallbackRiftPortalEntity;

import java.util.List;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Fallback wall rifts: a tall one is entered from the ground; the rift duration and the rift limit apply to them. */
class RiftLifetimeTest {
    private static HostedGame game;

    @BeforeAll
    static void start() {
        game = new HostedGame();
    }

    @AfterAll
    static void stop() {
        game.stop();
    }

    private static class_3218 overworld() {
        return game.host().server().method_30002();
    }

    private static List<FallbackRiftPortalEntity> riftsNear(double x) {
        // The box spans x±8, y 0 to 128 and z ±8; the tests' x values lie 40 apart, so no rift
        // falls into another test's box.
        return overworld().method_8390(FallbackRiftPortalEntity.class, new net.minecraft.class_238(x - 8, 0, -8, x + 8, 128, 8), e -> true);
    }

    /** Opens a rift ahead of the player, standing at x in the Overworld and facing south, and checks it was made. */
    private static void riftAt(double x, String command) {
        game.host().player().method_48105(overworld(), x, 64, 0.5, Set.of(), 0, 0);
        assertTrue(game.run(command).stream().anyMatch(line -> line.contains("Created Upside Down rift portal")));
        assertEquals(1, riftsNear(x).size(), "the rift stands");
    }

    @Test
    void aTallWallRiftCarriesAPlayerWalkingThroughItOnTheGround() {
        game.run("/stconfig rift maxrifts 3");
        // The rift is made with the arguments 3 4. After 60 ticks the player is put at z 2.5, on
        // the ground inside it, and two ticks later he must be in the Upside Down.
        riftAt(-80.5, "/rift create 3 4");
        game.tick(60);
        game.run("/tp @s -80.5 64 2.5");
        game.tick(2);
        assertEquals("strangerthings:upside_down", game.host().player().method_37908().method_27983().method_29177().toString());
    }

    @Test
    void aRiftClosesWhenItsDurationIsOver() {
        game.run("/stconfig rift maxrifts 3");
        game.run("/stconfig rift duration 1");
        riftAt(-40.5, "/rift create");
        // With the duration set to 1, the rift must be gone after 1400 ticks, and /rift remove
        // must then find nothing left to remove.
        game.tick(1400);
        assertEquals(0, riftsNear(-40.5).size());
        assertTrue(game.run("/rift remove 100").stream().anyMatch(line -> line.contains("No rift portals found within 100.0 blocks")));
    }

    @Test
    void theOldestRiftClosesPastTheLimit() {
        game.run("/stconfig rift maxrifts 1");
        game.run("/stconfig rift duration 10");
        riftAt(0.5, "/rift create");
        // With the limit at 1, opening this rift must close the first one at 0.5, and the 100
        // ticks give that closing time.
        riftAt(40.5, "/rift create");
        game.tick(100);
        assertEquals(0, riftsNear(0.5).size(), "the older rift is closed");
        assertEquals(1, riftsNear(40.5).size(), "the newer rift stands");
        // Removes the rift still open, so the next test does not start with rifts left over from
        // this one.
        game.run("/rift remove 100");
    }
}
