/*
 * Draws the armor worn by a VecnaDeadBodyEntity onto a GeckoLib model by mapping each named bone
 * to a matching segment of a separately built model. renderForBone is called per bone; it picks
 * the equipment slots that cover that bone and passes each one to renderArmorForSlot. That method
 * checks the stack, picks one of four prebuilt SegmentModels by dilation and slim or wide arms,
 * resets the part and draws it once per material layer, then trim and glint. The four models and
 * the trims atlas are set up once in the constructor and shared by every entity and frame.
 */
package org.lorderia.strangerthings.client.render.layer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1058;
import net.minecraft.class_1059;
import net.minecraft.class_1304;
import net.minecraft.class_1738;
import net.minecraft.class_1741;
import net.minecraft.class_1799;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_3489;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_4722;
import net.minecraft.class_5253;
import net.minecraft.class_5603;
import net.minecraft.class_5605;
import net.minecraft.class_5606;
import net.minecraft.class_5607;
import net.minecraft.class_5609;
import net.minecraft.class_5610;
import net.minecraft.class_5617;
import net.minecraft.class_630;
import net.minecraft.class_6880;
import net.minecraft.class_8053;
import net.minecraft.class_9282;
import net.minecraft.class_9334;

import org.jetbrains.annotations.Nullable;
import org.lorderia.strangerthings.entity.VecnaDeadBodyEntity;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

@Environment(EnvType.CLIENT)
public class VecnaDeadBodyArmorLayer extends GeoRenderLayer<VecnaDeadBodyEntity> {
	private final class_1059 armorTrimsAtlas;
	/**
	 * The inner set is inflated by 0.3 and the outer set by 0.55, so outer armor sits outside
	 * inner armor on the same bone.
	 */
	private static final class_5605 INNER_ARMOR_DILATION = new class_5605(0.3F);
	private static final class_5605 OUTER_ARMOR_DILATION = new class_5605(0.55F);

	private final SegmentModel innerWideModel, innerSlimModel;
	private final SegmentModel outerWideModel, outerSlimModel;

	/**
	 * Matched against the end of the entity's model resource path to choose slim arms.
	 */
	private static final String SLIM_MODEL_PATH = "geo/deadbody_slim.geo.json";

	public VecnaDeadBodyArmorLayer(GeoRenderer<VecnaDeadBodyEntity> renderer, class_5617.class_5618 context) {
		super(renderer);

		this.armorTrimsAtlas = context.method_48481().method_24153(class_4722.field_42071);

		this.innerWideModel = SegmentModel.create(INNER_ARMOR_DILATION, false);
		this.innerSlimModel = SegmentModel.create(INNER_ARMOR_DILATION, true);
		this.outerWideModel = SegmentModel.create(OUTER_ARMOR_DILATION, false);
		this.outerSlimModel = SegmentModel.create(OUTER_ARMOR_DILATION, true);
	}

	@Override
	public void renderForBone(class_4587 poseStack, VecnaDeadBodyEntity animatable, GeoBone bone, class_1921 renderType, class_4597 bufferSource, class_4588 buffer, float partialTick, int packedLight, int packedOverlay) {
		String boneName = bone.getName();

		// Unlisted bones draw nothing. The body and lower-leg bones each take two slots, so one
		// bone can be drawn twice. field_6174 covers body and arms, field_6172 covers body and
		// legs, and it is the only slot sent to the inner model.
		switch (boneName) {
			case "head" -> this.renderArmorForSlot(poseStack, animatable, bone, boneName, class_1304.field_6169, bufferSource, packedLight);
			case "body" -> {
				this.renderArmorForSlot(poseStack, animatable, bone, boneName, class_1304.field_6172, bufferSource, packedLight);
				this.renderArmorForSlot(poseStack, animatable, bone, boneName, class_1304.field_6174, bufferSource, packedLight);
			}
			case "right_arm", "right_arm_lower", "left_arm", "left_arm_lower" -> this.renderArmorForSlot(poseStack, animatable, bone, boneName, class_1304.field_6174, bufferSource, packedLight);
			case "right_leg", "left_leg" -> this.renderArmorForSlot(poseStack, animatable, bone, boneName, class_1304.field_6172, bufferSource, packedLight);
			case "right_leg_lower", "left_leg_lower" -> {
				this.renderArmorForSlot(poseStack, animatable, bone, boneName, class_1304.field_6172, bufferSource, packedLight);
				this.renderArmorForSlot(poseStack, animatable, bone, boneName, class_1304.field_6166, bufferSource, packedLight);
			}
		}
	}

