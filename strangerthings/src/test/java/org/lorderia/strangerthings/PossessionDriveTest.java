/*
 * Gives the player Will's powers, summons a Demogorgon two blocks south and taps the possess key,
 * after which the player's vehicle must be that Demogorgon. Holding forward for 20 ticks must move
 * it more than 5 blocks along +z, while the player stays at its z and rides 2.1 blocks above it.
 */
package org.lorderia.strangerthings;

import net.minecraft.class_1297;
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;
import org.lorderia.strangerthings.entity.DemogorgonEntity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Will's possession: the forward key drives the possessed Demogorgon, and the possessing player rides on it. */
class PossessionDriveTest {
    @Test
    void holdingForwardDrivesThePossessedDemogorgonWithItsRider() {
        HostedGame game = new HostedGame(true, dir -> { });
        class_3222 player = game.host().player();
        game.run("/willspowers give Player");
        game.run("/summon strangerthings:demogorgon ~ ~ ~2");
        game.host().press("key.strangerthings.possess", "tap");
        game.tick(3);
        class_1297 demogorgon = player.method_5854();
        assertTrue(demogorgon instanceof DemogorgonEntity, "possessing rides the Demogorgon");
        double startZ = demogorgon.method_23321();

        game.host().press("key.forward", "hold");
        game.tick(20);
        game.host().press("key.forward", "release");
        assertTrue(demogorgon.method_23321() > startZ + 5, "driven south, the way the player looks: " + demogorgon);
        // The tolerances, 1e-9 and 1e-6, leave room for rounding error only, so the rider's
        // position must follow the Demogorgon's exactly.
        assertEquals(demogorgon.method_23321(), player.method_23321(), 1e-9, "the player rides with it");
        assertEquals(demogorgon.method_23318() + 2.1, player.method_23318(), 1e-6);
        game.stop();
    }
}
