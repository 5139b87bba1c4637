// Stand-in for Minecraft 1.21.1's server.network.ServerPlayerInteractionManager (intermediary class_3225): the
// player's game mode.
package net.minecraft;

public class class_3225 {
    private class_1934 gameMode = class_1934.field_9215;

    public class_1934 method_14257() {
        return gameMode;
    }

    public boolean method_30118(class_1934 gameMode) {
        if (gameMode == this.gameMode) {
            return false;
        }
        this.gameMode = gameMode;
        return true;
    }
}
