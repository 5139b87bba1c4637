/*
 * Takes one client-mode game through two music escapes. Each time the player is marked with
 * /vecnakill delayed and then taps the use key: first with the disc on a jukebox beside him, later
 * with the Walkman. Progress is read from what the host prints: MusicEscapePayload with type 0 for
 * a start and type 1 with success for the end, an action bar line for the refused attack, and a
 * LairBoulderPayload line whose coordinates locate a falling boulder. boulderBlocks then counts
 * that boulder's blocks in the lair world.
 */
package org.lorderia.strangerthings;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;
import org.lorderia.strangerthings.ability.WillsPowerManager;
import org.lorderia.strangerthings.world.VecnaLairGenerator;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The music escape from Vecna's curse, started by a disc put into a jukebox and by the Walkman, with the use key;
 * the lair's walls refuse the attack key; boulders fall on the way; reaching the lair's exit ends the escape and takes
 * away the boulders still falling.
 */
class MusicEscapeTest {
    private static boolean printed(List<String> lines, String text) {
        return lines.stream().anyMatch(line -> line.contains(text));
    }

    /** The falling boulder's blocks in the 20 blocks of air below where it started. */
    private static int boulderBlocks(class_3218 world, class_2338 start) {
        // The box reaches 3 blocks to each side, 3 above and 20 below the start, so a boulder is
        // counted anywhere along its fall; a block of either field_29031 or field_23869 counts.
        int count = 0;
        for (class_2338 pos : class_2338.method_10097(start.method_10069(-3, -20, -3), start.method_10069(3, 3, 3))) {
            if (world.method_8320(pos).method_27852(class_2246.field_29031) || world.method_8320(pos).method_27852(class_2246.field_23869)) {
                count++;
            }
        }
        return count;
    }

    @Test
    void discInJukeboxAndWalkmanStartTheEscapeAndTheExitEndsIt() {
        HostedGame game = new HostedGame(true, dir -> { });
        class_3222 player = game.host().player();
        game.run("/setblock ~1 ~ ~ minecraft:jukebox");
        game.run("/give Player strangerthings:music_disc_kate_bush");
        game.run("/vecnakill delayed Player");
        // Yaw -90 faces east, toward the jukebox placed at ~1, and pitch 60 looks down at it.
        game.run("/tp @s ~ ~ ~ -90 60");
        game.host().press("key.use", "tap");
        List<String> escape = game.tick(3);
        assertTrue(printed(escape, "strangerthings:music_escape MusicEscapePayload[type=0, musicDiscId=strangerthings:music_disc.kate_bush"), escape.toString());
        assertTrue(VecnaLairGenerator.isInLair(player));

        // Pitch 90 aims the attack tap at the block straight below the player; the action bar
        // refusal is what shows that the block held.
        game.run("/tp @s ~ ~ ~ 0 90");
        game.tick(40);
        game.host().press("key.attack", "tap");
        List<String> refused = game.tick(3);
        assertTrue(refused.contains("[action bar] §4§oVecna's power holds these walls together."), refused.toString());

        // Ticks are added one at a time, up to 100, until a type 0 LairBoulderPayload appears;
        // each round resets the matcher on all the output so far joined into one text.
        List<String> boulder = game.run("/tp 300090 70 200");
        Matcher falling = Pattern.compile("LairBoulderPayload\\[type=0, x=([-\\d.]+), y=([-\\d.]+), z=([-\\d.]+)").matcher("");
        for (int i = 0; i < 100 && !falling.reset(String.join("\n", boulder)).find(); i++) {
            boulder.addAll(game.tick(1));
        }
        // find(0) searches again from the start so the groups are set, and it fails with the whole
        // output if the loop ran out without finding a boulder.
        assertTrue(falling.find(0), boulder.toString());
        game.tick(2);
        // The payload's decimal coordinates are parsed and turned into the block where the boulder
        // started.
        class_2338 start = class_2338.method_49637(Double.parseDouble(falling.group(1)), Double.parseDouble(falling.group(2)),
            Double.parseDouble(falling.group(3)));
        class_3218 lair = (class_3218) player.method_37908();
        assertTrue(boulderBlocks(lair, start) > 0, "a boulder falls");

        // z 330 is the exit on this route, and reaching it must end the escape with type 1 and
        // success. The same box must then hold no boulder blocks, so boulders still falling are
        // taken away and not left mid-air.
        List<String> exit = game.run("/tp 300090 70 330");
        exit.addAll(game.tick(2));
        assertTrue(printed(exit, "MusicEscapePayload[type=1, musicDiscId=, success=true]"), exit.toString());
        assertEquals(0, boulderBlocks(lair, start), "no boulder is left hanging in the air");
        assertTrue(WillsPowerManager.hasPowers(player) && !VecnaLairGenerator.isInLair(player));

        game.run("/give Player strangerthings:walkman");
        // The player is marked again before the Walkman is used, and the escape it starts reports
        // the same disc id as the jukebox did.
        game.run("/vecnakill delayed Player");
        game.host().press("key.use", "tap");
        List<String> walkman = game.tick(3);
        assertTrue(printed(walkman, "MusicEscapePayload[type=0, musicDiscId=strangerthings:music_disc.kate_bush"), walkman.toString());
        assertTrue(VecnaLairGenerator.isInLair(player));
        game.stop();
    }
}
