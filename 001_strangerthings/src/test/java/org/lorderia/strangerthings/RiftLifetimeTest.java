package org.lorderia.strangerthings;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lorderia.strangerthings.entity.FallbackRiftPortalEntity;

import java.util.List;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The rift duration and the rift limit apply to the rifts opened in play. */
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

    private static List<FallbackRiftPortalEntity> riftsNear(double x) {
        return game.host().server().method_30002().method_8390(FallbackRiftPortalEntity.class,
            new net.minecraft.class_238(x - 8, 0, -8, x + 8, 128, 8), e -> true);
    }

    @Test
    void aRiftClosesWhenItsDurationIsOver() {
        game.run("/stconfig rift duration 1");
        game.host().player().method_48105(game.host().server().method_30002(), -40.5, 64, 0.5, Set.of(), 0, 0);
        game.run("/rift create");
        game.tick(1400);
        assertTrue(game.run("/rift remove 100").stream().anyMatch(line -> line.contains("No rift portals found within 100.0 blocks")));
    }

    @Test
    void theOldestRiftClosesPastTheLimit() {
        game.run("/stconfig rift maxrifts 1");
        game.run("/stconfig rift duration 10");
        game.run("/rift create");
        game.host().player().method_48105(game.host().server().method_30002(), 40.5, 64, 0.5, Set.of(), 0, 0);
        game.run("/rift create");
        game.tick(100);
        assertEquals(0, riftsNear(0).size(), "the older rift is closed");
        assertEquals(1, riftsNear(40).size(), "the newer rift stands");
        game.run("/rift remove 100");
    }
}
