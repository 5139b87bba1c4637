package org.lorderia.strangerthings;

import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;
import org.lorderia.strangerthings.ability.WillsPowerManager;
import org.lorderia.strangerthings.world.VecnaLairGenerator;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The music escape from Vecna's curse, started by a disc put into a jukebox and by the Walkman, with the use key;
 * the lair's walls refuse the attack key; reaching the lair's exit ends the escape.
 */
class MusicEscapeTest {
    private static boolean printed(List<String> lines, String text) {
        return lines.stream().anyMatch(line -> line.contains(text));
    }

    @Test
    void discInJukeboxAndWalkmanStartTheEscapeAndTheExitEndsIt() {
        HostedGame game = new HostedGame(true, dir -> { });
        class_3222 player = game.host().player();
        game.run("/setblock ~1 ~ ~ minecraft:jukebox");
        game.run("/give Player strangerthings:music_disc_kate_bush");
        game.run("/vecnakill delayed Player");
        game.run("/tp @s ~ ~ ~ -90 60");
        game.host().press("key.use", "tap");
        List<String> escape = game.tick(3);
        assertTrue(printed(escape, "strangerthings:music_escape MusicEscapePayload[type=0, musicDiscId=strangerthings:music_disc.kate_bush"), escape.toString());
        assertTrue(VecnaLairGenerator.isInLair(player));

        game.run("/tp @s ~ ~ ~ 0 90");
        game.tick(40);
        game.host().press("key.attack", "tap");
        List<String> refused = game.tick(3);
        assertTrue(refused.contains("[action bar] §4§oVecna's power holds these walls together."), refused.toString());

        List<String> exit = game.run("/tp 300090 70 330");
        exit.addAll(game.tick(2));
        assertTrue(printed(exit, "MusicEscapePayload[type=1, musicDiscId=, success=true]"), exit.toString());
        assertTrue(WillsPowerManager.hasPowers(player) && !VecnaLairGenerator.isInLair(player));

        game.run("/give Player strangerthings:walkman");
        game.run("/vecnakill delayed Player");
        game.host().press("key.use", "tap");
        List<String> walkman = game.tick(3);
        assertTrue(printed(walkman, "MusicEscapePayload[type=0, musicDiscId=strangerthings:music_disc.kate_bush"), walkman.toString());
        assertTrue(VecnaLairGenerator.isInLair(player));
        game.stop();
    }
}
