/*
 * Shows a prompt asking whether the existing world should be copied into the Upside Down, and
 * sends the answer to the server as a SyncResponsePayload. Setup places two side-by-side buttons
 * below the vertical center; one sends true and the other false, and each then closes the screen.
 * Rendering stacks the title, two body lines and a warning above the buttons. Escape also closes
 * the screen, and in that case no payload is sent.
 */
package org.lorderia.strangerthings.client.screen;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

import org.lorderia.strangerthings.network.SyncResponsePayload;

/**
 * Sync screen for the Upside Down.
 * Asks the player whether their world should be synced into the Upside Down
 * and sends the answer to the server.
 */
@Environment(EnvType.CLIENT)
public class UpsideDownSyncScreen extends class_437 {
    
    private static final class_2561 TITLE = class_2561.method_43470("The Upside Down");
    private static final class_2561 LINE_1 = class_2561.method_43470("The Upside Down in its current state won't have any of");
    private static final class_2561 LINE_2 = class_2561.method_43470("your existing builds. Would you like to sync your world?");
    private static final class_2561 WARNING = class_2561.method_43470("§7Note: This may cause some lag while syncing.");
    
    public UpsideDownSyncScreen() {
        super(TITLE);
    }
    
    @Override
    protected void method_25426() {
        int centerX = this.field_22789 / 2;
        int buttonY = this.field_22790 / 2 + 30;
        int buttonWidth = 120;
        int buttonHeight = 20;
        // With width 120 and gap 10, the left button spans centerX-125 to centerX-5 and the right
        // one spans centerX+5 to centerX+125, so the pair is centered with a 10-pixel gap; on a
        // 400-wide screen that is x 75–195 and 205–325.
        int gap = 10;
        
        // ── Sync World button ──
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Sync World"), btn -> {
            ClientPlayNetworking.send(new SyncResponsePayload(true));
            method_25419();
        }).method_46434(centerX - buttonWidth - gap / 2, buttonY, buttonWidth, buttonHeight).method_46431());
        
        // ── No Thanks button ──
        this.method_37063(class_4185.method_46430(class_2561.method_43470("No Thanks"), btn -> {
            ClientPlayNetworking.send(new SyncResponsePayload(false));
            method_25419();
        }).method_46434(centerX + gap / 2, buttonY, buttonWidth, buttonHeight).method_46431());
    }
    
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Calling super first draws the buttons added in method_25426, so the text below is
        // painted over that output.
        super.method_25394(context, mouseX, mouseY, delta);
        
        int centerX = this.field_22789 / 2;
        int startY = this.field_22790 / 2 - 40;
        
        // ── Title ──
        context.method_27534(this.field_22793, TITLE, centerX, startY, 0xFF5555);
        
        // ── Body text ──
        context.method_27534(this.field_22793, LINE_1, centerX, startY + 20, 0xFFFFFF);
        context.method_27534(this.field_22793, LINE_2, centerX, startY + 32, 0xFFFFFF);
        
        // ── Warning ──
        context.method_27534(this.field_22793, WARNING, centerX, startY + 52, 0xAAAAAA);
    }
    
    @Override
    public boolean method_25422() {
        // Returning true lets Escape close the screen, which goes through method_25419 without
        // sending any SyncResponsePayload.
        return true;
    }
    
    @Override
    public void method_25419() {
        super.method_25419();
    }
    
    @Override
    public boolean method_25421() {
        // Returning false keeps the game running while the prompt is open.
        return false;
    }
}
