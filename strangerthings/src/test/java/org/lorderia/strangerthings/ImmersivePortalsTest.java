/*
 * Runs one game with Immersive Portals enabled, shared by the whole class: start sets the mods
 * property and then builds the game, and stop ends it after both tests. The tests move the player
 * with moveTo, which places him, ticks once so that any portal crossing takes effect, and returns
 * the world he ends up in. printed checks command output, and portals lists the portal entities
 * near the player. Because the game is shared, each test ends by putting the player back at the
 * Overworld origin, so the other test starts from a known place whatever order they run in.
 */
package org.lorderia.strangerthings;

import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lorderia.strangerthings.entity.DemogorgonEntity;
import org.lorderia.strangerthings.world.dimension.AbyssDimension;
import org.lorderia.strangerthings.world.dimension.UpsideDownDimension;
import qouteall.imm_ptl.core.portal.Portal;
import qouteall.imm_ptl.core.portal.global_portals.GlobalPortalStorage;

import java.util.List;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** With Immersive Portals installed: rifts are its portal pairs, and the Upside Down's ceiling leads to the Abyss. */
class ImmersivePortalsTest {
    private static HostedGame game;

    @BeforeAll
    static void start() {
        // Set before the game is made, so the property is already in place when the host starts.
        System.setProperty("mods", "immersive_portals");
        game = new HostedGame();
    }

    @AfterAll
    static void stop() {
        game.stop();
    }

    private static class_3222 player() {
        return game.host().player();
    }

    private static class_3218 world(net.minecraft.class_5321<class_1937> key) {
        return game.host().server().method_3847(key);
    }

    /** Moves the player (as /tp does), lets a tick pass and answers the world he is in then. */
    private static class_1937 moveTo(class_3218 world, double x, double y, double z) {
        player().method_48105(world, x, y, z, Set.of(), 0, 0);
        // The single tick lets a crossing happen before the player's world is read back.
        game.tick(1);
        return player().method_37908();
    }

    private static boolean printed(List<String> lines, String text) {
        return lines.stream().anyMatch(line -> line.contains(text));
    }

    private static List<Portal> portals(class_3218 world) {
        // The search is made around the player, not over the whole world, so the result depends on
        // where he stands when it is called.
        return world.method_8390(Portal.class, player().method_5829().method_1014(64), Portal::method_5805);
    }

    @Test
    void riftsCarryThePlayerThroughAndBack() {
        class_3218 overworld = world(class_1937.field_25179);
        class_3218 upsideDown = world(UpsideDownDimension.UPSIDE_DOWN_LEVEL_KEY);
        moveTo(overworld, 0.5, 64, 0.5);
        assertTrue(printed(game.run("/rift create"), "Created Upside Down rift portal"));
        // The player stands at z 0.5 and the rift is made two blocks ahead, so moving to z 3.5
        // walks him through it into the Upside Down.
        assertEquals(upsideDown, moveTo(overworld, 0.5, 64, 3.5), "through the rift two blocks ahead");
        // Standing at the same spot on the partner's side must not send him back, because the
        // crossing set a cooldown.
        assertEquals(upsideDown, moveTo(upsideDown, 0.5, 64, 3.5), "not back while on the cooldown the rift set");
        // The 40 ticks outlast that cooldown, and stepping back to z 1.5 first puts him on the
        // near side, so the next move crosses again.
        game.tick(40);
        moveTo(upsideDown, 0.5, 64, 1.5);
        assertEquals(overworld, moveTo(upsideDown, 0.5, 64, 3.5), "back through its partner");
        assertTrue(printed(game.run("/rift remove"), "Removed 1 rift(s)"));
        // Removal is given 60 ticks before both worlds are searched, because the closing portals
        // are not checked at once.
        game.tick(60);
        assertTrue(portals(overworld).isEmpty() && portals(upsideDown).isEmpty(), "both portals closed");

        // A floor rift: a Demogorgon emerges to hunt the player; the ground under the rift is left out of the player's
        // collisions, so he falls in, and is flung out of its partner.
        assertTrue(printed(game.run("/demogorgon rift 16"), "rift sequence started"));
        game.tick(160);
        List<DemogorgonEntity> demogorgons = overworld.method_8390(DemogorgonEntity.class, player().method_5829().method_1014(32), e -> true);
        assertTrue(!demogorgons.isEmpty() && demogorgons.get(0).method_5968() == player(), "a Demogorgon hunts the player");
        demogorgons.forEach(DemogorgonEntity::method_31472);
        // The first rift pair is already closed, so the first portal found near the player is the
        // floor rift just opened.
        Portal floor = portals(overworld).get(0);
        // Placing him half a block above the floor portal lets him drop into it.
        moveTo(overworld, floor.method_23317(), floor.method_23318() + 0.5, floor.method_23321());
        game.tick(10);
        assertEquals(upsideDown, player().method_37908());
        // Ending more than a block above the partner shows that he was pushed up out of it and not
        // just set down at its position.
        assertTrue(player().method_23318() > floor.method_23318() + 1, "flung out above the partner");
        // Puts him back at the Overworld origin, a known place for the other test.
        moveTo(overworld, 0.5, 64, 0.5);
        game.tick(40);
    }