	private void renderArmorForSlot(class_4587 poseStack, VecnaDeadBodyEntity animatable, GeoBone bone, String boneName, class_1304 slot, class_4597 bufferSource, int packedLight) {
		final class_1799 stack = animatable.getArmorStack(slot);

		// Skips stacks that are not class_1738 items, and also armor whose own slot differs from
		// the requested one, so an item sitting in the wrong slot is not drawn.
		if (!(stack.method_7909() instanceof class_1738 armorItem) || armorItem.method_7685() != slot) {
			return;
		}

		final SegmentModel model = this.getModel(animatable, slot);
		final class_630 part = model.getPart(boneName);

		// A name with no segment gives null and is skipped; every name renderForBone routes here
		// does have a segment.
		if (part == null) return;

		// The same class_630 objects are reused for every entity and bone, so the part is reset
		// before each draw.
		this.prepModelPartForBone(part, bone);

		class_6880<class_1741> material = armorItem.method_7686();
		class_1741 armorMaterial = material.comp_349();
		// Stacks in tag field_48803 get a colour from method_57470, with -6265536 passed as the
		// fallback argument, converted by class_5253.class_5254.method_57174; all other stacks use
		// -1.
		int color = stack.method_31573(class_3489.field_48803) ? class_5253.class_5254.method_57174(class_9282.method_57470(stack, -6265536)) : -1;

		// One draw per material layer. Only layers whose method_56692 is true take the stack
		// colour; the rest use -1. Each layer's texture is chosen by whether the slot uses the
		// inner model.
		for (class_1741.class_9196 layer : armorMaterial.comp_2302()) {
			int layerColor = layer.method_56692() ? color : -1;
			renderModelPart(part, layer.method_56693(this.usesInnerModel(slot)), poseStack, bufferSource, packedLight, layerColor);
		}

		// The trim is drawn after the base layers and only when the stack carries a field_49607
		// component.
		class_8053 armorTrim = stack.method_57824(class_9334.field_49607);
		if (armorTrim != null) {
			renderTrim(part, poseStack, bufferSource, packedLight, armorTrim, material, this.usesInnerModel(slot));
		}

		// The glint pass redraws the same part with a second render type only when method_7958 is
		// true.
		if (stack.method_7958()) {
			part.method_22698(poseStack, bufferSource.getBuffer(class_1921.method_27949()), packedLight, class_4608.field_21444);
		}
	}

	private void renderModelPart(class_630 part, class_2960 texture, class_4587 poseStack, class_4597 bufferSource, int packedLight, int color) {
		class_4588 vertexConsumer = bufferSource.getBuffer(class_1921.method_25448(texture));
		part.method_22699(poseStack, vertexConsumer, packedLight, class_4608.field_21444, color);
	}

	private void renderTrim(class_630 part, class_4587 poseStack, class_4597 bufferSource, int packedLight, class_8053 armorTrim, class_6880<class_1741> armorMaterial, boolean leggings) {
		// The inner-model flag chooses between the two trim texture ids. The sprite from the
		// shared atlas then wraps the buffer chosen by the trim pattern's value.
		class_1058 sprite = this.armorTrimsAtlas.method_4608(leggings ? armorTrim.method_48434(armorMaterial) : armorTrim.method_48436(armorMaterial));
		class_4588 vertexConsumer = sprite.method_24108(bufferSource.getBuffer(class_4722.method_48480(armorTrim.method_48424().comp_349().comp_1905())));
		part.method_22698(poseStack, vertexConsumer, packedLight, class_4608.field_21444);
	}

	/**
	 * Only field_6172 maps to the inner, less dilated models; every other slot uses the outer
	 * pair.
	 */
	private boolean usesInnerModel(class_1304 slot) {
		return slot == class_1304.field_6172;
	}

	private SegmentModel getModel(VecnaDeadBodyEntity animatable, class_1304 slot) {
		boolean slim = this.isSlimModel(animatable);
		return this.usesInnerModel(slot) ? (slim ? this.innerSlimModel : this.innerWideModel) : (slim ? this.outerSlimModel : this.outerWideModel);
	}

	/**
	 * Decided on every call from the entity's current model resource, not cached, so the choice
	 * follows any change in that resource.
	 */
	private boolean isSlimModel(VecnaDeadBodyEntity animatable) {
		return this.getGeoModel().getModelResource(animatable).method_12832().endsWith(SLIM_MODEL_PATH);
	}

	/**
	 * Puts the shared part back into one fixed state on every draw, so nothing an earlier draw
	 * left on it carries over to this bone.
	 */
	private void prepModelPartForBone(class_630 part, GeoBone bone) {
		part.field_3665 = true;
		part.method_2851(0, 0, 0);
		part.method_33425(0, 0, 0);
		part.field_37938 = 1;
		part.field_37939 = 1;
		part.field_37940 = 1;
	}

	@Environment(EnvType.CLIENT)
	private static final class SegmentModel {
		private final class_630 head;
		private final class_630 body;
		private final class_630 rightArmUpper, rightArmLower;
		private final class_630 leftArmUpper, leftArmLower;
		private final class_630 rightLegUpper, rightLegLower;
		private final class_630 leftLegUpper, leftLegLower;

