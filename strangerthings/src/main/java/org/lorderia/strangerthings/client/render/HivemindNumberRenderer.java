/*
 * Assigns numbers to nearby HivemindMember entities, revealing them one at a time after the
 * feature is switched on, and draws each number as red text above its entity. refreshCache
 * rebuilds the numbers at most once per world tick: entities within 128 blocks on each axis are
 * sorted by numeric id and numbered from 1, keeping only as many as have been revealed so far.
 * getRenderData turns a number's reveal time into scale, alpha and lift values, which renderLabel
 * consumes. All state is static and shared by every caller.
 */
package org.lorderia.strangerthings.client.render;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_4587;
import net.minecraft.class_4597;

import org.joml.Matrix4f;
import org.lorderia.strangerthings.entity.HivemindMember;

/**
 * Tracks hivemind entities near the player and provides render data for their number labels.
 * Numbers are assigned sequentially by entity ID, independent of distance.
 */
@Environment(EnvType.CLIENT)
public class HivemindNumberRenderer {
    private static boolean enabled = false;
    /**
     * World time captured when enabling; the reveal schedule counts from it. It is left unchanged
     * if no world is loaded at that moment.
     */
    private static long enabledTime = 0;

    private static final double RANGE = 128.0;
    private static final Map<Integer, Integer> entityNumbers = new HashMap<>();
    /**
     * Long.MIN_VALUE never equals a real world time, so it forces the next call to rebuild.
     */
    private static long lastCacheTick = Long.MIN_VALUE;
    /**
     * Ticks since enabling at the latest rebuild; getRenderData adds the partial tick to it.
     */
    private static long lastTicksActive = 0;
    /**
     * Id of the entity holding number visibleCount in the latest rebuild; it stays −1 when fewer
     * entities than that were found.
     */
    private static int newestEntityId = -1;

    /**
     * scale multiplies the base text size, alpha runs from 0 to 1, and yOffset lifts the label
     * during its reveal.
     */
    @Environment(EnvType.CLIENT)
    public record RenderData(int number, float scale, float alpha, float yOffset) {}

