package org.lorderia.strangerthings;

import org.junit.jupiter.api.Test;
import org.lorderia.strangerthings.world.tunnel.TunnelGrowthManager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The tunnels dug under a rift: 2 or 3 main tunnels of 70 to 120 blocks in 2-block segments, queued for carving
 * (held here), each running its length rather than stopping at the cells it marked itself.
 */
class TunnelTest {
    @Test
    void riftsTunnelsRunTheirLength() {
        HostedGame game = new HostedGame();
        TunnelGrowthManager tunnels = TunnelGrowthManager.getServerState(game.host().server());
        // Carving is paused, so every queued segment stays pending and the count covers whole
        // tunnels.
        tunnels.setCarvingPaused(true);
        game.run("/demogorgon rift 16");
        // Polls for up to 40 × 5 = 200 ticks until the rift is registered.
        for (int i = 0; i < 40 && tunnels.getRiftCount() == 0; i++) {
            game.tick(5);
        }
        assertEquals(1, tunnels.getRiftCount());
        int segments = tunnels.getPendingCarvingCount();
        // 2 tunnels × 70 blocks ÷ 2 blocks per segment gives at least 70 segments.
        assertTrue(segments >= 70, "at least 2 tunnels of 35 segments, not " + segments);
        game.stop();
    }
}
