// Stand-in for Minecraft 1.21.1's client.render.entity.PlayerEntityRenderer (intermediary class_1007): a player with
// their skin and armour, each arm posed for what its hand holds.
package net.minecraft;

public class class_1007 extends class_922<class_742, class_572<class_742>> {
    public class_1007(class_5617.class_5618 context, boolean slim) {
        // The slim flag is ignored, so slim skins get the same model as wide ones; the game picks
        // a slim-armed model layer for them.
        super(context, new class_572<>(class_5607.method_32110(class_572.method_32011(class_5605.field_27715, 0.0F), 64, 64).method_32109()), 0.5F);
        method_4046(new class_970<>(this,
                new class_572<>(class_5607.method_32110(class_572.method_32011(new class_5605(0.5F), 0.0F), 64, 32).method_32109()),
                new class_572<>(class_5607.method_32110(class_572.method_32011(new class_5605(1.0F), 0.0F), 64, 32).method_32109()),
                context.method_48481()));
    }

    @Override
    public class_2960 method_3931(class_742 player) {
        return player.method_52814().comp_1626();
    }

    @Override
    public void method_4054(class_742 player, float yaw, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light) {
        setModelPose(player);
        super.method_4054(player, yaw, tickDelta, matrices, vertexConsumers, light);
    }

    private void setModelPose(class_742 player) {
        class_572<class_742> model = method_4038();
        class_572.class_573 mainPose = method_4210(player, class_1268.field_5808);
        class_572.class_573 offPose = method_4210(player, class_1268.field_5810);
        if (player.method_6068() == class_1306.field_6183) {
            model.field_3395 = mainPose;
            model.field_3399 = offPose;
        } else {
            model.field_3395 = offPose;
            model.field_3399 = mainPose;
        }
    }

    /**
     * Only two poses, chosen by whether the hand is empty; the game also picks poses from the held
     * item's use action.
     */
    private static class_572.class_573 method_4210(class_742 player, class_1268 hand) {
        return player.method_5998(hand).method_7960() ? class_572.class_573.field_3409 : class_572.class_573.field_3410;
    }
}
