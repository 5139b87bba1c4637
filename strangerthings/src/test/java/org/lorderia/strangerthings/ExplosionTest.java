package org.lorderia.strangerthings;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import org.junit.jupiter.api.Test;
import org.lorderia.strangerthings.world.dimension.UpsideDownDimension;

import static org.junit.jupiter.api.Assertions.assertTrue;

/** Summoned TNT: its Overworld crater is mirrored in the Upside Down, and the Void's black concrete withstands it. */
class ExplosionTest {
    @Test
    void tntCraterReachesTheUpsideDownAndTheVoidConcreteStands() {
        HostedGame game = new HostedGame();
        class_3218 overworld = game.host().server().method_30002();
        class_3218 upsideDown = game.host().server().method_3847(UpsideDownDimension.UPSIDE_DOWN_LEVEL_KEY);
        // A rift is created first. The crater is then checked at the same position, (6, 62, 3), in
        // both worlds.
        game.run("/rift create");
        game.run("/summon minecraft:tnt 6 64 3");
        game.tick(100);
        assertTrue(overworld.method_8320(new class_2338(6, 62, 3)).method_26215(), "the crater in the Overworld");
        assertTrue(upsideDown.method_8320(new class_2338(6, 62, 3)).method_26215(), "the crater in the Upside Down");

        // Into the Void from a tank; TNT dropped through a hole in its ceiling lands on dirt by its wall.
        game.run("/fill 5 63 5 9 67 9 minecraft:black_concrete");
        game.run("/fill 6 64 6 8 66 8 minecraft:water");
        game.run("/tp @s 7 64 7");
        // 100 ticks in the water tank take the player into the Void.
        game.tick(100);
        // TNT summoned at y 105 falls through this opening at y 70 and lands on the dirt at y 41.
        game.run("/setblock 200049 70 200000 minecraft:air");
        game.run("/setblock 200049 41 200000 minecraft:dirt");
        game.run("/summon minecraft:tnt 200049 105 200000");
        game.tick(90);
        assertTrue(overworld.method_8320(new class_2338(200049, 41, 200000)).method_26215(), "the dirt is blown up");
        // This block is one east and one up from the blown dirt, in the Void's wall. It must still
        // be standing.
        assertTrue(overworld.method_8320(new class_2338(200050, 42, 200000)).method_27852(class_2246.field_10458), "the wall stands");
        game.stop();
    }
}
