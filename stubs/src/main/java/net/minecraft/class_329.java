// Stand-in for Minecraft 1.21.1's client.gui.hud.InGameHud (intermediary class_329): the overlay message above the
// hotbar and its time left; drawing the HUD draws nothing, then Fabric's HUD callbacks run as they do in the game.
package net.minecraft;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;

public class class_329 {
    private class_2561 overlayMessage;
    private int overlayRemaining;
    private boolean overlayTinted;

    public void method_1758(class_2561 message, boolean tinted) {
        this.overlayMessage = message;
        this.overlayRemaining = 60;
        this.overlayTinted = tinted;
    }

    public void method_1732(class_2561 description) {
        method_1758(class_2561.method_43469("record.nowPlaying", description), true);
    }

    public void method_1821() {
        if (overlayRemaining > 0) {
            --overlayRemaining;
            if (overlayRemaining == 0) {
                overlayMessage = null;
            }
        }
    }

    public void method_1753(class_332 context, class_9779 tickCounter) {
        HudRenderCallback.EVENT.invoker().onHudRender(context, tickCounter);
    }
}
