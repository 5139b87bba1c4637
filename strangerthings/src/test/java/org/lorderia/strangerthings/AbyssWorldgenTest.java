/*
 * Checks the Abyss world generation in a hosted game. The player enters with a compass in hotbar
 * slot 0, and the saved Mind Flayer state gives the corpse's x and z. The compass's tracker must
 * point at those coordinates, and some non-air block must sit high above the origin. After the
 * player is teleported to the corpse, a chest within 16 blocks of it must hold an item in slot 0.
 */
package org.lorderia.strangerthings;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_2595;
import net.minecraft.class_3218;
import net.minecraft.class_9291;
import net.minecraft.class_9334;
import org.junit.jupiter.api.Test;
import org.lorderia.strangerthings.world.AbyssMindFlayerState;
import org.lorderia.strangerthings.world.dimension.AbyssDimension;

import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The Abyss biome's data-pack features: floating rocks overhead, and the Mind Flayer corpse with its chests, which a
 * compass held there points at.
 */
class AbyssWorldgenTest {
    @Test
    void floatingRocksAndTheCorpseWithItsChestsGenerate() {
        HostedGame game = new HostedGame();
        class_1799 compass = new class_1799(class_1802.field_8251);
        game.host().player().method_31548().method_5447(0, compass);
        game.run("/abyss");
        // One tick lets the player's arrival settle before the dimension's saved state is read.
        game.tick(1);
        class_3218 abyss = game.host().server().method_3847(AbyssDimension.ABYSS_LEVEL_KEY);
        AbyssMindFlayerState state = AbyssMindFlayerState.get(abyss);
        int corpseX = state.getCorpseX();
        int corpseZ = state.getCorpseZ();
        // hypot gives the horizontal distance from the origin; for example, a corpse at (600, 800)
        // lies exactly 1000 out. Only the lower bound is asserted.
        assertTrue(Math.hypot(corpseX, corpseZ) >= 900, "the corpse lies 900 to 2000 blocks out");
        // The compass is read only after a further tick, so the game has had a tick in which to
        // set its tracker.
        game.tick(1);
        class_9291 tracker = compass.method_57824(class_9334.field_49614);
        assertTrue(tracker != null && tracker.comp_2402().get().comp_2208().method_10263() == corpseX
            && tracker.comp_2402().get().comp_2208().method_10260() == corpseZ, "the compass points at the corpse: " + tracker);

        boolean rocks = false;
        // x and z run from -16 to 31, which is 48 blocks or three chunk widths, and y runs from
        // 196 to 340. One non-air block anywhere in that box is enough.
        for (class_2338 pos : class_2338.method_10094(-16, 196, -16, 31, 340, 31)) {
            rocks |= !abyss.method_8320(pos).method_26215();
        }
        assertTrue(rocks, "floating rocks above the spawn chunks");

        // Puts the player over the corpse's block centre, so the area around it is loaded for the
        // chest scan.
        game.host().player().method_48105(abyss, corpseX + 0.5, 100, corpseZ + 0.5, Set.of(), 0, 0);
        game.tick(1);
        boolean chestWithLoot = false;
        // Scans the whole build height, from the minimum y to the top minus one, over a 33 by 33
        // column centred on the corpse.
        for (class_2338 pos : class_2338.method_10094(corpseX - 16, abyss.method_31607(), corpseZ - 16, corpseX + 16, abyss.method_31600() - 1, corpseZ + 16)) {
            chestWithLoot |= abyss.method_8321(pos) instanceof class_2595 chest && !chest.method_5438(0).method_7960();
        }
        assertTrue(chestWithLoot, "a corpse chest holds its loot");
        game.stop();
    }
}