    @Test
    void skyFallLowersTheUpsideDownCeilingThatLeadsToTheAbyss() {
        class_3218 upsideDown = world(UpsideDownDimension.UPSIDE_DOWN_LEVEL_KEY);
        class_3218 abyss = world(AbyssDimension.ABYSS_LEVEL_KEY);
        moveTo(upsideDown, 0.5, 64, 0.5);
        class_2338 nearCeiling = new class_2338(3, 318, 0);
        // A block at y 318 sits just below the ceiling at 320, inside the span the ceiling will
        // pass through.
        upsideDown.method_8501(nearCeiling, class_2246.field_10340.method_9564());
        assertTrue(printed(game.run("/skyfall status"), "Ceiling Y: §f320.0"));
        assertTrue(printed(game.run("/skyfall start 5"), "The sky begins to fall"));
        // After these 20 ticks the status reports the ceiling at 315.0 instead of 320.0, so it has
        // passed y 318.
        game.tick(20);
        assertTrue(upsideDown.method_8320(nearCeiling).method_26215(), "the ceiling broke the block it passed");
        assertTrue(printed(game.run("/skyfall status"), "Ceiling Y: §f315.0"));
        // The first global portal of the Upside Down stands at the ceiling's height: 315 here and
        // 320 again after the reset, within 0.01.
        assertEquals(315, GlobalPortalStorage.getGlobalPortals(upsideDown).get(0).method_23318(), 0.01);
        assertTrue(printed(game.run("/skyfall stop"), "The sky has stopped"));
        assertTrue(printed(game.run("/skyfall reset"), "restored to its original position"));
        assertEquals(320, GlobalPortalStorage.getGlobalPortals(upsideDown).get(0).method_23318(), 0.01);

        // y 330 lies above the Upside Down's 320 ceiling, so this move crosses into the Abyss.
        assertEquals(abyss, moveTo(upsideDown, 0.5, 330, 0.5), "above the Upside Down's top: the Abyss");
        // Ten ticks pass before chunk 12, 12 below is checked, while the player stays in the
        // Abyss.
        game.tick(10);
        assertTrue(upsideDown.method_8393(12, 12), "the Upside Down beneath is kept loaded for the view down");
        // y -5 lies below the Abyss's floor, so this move crosses the other way.
        assertEquals(upsideDown, moveTo(abyss, 0.5, -5, 0.5), "below the Abyss's floor: the Upside Down");
        // Leaves the player in the Overworld, so the other test starts from there.
        moveTo(world(class_1937.field_25179), 0.5, 64, 0.5);
    }
}
