// Stand-in for Minecraft 1.21.1's client.render.entity.LightningEntityRenderer (intermediary class_919): the bolt's
// jagged branches, built from the bolt's own random seed as the game builds them, handed to the lightning layer's
// vertex consumer as translucent blue-white quads.
package net.minecraft;

import java.util.Random;

import org.joml.Matrix4f;

public class class_919 extends class_897<class_1538> {
    private static final class_2960 BLOCK_ATLAS_TEXTURE = class_2960.method_60656("textures/atlas/blocks.png");

    public class_919(class_5617.class_5618 context) {
        super(context);
    }

    @Override
    public class_2960 method_3931(class_1538 entity) {
        return BLOCK_ATLAS_TEXTURE;
    }

    @Override
    public void method_3936(class_1538 entity, float yaw, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light) {
        method_4034(entity, yaw, tickDelta, matrices, vertexConsumers, light);
    }

    public void method_4034(class_1538 entity, float yaw, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light) {
        // The seed comes from the bolt's UUID here, while the game seeds the renderer with a value
        // that the bolt draws from its own random when it is created, so the shapes differ from
        // the game's.
        long seed = entity.method_5667().getLeastSignificantBits();
        float[] xs = new float[8];
        float[] zs = new float[8];
        float x = 0.0F;
        float z = 0.0F;
        Random random = new Random(seed);
        for (int i = 7; i >= 0; i--) {
            xs[i] = x;
            zs[i] = z;
            x += random.nextInt(11) - 5;
            z += random.nextInt(11) - 5;
        }
        class_4588 vertices = vertexConsumers.getBuffer(class_1921.of("lightning", null));
        Matrix4f matrix = matrices.method_23760().method_23761();
        for (int layer = 0; layer < 4; layer++) {
            Random branchRandom = new Random(seed);
            for (int branch = 0; branch < 3; branch++) {
                int top = branch > 0 ? 7 - branch : 7;
                int bottom = branch > 0 ? top - 2 : 0;
                float px = xs[top] - x;
                float pz = zs[top] - z;
                for (int y = top; y >= bottom; y--) {
                    float fromX = px;
                    float fromZ = pz;
                    int spread = branch == 0 ? 5 : 15;
                    px += branchRandom.nextInt(spread * 2 + 1) - spread;
                    pz += branchRandom.nextInt(spread * 2 + 1) - spread;
                    float width1 = 0.1F + layer * 0.2F;
                    float width2 = 0.1F + layer * 0.2F;
                    if (branch == 0) {
                        width1 *= y * 0.1F + 1.0F;
                        width2 *= (y - 1.0F) * 0.1F + 1.0F;
                    }
                    drawBranch(matrix, vertices, px, pz, y, fromX, fromZ, width1, width2, false, false, true, false);
                    drawBranch(matrix, vertices, px, pz, y, fromX, fromZ, width1, width2, true, false, true, true);
                    drawBranch(matrix, vertices, px, pz, y, fromX, fromZ, width1, width2, true, true, false, true);
                    drawBranch(matrix, vertices, px, pz, y, fromX, fromZ, width1, width2, false, true, false, false);
                }
            }
        }
    }

    private static void drawBranch(Matrix4f matrix, class_4588 vertices, float x1, float z1, int y, float x2, float z2,
            float offset2, float offset1, boolean shiftEast1, boolean shiftSouth1, boolean shiftEast2, boolean shiftSouth2) {
        vertices.method_22918(matrix, x1 + (shiftEast1 ? offset1 : -offset1), y * 16, z1 + (shiftSouth1 ? offset1 : -offset1))
                .method_22915(0.45F, 0.45F, 0.5F, 0.3F);
        vertices.method_22918(matrix, x2 + (shiftEast1 ? offset2 : -offset2), (y + 1) * 16, z2 + (shiftSouth1 ? offset2 : -offset2))
                .method_22915(0.45F, 0.45F, 0.5F, 0.3F);
        vertices.method_22918(matrix, x2 + (shiftEast2 ? offset2 : -offset2), (y + 1) * 16, z2 + (shiftSouth2 ? offset2 : -offset2))
                .method_22915(0.45F, 0.45F, 0.5F, 0.3F);
        vertices.method_22918(matrix, x1 + (shiftEast2 ? offset1 : -offset1), y * 16, z1 + (shiftSouth2 ? offset1 : -offset1))
                .method_22915(0.45F, 0.45F, 0.5F, 0.3F);
    }
}
