// Stand-in for Minecraft 1.21.1's client.render.WorldRenderer (intermediary class_761): draws a frame of the client
// world in the game's order (fog colour, sky, terrain fog, entities, weather, clouds), firing Fabric's world render
// events on the way, and rebuilds the chunk sections marked for it (block models and colour providers) as the game's
// chunk builder does. Nothing reaches a screen.
package net.minecraft;

import java.util.LinkedHashSet;
import java.util.Set;

import com.mojang.blaze3d.systems.RenderSystem;
import net.fabricmc.fabric.api.client.rendering.v1.ColorProviderRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.DimensionRenderingRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.fabricmc.fabric.impl.client.rendering.WorldRenderContextImpl;
import org.joml.Matrix4f;

public class class_761 {
    private final class_310 client;
    private final class_898 entityRenderDispatcher;
    private final class_4597.class_4598 entityVertexConsumers = new class_4597.class_4598();
    // Chunk sections (x, y, z in section coordinates) to rebuild.
    private final Set<class_2338> sectionsToRebuild = new LinkedHashSet<>();

    public class_761(class_310 client, class_898 entityRenderDispatcher) {
        this.client = client;
        this.entityRenderDispatcher = entityRenderDispatcher;
    }

    public void method_18146(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        for (int z = (minZ - 1) >> 4; z <= (maxZ + 1) >> 4; z++) {
            for (int x = (minX - 1) >> 4; x <= (maxX + 1) >> 4; x++) {
                for (int y = (minY - 1) >> 4; y <= (maxY + 1) >> 4; y++) {
                    sectionsToRebuild.add(new class_2338(x, y, z));
                }
            }
        }
    }

    /**
     * The renderBlockOutline flag is ignored in this stub, so no outline is drawn around the
     * targeted block as the game would.
     */
    public void method_22710(class_9779 tickCounter, boolean renderBlockOutline, class_4184 camera, class_757 gameRenderer,
            class_765 lightmapTextureManager, Matrix4f positionMatrix, Matrix4f projectionMatrix) {
        class_638 world = client.field_1687;
        float tickDelta = tickCounter.method_60637(false);
        class_4587 matrices = new class_4587();
        matrices.method_34425(positionMatrix);
        WorldRenderContextImpl context = new WorldRenderContextImpl(world, matrices, entityVertexConsumers, camera, tickCounter);
        WorldRenderEvents.START.invoker().onStart(context);
        // No targeted entity: this client does not track the entity under the crosshair.
        entityRenderDispatcher.method_3941(world, camera, null);

        class_243 cameraPos = camera.method_19326();
        int viewDistanceChunks = client.field_1690.method_42503().method_41753();
        float viewDistance = viewDistanceChunks * 16.0F;
        boolean thickFog = world.method_28103().method_28110(class_3532.method_15357(cameraPos.field_1352), class_3532.method_15357(cameraPos.field_1351));
        class_758.method_3210(camera, tickDelta, world, viewDistanceChunks, 0.0F);
        class_758.method_3211(camera, class_758.class_4596.field_20945, viewDistance, thickFog, tickDelta);
        method_3257(positionMatrix, projectionMatrix, tickDelta, camera, thickFog,
                () -> class_758.method_3211(camera, class_758.class_4596.field_20945, viewDistance, thickFog, tickDelta));
        class_758.method_3211(camera, class_758.class_4596.field_20946, Math.max(viewDistance, 32.0F), thickFog, tickDelta);

        rebuildSections(world);

        WorldRenderEvents.BEFORE_ENTITIES.invoker().beforeEntities(context);
        double maxDistanceSq = viewDistance * viewDistance;
        for (class_1297 entity : world.method_18112()) {
            boolean hidden = entity == camera.method_19331() && client.field_1690.method_31044().method_31034();
            // Entities are culled here only by squared distance against the view distance, not by
            // the camera frustum and each renderer's own test as in the game.
            if (hidden || entity.method_5707(cameraPos) > maxDistanceSq) {
                continue;
            }
            double x = class_3532.method_16436(tickDelta, entity.field_6014, entity.method_23317()) - cameraPos.field_1352;
            double y = class_3532.method_16436(tickDelta, entity.field_6036, entity.method_23318()) - cameraPos.field_1351;
            double z = class_3532.method_16436(tickDelta, entity.field_5969, entity.method_23321()) - cameraPos.field_1350;
            // Every entity gets the fixed full-bright light value here, unlike the game, which
            // passes each entity's own light from the world.
            entityRenderDispatcher.method_3954(entity, x, y, z, entity.method_5705(tickDelta), tickDelta, matrices,
                    entityVertexConsumers, 0xF000F0);
        }
        entityVertexConsumers.method_22993();

        WorldRenderEvents.BEFORE_DEBUG_RENDER.invoker().beforeDebugRender(context);
        method_22714(lightmapTextureManager, tickDelta, cameraPos.field_1352, cameraPos.field_1351, cameraPos.field_1350);
        DimensionRenderingRegistry.CloudRenderer cloudRenderer = DimensionRenderingRegistry.getCloudRenderer(world.method_27983());
        if (cloudRenderer != null) {
            cloudRenderer.render(context);
        } else {
            method_3259(matrices, positionMatrix, projectionMatrix, tickDelta, cameraPos.field_1352, cameraPos.field_1351, cameraPos.field_1350);
        }
    }

