/*
 * Awakens the Upside Down and ticks 300 times with the player in the Overworld, where none of the
 * three mod monster types may appear. It then moves him to the Upside Down origin and, after 150
 * ticks, expects some there. upsideDownMonsters counts the entities of those three types in one
 * world. The same count is matched against the reply of /purge monsters, so the purge must report
 * exactly the monsters that were counted.
 */
package org.lorderia.strangerthings;

import net.minecraft.class_3218;
import org.junit.jupiter.api.Test;
import org.lorderia.strangerthings.init.ModEntities;
import org.lorderia.strangerthings.world.dimension.UpsideDownDimension;

import java.util.List;
import java.util.Set;
import java.util.stream.StreamSupport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Once awakened, the Upside Down's monsters spawn on their own near a player there, in the dark; none in the Overworld. */
class NaturalSpawnsTest {
    private static long upsideDownMonsters(class_3218 world) {
        return StreamSupport.stream(world.method_27909().spliterator(), false).filter(entity -> entity.method_5864() == ModEntities.DEMOGORGON
            || entity.method_5864() == ModEntities.DEMODOG || entity.method_5864() == ModEntities.DEMO_BAT).count();
    }

    @Test
    void upsideDownMonstersSpawnNaturallyThereOnly() {
        HostedGame game = new HostedGame();
        game.run("/upsidedown awaken");
        class_3218 overworld = game.host().server().method_30002();
        game.tick(300);
        assertEquals(0, upsideDownMonsters(overworld), "no natural spawns of the mod's monsters in the Overworld");

        class_3218 upsideDown = game.host().server().method_3847(UpsideDownDimension.UPSIDE_DOWN_LEVEL_KEY);
        game.host().player().method_48105(upsideDown, 0.5, 64, 0.5, Set.of(), 0, 0);
        game.tick(150);
        long spawned = upsideDownMonsters(upsideDown);
        assertTrue(spawned > 0, "monsters spawned in the Upside Down");
        List<String> out = game.run("/purge monsters");
        // The reply must name the same number as the count, so no monster may spawn or despawn
        // between the count and the purge; §e and §f are color codes within the message.
        assertTrue(out.stream().anyMatch(line -> line.contains("Removed §e" + spawned + "§f Upside Down mobs")), out.toString());
        game.stop();
    }
}
