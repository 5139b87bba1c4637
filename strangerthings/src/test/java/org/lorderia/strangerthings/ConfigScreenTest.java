/*
 * Starts a client-mode game with Mod Menu and Cloth Config added through the "mods" system
 * property. It opens the mod's config screen, sets entries by their labels and saves. It then
 * checks the JSON file and /stconfig show. System.setProperty is process-wide, so the property
 * stays set for anything that runs later in the same JVM.
 */
package org.lorderia.strangerthings;

import host.Host;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Mod Menu's "Configure" with Cloth Config installed: the mod's config screen, edited and saved with its button. */
class ConfigScreenTest {
    @Test
    void savedEntriesReachTheConfigFile() throws IOException {
        System.setProperty("mods", "modmenu,cloth-config");
        // The preparation step is empty, so no config file exists yet and the screen opens on the
        // default rift limit of 1.
        HostedGame game = new HostedGame(true, dir -> { });
        game.tick(1);
        Host host = game.host();
        List<String> opened = game.during(host::modmenu);
        assertTrue(opened.contains("[entry] Max Simultaneous Rifts: 1"), opened.toString());
        host.set("Vecna Stalker false");
        host.set("Max Simultaneous Rifts 99");
        // The click reports false while 99 exceeds the entry's maximum; 5 is then accepted and
        // saved.
        assertFalse(host.click("Save & Quit"), "a value over the entry's maximum is not saved");
        host.set("Max Simultaneous Rifts 5");
        host.set("Demogorgon Spawn Chance 0.5");
        assertTrue(host.click("Save & Quit"));
        String saved = Files.readString(game.dir().resolve("config/strangerthings.json"));
        assertTrue(saved.contains("\"vecnaStalkerEnabled\": false") && saved.contains("\"maxSimultaneousRifts\": 5")
            && saved.contains("\"demogorgonSpawnChance\": 0.5"), saved);
        assertTrue(game.run("/stconfig show").toString().contains("Max Simultaneous: 5"));
        game.stop();
    }
}