    /**
     * No sky geometry is drawn in this stub: only the shader colour and depth mask change, where
     * the game draws the sky, sun, moon and stars.
     */
    public void method_3257(Matrix4f matrix4f, Matrix4f projectionMatrix, float tickDelta, class_4184 camera, boolean thickFog, Runnable fogCallback) {
        fogCallback.run();
        class_638 world = client.field_1687;
        if (thickFog || world.method_28103().method_28107() != class_5294.class_5401.field_25640) {
            return;
        }
        class_243 skyColor = world.method_23777(client.field_1773.method_19418().method_19326(), tickDelta);
        RenderSystem.depthMask(false);
        RenderSystem.setShaderColor((float) skyColor.field_1352, (float) skyColor.field_1351, (float) skyColor.field_1350, 1.0F);
        float starBrightness = world.method_23787(tickDelta);
        if (starBrightness > 0.0F) {
            RenderSystem.setShaderColor(starBrightness, starBrightness, starBrightness, starBrightness);
        }
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.depthMask(true);
    }

    /** Rain and snow around the camera: only drawing, so nothing here. */
    public void method_22714(class_765 manager, float tickDelta, double cameraX, double cameraY, double cameraZ) {
    }

    /** The cloud layer at the dimension's cloud height: only drawing, so nothing here. */
    public void method_3259(class_4587 matrices, Matrix4f matrix4f, Matrix4f projectionMatrix, float tickDelta, double cameraX,
            double cameraY, double cameraZ) {
    }

    // The chunk builder's work for each marked section that is loaded: every block's model and its colour provider's tint.
    private void rebuildSections(class_638 world) {
        if (sectionsToRebuild.isEmpty()) {
            return;
        }
        class_773 blockModels = client.method_1554().method_4743();
        class_853 region = new class_853(world);
        for (class_2338 section : sectionsToRebuild) {
            if (!world.method_8393(section.method_10263(), section.method_10260())) {
                continue;
            }
            int baseY = section.method_10264() << 4;
            if (baseY + 16 <= world.method_31607() || baseY >= world.method_31600()) {
                continue;
            }
            for (int y = 0; y < 16; y++) {
                for (int z = 0; z < 16; z++) {
                    for (int x = 0; x < 16; x++) {
                        class_2338 pos = new class_2338((section.method_10263() << 4) + x, baseY + y, (section.method_10260() << 4) + z);
                        class_2680 state = world.method_8320(pos);
                        if (state.method_26215()) {
                            continue;
                        }
                        blockModels.method_3335(state);
                        class_322 colorProvider = ColorProviderRegistry.BLOCK.get(state.method_26204());
                        if (colorProvider != null) {
                            // Tint index 0 is always asked for here, and sections are rebuilt at
                            // once on the render thread, unlike the game, which asks per quad on
                            // its chunk builder's workers.
                            colorProvider.method_1697(state, region, pos, 0);
                        }
                    }
                }
            }
        }
        sectionsToRebuild.clear();
    }
}