    /**
     * Acts only on real transitions. Turning on restarts the reveal clock and forces a rebuild;
     * turning off clears the numbers.
     */
    public static void setEnabled(boolean value) {
        if (value && !enabled) {
            class_310 client = class_310.method_1551();
            if (client.field_1687 != null) {
                enabledTime = client.field_1687.method_8510();
            }
            lastCacheTick = Long.MIN_VALUE;
        } else if (!value && enabled) {
            entityNumbers.clear();
            newestEntityId = -1;
        }

        enabled = value;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * Returns null when disabled, when no world or player is loaded, when the entity has no
     * number, or when its reveal has not started.
     */
    public static RenderData getRenderData(int entityId) {
        if (!enabled) {
            return null;
        }

        class_310 client = class_310.method_1551();
        if (client.field_1687 == null || client.field_1724 == null) {
            return null;
        }

        refreshCache(client);

        Integer number = entityNumbers.get(entityId);
        if (number == null) {
            return null;
        }

        float tickProgress = client.method_60646().method_60637(true);
        // Each number appears 2 ticks after the previous one and animates over 6 ticks. For
        // example, number 3 with lastTicksActive 5 and tick progress 0.5 gives revealTick 4,
        // progress 0.25, ease ≈ 0.58 and yOffset ≈ 0.20.
        float revealTick = (number - 1) * 2.0f;
        float ticksSinceReveal = (float) lastTicksActive - revealTick;
        float exactTicksSinceReveal = ticksSinceReveal + tickProgress;
        float revealDuration = 6.0f;
        float progress = exactTicksSinceReveal / revealDuration;

        if (progress < 0.0f) {
            return null;
        }

        if (progress > 1.0f) {
            progress = 1.0f;
        }

        float ease = 1.0f - (float) Math.pow(1.0f - progress, 3.0);
        // easeOutBack overshoots 1 partway through, so the scale swells past its final 1.1 before
        // settling; it starts at 0.7.
        float scale = 0.7f + 0.4f * easeOutBack(progress);
        float alpha = ease;
        float yOffset = 0.35f * ease;

        return new RenderData(number, scale, alpha, yOffset);
    }

    /**
     * Draws the number centered above the entity, facing the camera. When the sneaking flag is
     * false, it draws once with field_33994 at the given light, then again with field_33993 at
     * emissiveLight. When sneaking, it draws once with field_33993 at the given light.
     */
    public static void renderLabel(class_4587 matrices, class_4597 vertexConsumers, int light, RenderData data, float height, boolean sneaking) {
        // Labels at or below 1% alpha are skipped.
        if (data.alpha() <= 0.01f) {
            return;
        }

        class_2561 text = class_2561.method_43470(Integer.toString(data.number()));
        boolean seeThrough = !sneaking;

        matrices.method_22903();
        // Height plus 0.5 puts the label above the entity, and yOffset raises it further as it
        // fades in.
        matrices.method_22904(0.0, height + 0.5 + data.yOffset(), 0.0);
        // Rotates by the camera's orientation, so the text plane faces the viewer.
        matrices.method_22907(class_310.method_1551().field_1773.method_19418().method_23767());

        float scale = 0.032f * data.scale();
        // Negating y flips the text vertically; 0.032 scales font units down to world size.
        matrices.method_22905(scale, -scale, scale);

        Matrix4f posMatrix = matrices.method_23760().method_23761();
        class_327 textRenderer = class_310.method_1551().field_1772;
        float x = -textRenderer.method_27525(text) / 2.0f;
        // Alpha is clamped to 0–255 and packed into the top byte above the fixed 0xFF0000 red.
        int alpha = Math.min(255, Math.max(0, (int) (data.alpha() * 255.0f)));
        int color = (alpha << 24) | 0xFF0000;

        textRenderer.method_30882(text, x, 0, color, false, posMatrix, vertexConsumers,
                seeThrough ? class_327.class_6415.field_33994 : class_327.class_6415.field_33993,
                0, light);

        if (seeThrough) {
            int emissiveLight = 0xF000F0;
            textRenderer.method_30882(text, x, 0, color, false, posMatrix, vertexConsumers,
                    class_327.class_6415.field_33993,
                    0, emissiveLight);
        }

        // Pops the push done before the translate, so the caller's matrix state is restored.
        matrices.method_22909();
    }

    /**
     * Back-easing curve: it returns 0 at t = 0 and 1 at t = 1, but exceeds 1 in between because of
     * the c1 term.
     */
    private static float easeOutBack(float t) {
        float c1 = 1.70158f;
        float c3 = c1 + 1.0f;
        float t1 = t - 1.0f;
        return 1.0f + c3 * t1 * t1 * t1 + c1 * t1 * t1;
    }

    /**
     * Rebuilds at most once per world time value. Each rebuild renumbers everything from scratch,
     * so entities leaving range free up their numbers.
     */
    private static void refreshCache(class_310 client) {
        long worldTime = client.field_1687.method_8510();
        if (worldTime == lastCacheTick) {
            return;
        }

        lastCacheTick = worldTime;
        entityNumbers.clear();
        newestEntityId = -1;

        // Clamped at 0, so a world time behind enabledTime still reveals the first number.
        long ticksActive = Math.max(0, worldTime - enabledTime);
        lastTicksActive = ticksActive;
        // One more entity every 2 ticks: 0 ticks shows 1 and 5 ticks shows 3.
        int visibleCount = (int) (ticksActive / 2) + 1;

        class_243 playerPos = client.field_1724.method_19538();
        // A 256-block cube centered on the player.
        class_238 searchBox = new class_238(
                playerPos.field_1352 - RANGE,
                playerPos.field_1351 - RANGE,
                playerPos.field_1350 - RANGE,
                playerPos.field_1352 + RANGE,
                playerPos.field_1351 + RANGE,
                playerPos.field_1350 + RANGE
        );

        List<class_1309> hivemindEntities = client.field_1687.method_8390(
                class_1309.class,
                searchBox,
                entity -> entity instanceof HivemindMember
        );

        // Sorting by numeric id makes numbering independent of distance and stable while the set
        // of entities in range stays the same.
        hivemindEntities.sort(Comparator.comparingInt(class_1297::method_5628));

        int number = 1;
        for (class_1309 entity : hivemindEntities) {
            // Entities beyond the revealed count get no number, so getRenderData returns null for
            // them.
            if (number > visibleCount) {
                break;
            }

            entityNumbers.put(entity.method_5628(), number);
            if (number == visibleCount) {
                newestEntityId = entity.method_5628();
            }
            number++;
        }
    }
}
