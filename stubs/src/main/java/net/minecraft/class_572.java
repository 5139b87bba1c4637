// Stand-in for Minecraft 1.21.1's client.render.entity.model.BipedEntityModel (intermediary class_572): head, body,
// arms and legs, posed each frame from the entity's look, its walk and each arm's pose.
package net.minecraft;

public class class_572<T extends class_1309> {
    public final class_630 field_3398;
    public final class_630 field_3394;
    public final class_630 field_3391;
    public final class_630 field_3401;
    public final class_630 field_27433;
    public final class_630 field_3392;
    public final class_630 field_3397;
    public class_572.class_573 field_3395 = class_572.class_573.field_3409;
    public class_572.class_573 field_3399 = class_572.class_573.field_3409;

    public class_572(class_630 root) {
        this.field_3398 = root.method_32086("head");
        this.field_3394 = root.method_32086("hat");
        this.field_3391 = root.method_32086("body");
        this.field_3401 = root.method_32086("right_arm");
        this.field_27433 = root.method_32086("left_arm");
        this.field_3392 = root.method_32086("right_leg");
        this.field_3397 = root.method_32086("left_leg");
    }

    /** The game's biped parts, grown by dilation, the whole body lowered by pivotOffsetY. */
    public static class_5609 method_32011(class_5605 dilation, float pivotOffsetY) {
        class_5609 data = new class_5609();
        class_5610 root = data.method_32111();
        root.method_32117("head", class_5606.method_32108().method_32101(0, 0).method_32098(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F, dilation),
                class_5603.method_32090(0.0F, pivotOffsetY, 0.0F));
        root.method_32117("hat", class_5606.method_32108().method_32101(32, 0).method_32098(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F, grow(dilation, 0.5F)),
                class_5603.method_32090(0.0F, pivotOffsetY, 0.0F));
        root.method_32117("body", class_5606.method_32108().method_32101(16, 16).method_32098(-4.0F, 0.0F, -2.0F, 8.0F, 12.0F, 4.0F, dilation),
                class_5603.method_32090(0.0F, pivotOffsetY, 0.0F));
        root.method_32117("right_arm", class_5606.method_32108().method_32101(40, 16).method_32098(-3.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F, dilation),
                class_5603.method_32090(-5.0F, 2.0F + pivotOffsetY, 0.0F));
        root.method_32117("left_arm", class_5606.method_32108().method_32101(40, 16).method_32096().method_32098(-1.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F, dilation),
                class_5603.method_32090(5.0F, 2.0F + pivotOffsetY, 0.0F));
        root.method_32117("right_leg", class_5606.method_32108().method_32101(0, 16).method_32098(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F, dilation),
                class_5603.method_32090(-1.9F, 12.0F + pivotOffsetY, 0.0F));
        root.method_32117("left_leg", class_5606.method_32108().method_32101(0, 16).method_32096().method_32098(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F, dilation),
                class_5603.method_32090(1.9F, 12.0F + pivotOffsetY, 0.0F));
        return data;
    }

    private static class_5605 grow(class_5605 dilation, float extra) {
        return new class_5605(dilation.radiusX + extra, dilation.radiusY + extra, dilation.radiusZ + extra);
    }

    /**
     * Poses only from look, walk, arm poses and breathing sway. The game's setAngles also handles
     * riding, sneaking, swimming, attack swings and flying, and divides the limb swing by a factor
     * while fall-flying.
     */
    public void method_17087(T entity, float limbAngle, float limbDistance, float animationProgress, float headYaw, float headPitch) {
        field_3398.field_3675 = headYaw * (float) (Math.PI / 180.0);
        field_3398.field_3654 = headPitch * (float) (Math.PI / 180.0);
        field_3391.field_3675 = 0.0F;
        field_3401.field_3654 = class_3532.method_15362(limbAngle * 0.6662F + (float) Math.PI) * 2.0F * limbDistance * 0.5F;
        field_27433.field_3654 = class_3532.method_15362(limbAngle * 0.6662F) * 2.0F * limbDistance * 0.5F;
        field_3401.field_3675 = 0.0F;
        field_27433.field_3675 = 0.0F;
        field_3401.field_3674 = 0.0F;
        field_27433.field_3674 = 0.0F;
        field_3392.field_3654 = class_3532.method_15362(limbAngle * 0.6662F) * 1.4F * limbDistance;
        field_3397.field_3654 = class_3532.method_15362(limbAngle * 0.6662F + (float) Math.PI) * 1.4F * limbDistance;
        field_3392.field_3675 = 0.005F;
        field_3397.field_3675 = -0.005F;
        positionArm(field_3401, field_3395, -1.0F);
        positionArm(field_27433, field_3399, 1.0F);
        // Arms sway with breathing.
        field_3401.field_3674 += class_3532.method_15362(animationProgress * 0.09F) * 0.05F + 0.05F;
        field_27433.field_3674 -= class_3532.method_15362(animationProgress * 0.09F) * 0.05F + 0.05F;
        field_3394.method_17138(field_3398);
    }

    // An arm holding something is raised a little; a two-handed hold brings both arms forward across the body.
    private void positionArm(class_630 arm, class_572.class_573 pose, float side) {
        if (pose == class_572.class_573.field_3410) {
            arm.field_3654 = arm.field_3654 * 0.5F - (float) (Math.PI / 10);
        } else if (pose == class_572.class_573.field_3408) {
            arm.field_3675 = field_3398.field_3675 - side * 0.4F;
            arm.field_3654 = -1.5707964F + field_3398.field_3654 + 0.1F;
        }
    }

    /** Copies this model's pose (arm poses and every part's transform) onto another biped model. */
    public void method_2818(class_572<T> model) {
        model.field_3395 = field_3395;
        model.field_3399 = field_3399;
        model.field_3398.method_17138(field_3398);
        model.field_3394.method_17138(field_3394);
        model.field_3391.method_17138(field_3391);
        model.field_3401.method_17138(field_3401);
        model.field_27433.method_17138(field_27433);
        model.field_3392.method_17138(field_3392);
        model.field_3397.method_17138(field_3397);
    }

    // Draws every part (the game's AnimalModel.render).
    void renderParts(class_4587 matrices, class_4588 vertices, int light, int overlay, int color) {
        // Draws each part at full size; the game's AnimalModel.render shrinks and shifts the parts
        // of a baby.
        for (class_630 part : new class_630[] {field_3398, field_3391, field_3401, field_27433, field_3392, field_3397, field_3394}) {
            part.method_22699(matrices, vertices, light, overlay, color);
        }
    }

    /**
     * Three poses here; the game's ArmPose also has bow, spear, crossbow, spyglass, horn and brush
     * poses.
     */
    public enum class_573 {
        field_3409,
        field_3410,
        field_3408
    }
}
