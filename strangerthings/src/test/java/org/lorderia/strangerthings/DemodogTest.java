/*
 * Plays one client-mode session through commands and key presses. The player uses a spawn egg
 * while looking down, then feeds Three Musketeers until the Demodog is tamed. Use and sneak-use
 * then switch it between sitting, following and guarding. Last, the player spends food with a held
 * telekinesis use and eats to win it back. Each press is followed by a few ticks, so the server
 * has handled it before the asserts run.
 */
package org.lorderia.strangerthings;

import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;
import org.lorderia.strangerthings.entity.DemoDogEntity;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** A Demodog from its spawn egg, tamed with Three Musketeers, told to sit and to guard, with the use and sneak keys. */
class DemodogTest {
    @Test
    void spawnEggTamingSitAndGuard() {
        HostedGame game = new HostedGame(true, dir -> { });
        class_3222 player = game.host().player();
        game.run("/give Player strangerthings:demodog_spawn_egg");
        // A pitch of 60 looks down, so the egg's use lands on the ground in front of the player.
        game.run("/tp @s ~ ~ ~ 0 60");
        game.host().press("key.use", "tap");
        game.tick(3);
        List<DemoDogEntity> dogs = player.method_37908().method_8390(DemoDogEntity.class, player.method_5829().method_1014(4), dog -> true);
        assertEquals(1, dogs.size(), "the egg used on the ground spawns a Demodog");
        DemoDogEntity dog = dogs.get(0);

        // Taming can take several feedings. Each try gives one item, uses it and waits 3 ticks, up
        // to 40 tries, and the loop stops as soon as the dog is tamed.
        for (int fed = 0; fed < 40 && !dog.method_6181(); fed++) {
            game.run("/give Player strangerthings:three_musketeers");
            game.host().press("key.use", "tap");
            game.tick(3);
        }
        assertTrue(dog.method_6181() && dog.method_6171(player), "fed Three Musketeers until tamed");

        // A newly tamed Demodog sits, so the next use makes it follow and the use after that makes
        // it sit again.
        assertTrue(dog.method_24345(), "a Demodog sits once tamed");
        game.host().press("key.use", "tap");
        List<String> follow = game.tick(3);
        assertTrue(follow.contains("[action bar] Demodog is following.") && !dog.method_24345(), follow.toString());
        game.host().press("key.use", "tap");
        List<String> sit = game.tick(3);
        assertTrue(sit.contains("[action bar] Demodog is sitting.") && dog.method_24345(), sit.toString());
        // Holding sneak while tapping use chooses guarding instead of toggling sit. Sneak is
        // released afterwards so later uses are plain ones.
        game.host().press("key.sneak", "hold");
        game.host().press("key.use", "tap");
        List<String> guard = game.tick(3);
        assertTrue(guard.contains("[action bar] Demodog is guarding this area."), guard.toString());
        game.host().press("key.sneak", "release");

        // Tired by opening a rift with Eleven's powers, the player eats Three Musketeers, holding the use key.
        game.run("/elevenpowers give Player");
        game.host().press("key.strangerthings.toggle_telekinesis", "tap");
        // Faces yaw 180 while still looking down. After the hold, psychic mode is toggled off
        // again so that the next held use eats instead of using powers.
        game.run("/tp @s ~ ~ ~ 180 60");
        game.host().press("key.use", "hold");
        game.tick(80);
        game.host().press("key.use", "release");
        game.host().press("key.strangerthings.toggle_telekinesis", "tap");
        game.tick(3);
        int food = player.method_7344().method_7586();
        // Food starts full at 20, so any value below 20 shows that the effort used up food.
        assertTrue(food < 20, "food " + food);
        game.run("/give Player strangerthings:three_musketeers");
        // Holding use for 40 ticks gives the eating time to finish.
        game.host().press("key.use", "hold");
        game.tick(40);
        game.host().press("key.use", "release");
        assertTrue(player.method_7344().method_7586() > food, "eating raised the food level");
        game.stop();
    }
}
