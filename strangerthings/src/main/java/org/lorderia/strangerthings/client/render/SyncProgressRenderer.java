package org.lorderia.strangerthings.client.render;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_9779;

/**
 * Renders HUD progress bar during Upside Down synchronization
 * Shows progress percentage and chunk counts
 */
@Environment(EnvType.CLIENT)
public class SyncProgressRenderer {

    /**
     * active is true only between an unfinished update and a finished one. After a finished
     * update, the completion message shows for FINISHED_DISPLAY_MS instead.
     */
    private static volatile boolean active = false;
    private static int chunksProcessed = 0;
    private static int chunksTotal = 0;
    private static int blocksChanged = 0;
    private static long finishedTime = 0;
    private static final long FINISHED_DISPLAY_MS = 3000;

    public static void register() {
        HudRenderCallback.EVENT.register(SyncProgressRenderer::render);
    }

    /**
     * Updates the progress state
     *
     * @param processed Number of chunks processed so far
     * @param total Total number of chunks to process
     * @param blocks Total blocks changed so far
     * @param finished Whether the sync operation is complete
     */
    public static void updateProgress(int processed, int total, int blocks, boolean finished) {
        chunksProcessed = processed;
        chunksTotal = total;
        blocksChanged = blocks;

        // Each finished update restarts the 3000 ms completion window. A later unfinished update
        // sets active again, and the bar then takes precedence over the message.
        if (finished) {
            finishedTime = System.currentTimeMillis();
        }

        active = !finished;
    }

    private static void render(class_332 context, class_9779 tickCounter) {
        // A finishedTime of 0 means no completion has been recorded, so nothing shows before the
        // first finished update.
        boolean showFinished = finishedTime > 0 && (System.currentTimeMillis() - finishedTime) < FINISHED_DISPLAY_MS;

        if (!active && !showFinished) {
            return;
        }

        class_310 client = class_310.method_1551();
        class_327 textRenderer = client.field_1772;

        int screenWidth = client.method_22683().method_4486();
        int screenHeight = client.method_22683().method_4502();

        // HUD bar dimensions
        int barWidth = 200;
        int barHeight = 10;
        // The bar is centred horizontally and sits 60 units above the bottom edge. For example, a
        // screen width of 480 gives barX 140.
        int barX = (screenWidth - barWidth) / 2;
        int barY = screenHeight - 60;

        // Show completion message when finished
        if (showFinished && !active) {
            String completeText = "Upside Down sync complete! " + blocksChanged + " blocks changed.";
            int textWidth = textRenderer.method_1727(completeText);
            context.method_25303(textRenderer, completeText, (screenWidth - textWidth) / 2, barY - 2, 0x55FF55);

            // Clear finished state after display time
            if ((System.currentTimeMillis() - finishedTime) >= FINISHED_DISPLAY_MS) {
                finishedTime = 0;
            }
            return;
        }

        // Calculate progress
        float progress = chunksTotal > 0 ? (float) chunksProcessed / chunksTotal : 0;
        int filledWidth = (int) (barWidth * progress);

        int percent = (int) (progress * 100);

        // Draw label above the bar
        String label = "Syncing Upside Down... " + chunksProcessed + "/" + chunksTotal + " chunks (" + percent + "%)";
        int labelWidth = textRenderer.method_1727(label);
        context.method_25303(textRenderer, label, (screenWidth - labelWidth) / 2, barY - 14, 0xFFFFFF);

        // Draw bar background (dark)
        context.method_25294(barX, barY, barX + barWidth, barY + barHeight, 0xAA333333);

        // Draw progress fill (red to green gradient based on progress)
        int r = (int) (255 * (1 - progress));
        int g = (int) (255 * progress);
        int color = 0xAA000000 | (r << 16) | (g << 8);
        context.method_25294(barX, barY, barX + filledWidth, barY + barHeight, color);

        // Draw border
        context.method_25292(barX - 1, barX + barWidth, barY - 1, 0xFFAAAAAA);
        context.method_25292(barX - 1, barX + barWidth, barY + barHeight, 0xFFAAAAAA);
        context.method_25301(barX - 1, barY - 1, barY + barHeight, 0xFFAAAAAA);
        context.method_25301(barX + barWidth, barY - 1, barY + barHeight, 0xFFAAAAAA);

        // Draw blocks changed count below the bar
        String blocksText = blocksChanged + " blocks changed";
        int blocksTextWidth = textRenderer.method_1727(blocksText);
        context.method_25303(textRenderer, blocksText, (screenWidth - blocksTextWidth) / 2, barY + barHeight + 4, 0xAAAAAA);
    }
}
