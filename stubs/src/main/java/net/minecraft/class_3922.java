// Stand-in for Minecraft 1.21.1's block.CampfireBlock (intermediary class_3922): a campfire, lit or not, maybe a
// signal fire, maybe waterlogged, facing the way it was placed; it keeps a block entity.
package net.minecraft;

public class class_3922 extends class_2248 implements class_2343 {
    public static final class_2746 field_17352 = class_2741.field_12548;

    private final boolean emitsParticles;
    private final int fireDamage;

    public class_3922(boolean emitsParticles, int fireDamage, class_4970.class_2251 settings) {
        super(settings);
        this.emitsParticles = emitsParticles;
        this.fireDamage = fireDamage;
        this.method_9590(this.method_9564().method_11657(field_17352, true).method_11657(class_2741.field_17394, false)
                .method_11657(class_2741.field_12508, false).method_11657(class_2741.field_12481, class_2350.field_11043));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(field_17352, class_2741.field_17394, class_2741.field_12508, class_2741.field_12481);
    }

    /**
     * The game sets the signal fire state when the block below is a hay bale, but here placement
     * always leaves it false.
     */
    @Override
    public class_2680 method_9605(class_1750 context) {
        class_1937 world = context.method_8045();
        class_2338 pos = context.method_8037();
        boolean water = world.method_8316(pos).method_39360(class_3612.field_15910);
        return this.method_9564().method_11657(class_2741.field_12508, water).method_11657(field_17352, !water)
                .method_11657(class_2741.field_12481, context.method_8042());
    }

    /**
     * Only the particles, while the game also plays a crackle sound one time in ten while lit.
     */
    @Override
    public void method_9496(class_2680 state, class_1937 world, class_2338 pos, class_5819 random) {
        if (state.method_11654(field_17352) && emitsParticles && random.method_43048(5) == 0) {
            world.method_8406(class_2398.field_11239, pos.method_10263() + 0.5, pos.method_10264() + 0.5,
                    pos.method_10260() + 0.5, random.method_43057() / 2.0F, 5.0E-5, random.method_43057() / 2.0F);
        }
    }

    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new class_2586(pos, state);
    }

    @Override
    boolean isFullCube(class_2680 state) {
        return false;
    }

    @Override
    boolean isSideFull(class_2680 state, class_2350 side) {
        return side == class_2350.field_11033;
    }

    @Override
    class_265 createCollisionShape(class_2680 state) {
        return class_259.method_1081(0, 0, 0, 1, 7 / 16.0, 1);
    }
}
