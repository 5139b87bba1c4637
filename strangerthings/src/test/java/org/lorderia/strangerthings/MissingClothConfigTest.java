package org.lorderia.strangerthings;

import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Mod Menu's "Configure" without Cloth Config: the mod's own "Cloth Config Missing" screen, closed with Back. */
class MissingClothConfigTest {
    @Test
    void modMenuShowsTheMissingScreen() {
        // Only Mod Menu is loaded, without Cloth Config, so the mod's own missing screen is shown
        // instead.
        System.setProperty("mods", "modmenu");
        HostedGame game = new HostedGame(true, dir -> { });
        game.tick(1);
        List<String> out = game.during(game.host()::modmenu);
        // The screen offers a Back button and nothing else.
        assertTrue(out.contains("[screen] MissingClothConfigScreen \"Cloth Config Missing\" [[Back]]"), out.toString());
        assertTrue(game.host().click("Back"));
        assertNull(game.host().client().field_1755);
        game.stop();
    }
}
