package org.lorderia.strangerthings;

import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertTrue;

/** The update check on join, the stand-in update server serving the mod's own version: nothing is shown. */
class UpdateCheckSameVersionTest {
    @Test
    void theSameVersionIsNotAnnounced() throws Exception {
        // 1.0.0 is the version the mod reports itself running, so no "[Stranger Things]" line may
        // appear.
        List<String> out = UpdateCheckTest.joinServing("1.0.0");
        assertTrue(out.stream().noneMatch(line -> line.contains("[Stranger Things]")), out.toString());
    }
}