		private SegmentModel(class_630 root) {
			this.head = root.method_32086("head");
			this.body = root.method_32086("body");
			this.rightArmUpper = root.method_32086("right_arm");
			this.rightArmLower = root.method_32086("right_arm_lower");
			this.leftArmUpper = root.method_32086("left_arm");
			this.leftArmLower = root.method_32086("left_arm_lower");
			this.rightLegUpper = root.method_32086("right_leg");
			this.rightLegLower = root.method_32086("right_leg_lower");
			this.leftLegUpper = root.method_32086("left_leg");
			this.leftLegLower = root.method_32086("left_leg_lower");
		}

		public static SegmentModel create(class_5605 dilation, boolean slim) {
			class_5609 mesh = new class_5609();
			class_5610 root = mesh.method_32111();

			// Slim arms are 3 wide instead of 4 and start closer to the origin; for example, a
			// slim upper right arm spans -2 to 1 and a wide one spans -3 to 1.
			float armWidth = slim ? 3.0f : 4.0f;
			float armUpperX = slim ? -2.0f : -3.0f;
			float armLowerX = slim ? -1.5f : -2.0f;

			root.method_32117("head", class_5606.method_32108().method_32101(0, 0).method_32098(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F, dilation), class_5603.field_27701);
			root.method_32117("body", class_5606.method_32108().method_32101(16, 16).method_32098(-4.0F, 0.0F, -2.0F, 8.0F, 12.0F, 4.0F, dilation), class_5603.field_27701);

			root.method_32117("right_arm", class_5606.method_32108().method_32101(40, 16).method_32098(armUpperX, -2.0F, -2.0F, armWidth, 6.0F, 4.0F, dilation), class_5603.field_27701);
			root.method_32117("right_arm_lower", class_5606.method_32108().method_32101(40, 22).method_32098(armLowerX, 0.0F, -2.0F, armWidth, 6.0F, 4.0F, dilation), class_5603.field_27701);

			// Left parts reuse the right parts' texture offsets with method_32096 applied. The
			// left upper arm starts at -1, spanning -1 to 3 when wide and -1 to 2 when slim.
			root.method_32117("left_arm", class_5606.method_32108().method_32101(40, 16).method_32096().method_32098(-1.0F, -2.0F, -2.0F, armWidth, 6.0F, 4.0F, dilation), class_5603.field_27701);
			root.method_32117("left_arm_lower", class_5606.method_32108().method_32101(40, 22).method_32096().method_32098(armLowerX, 0.0F, -2.0F, armWidth, 6.0F, 4.0F, dilation), class_5603.field_27701);

			root.method_32117("right_leg", class_5606.method_32108().method_32101(0, 16).method_32098(-2.0F, 0.0F, -2.0F, 4.0F, 6.0F, 4.0F, dilation), class_5603.field_27701);
			// Each arm and leg is split into two halves 6 units tall with their own texture rows,
			// 16 and 22, to match separate upper and lower bones. Every part is added with the
			// same class_5603.field_27701 transform.
			root.method_32117("right_leg_lower", class_5606.method_32108().method_32101(0, 22).method_32098(-2.0F, 0.0F, -2.0F, 4.0F, 6.0F, 4.0F, dilation), class_5603.field_27701);

			root.method_32117("left_leg", class_5606.method_32108().method_32101(0, 16).method_32096().method_32098(-2.0F, 0.0F, -2.0F, 4.0F, 6.0F, 4.0F, dilation), class_5603.field_27701);
			root.method_32117("left_leg_lower", class_5606.method_32108().method_32101(0, 22).method_32096().method_32098(-2.0F, 0.0F, -2.0F, 4.0F, 6.0F, 4.0F, dilation), class_5603.field_27701);

			// Baked against a 64 by 32 texture size; the constructor reads the ten children from
			// the resulting root part.
			return new SegmentModel(class_5607.method_32110(mesh, 64, 32).method_32109());
		}

		@Nullable
		public class_630 getPart(String boneName) {
			// Unknown names return null, which renderArmorForSlot treats as nothing to draw.
			return switch (boneName) {
				case "head" -> this.head;
				case "body" -> this.body;
				case "right_arm" -> this.rightArmUpper;
				case "right_arm_lower" -> this.rightArmLower;
				case "left_arm" -> this.leftArmUpper;
				case "left_arm_lower" -> this.leftArmLower;
				case "right_leg" -> this.rightLegUpper;
				case "right_leg_lower" -> this.rightLegLower;
				case "left_leg" -> this.leftLegUpper;
				case "left_leg_lower" -> this.leftLegLower;
				default -> null;
			};
		}
	}
}
