// Stand-in for Minecraft 1.21.1's block.Blocks (intermediary class_2246): the game's blocks the mod uses, with the
// properties and settings the game gives them, registered under their vanilla ids when this class initializes.
package net.minecraft;

public class class_2246 {
    public static final class_2248 field_10124 = register("air",
            new class_2248(s().method_51371().method_9634().method_26250()));
    public static final class_2248 field_10340 = register("stone", new class_2248(s().method_9629(1.5F, 6.0F)));
    public static final class_2248 field_10474 = register("granite", new class_2248(s().method_9629(1.5F, 6.0F)));
    public static final class_2248 field_10508 = register("diorite", new class_2248(s().method_9629(1.5F, 6.0F)));
    public static final class_2248 field_10115 = register("andesite", new class_2248(s().method_9629(1.5F, 6.0F)));
    public static final class_2248 field_10219 = register("grass_block",
            new SnowyBlock(s().method_9632(0.6F).method_9626(class_2498.field_11535)));
    public static final class_2248 field_10566 = register("dirt",
            new class_2248(s().method_9632(0.5F).method_9626(class_2498.field_11529)));
    public static final class_2248 field_10253 = register("coarse_dirt",
            new class_2248(s().method_9632(0.5F).method_9626(class_2498.field_11529)));
    public static final class_2248 field_10520 = register("podzol",
            new SnowyBlock(s().method_9632(0.5F).method_9626(class_2498.field_11529)));
    public static final class_2248 field_10445 = register("cobblestone", new class_2248(s().method_9629(2.0F, 6.0F)));
    public static final class_2248 field_9987 = register("bedrock", new class_2248(s().method_9629(-1.0F, 3600000.0F)));
    public static final class_2248 field_10382 = register("water",
            new FluidBlockImpl(class_3612.field_15910, s().method_9634().method_9632(100.0F).method_51371()));
    public static final class_2248 field_10164 = register("lava",
            new FluidBlockImpl(class_3612.field_15908, s().method_9634().method_9632(100.0F).method_51371()
                    .method_9631(state -> 15)));
    public static final class_2248 field_10102 = register("sand", new class_2248(s().method_9632(0.5F)));
    public static final class_2248 field_10534 = register("red_sand", new class_2248(s().method_9632(0.5F)));
    public static final class_2248 field_10255 = register("gravel",
            new class_2248(s().method_9632(0.6F).method_9626(class_2498.field_11529)));
    public static final class_2248 field_10431 = register("oak_log",
            new class_2465(s().method_9632(2.0F).method_9626(class_2498.field_11547)));
    public static final class_2248 field_10511 = register("spruce_log",
            new class_2465(s().method_9632(2.0F).method_9626(class_2498.field_11547)));
    public static final class_2248 field_10037 = register("birch_log",
            new class_2465(s().method_9632(2.0F).method_9626(class_2498.field_11547)));
    public static final class_2248 field_10306 = register("jungle_log",
            new class_2465(s().method_9632(2.0F).method_9626(class_2498.field_11547)));
    public static final class_2248 field_10533 = register("acacia_log",
            new class_2465(s().method_9632(2.0F).method_9626(class_2498.field_11547)));
    public static final class_2248 field_10010 = register("dark_oak_log",
            new class_2465(s().method_9632(2.0F).method_9626(class_2498.field_11547)));
    public static final class_2248 field_37545 = register("mangrove_log",
            new class_2465(s().method_9632(2.0F).method_9626(class_2498.field_11547)));
    public static final class_2248 field_42729 = register("cherry_log",
            new class_2465(s().method_9632(2.0F).method_9626(class_2498.field_11547)));
    public static final class_2248 field_10503 = register("oak_leaves", leaves());
    public static final class_2248 field_10539 = register("spruce_leaves", leaves());
    public static final class_2248 field_9988 = register("birch_leaves", leaves());
    public static final class_2248 field_10335 = register("jungle_leaves", leaves());
    public static final class_2248 field_10098 = register("acacia_leaves", leaves());
    public static final class_2248 field_10035 = register("dark_oak_leaves", leaves());
    public static final class_2248 field_37551 = register("mangrove_leaves", leaves());
    public static final class_2248 field_42731 = register("cherry_leaves", leaves());
    public static final class_2248 field_28673 = register("azalea_leaves", leaves());
    public static final class_2248 field_28674 = register("flowering_azalea_leaves", leaves());
    public static final class_2248 field_9979 = register("sandstone", new class_2248(s().method_9632(0.8F)));
    public static final class_2248 field_10343 = register("cobweb",
            new class_2248(s().method_51369().method_9634().method_9632(4.0F)));
    public static final class_2248 field_10479 = register("short_grass",
            new PlantBlock(s().method_51371().method_9634().method_9618().method_9626(class_2498.field_11535)));
    public static final class_2248 field_10112 = register("fern",
            new PlantBlock(s().method_51371().method_9634().method_9618().method_9626(class_2498.field_11535)));
    public static final class_2248 field_10376 = register("seagrass",
            new WaterPlantBlock(s().method_51371().method_9634().method_9618()));
    public static final class_2248 field_10238 = register("tall_seagrass",
            new TallSeagrassBlock(s().method_51371().method_9634().method_9618()));
    public static final class_2248 field_10588 = register("lily_pad",
            new LilyPadBlock(s().method_9618().method_22488()));
    public static final class_2248 field_10336 = register("torch", new class_2527(class_2398.field_11240, torch(14)));
    public static final class_2248 field_10099 = register("wall_torch",
            new class_2555(class_2398.field_11240, torch(14)));
    public static final class_2248 field_10036 = register("fire",
            new FireBlockImpl(s().method_51371().method_9634().method_9618().method_9631(state -> 15)));
    public static final class_2248 field_22089 = register("soul_fire",
            new SoulFireBlockImpl(s().method_51371().method_9634().method_9618().method_9631(state -> 10)));
    public static final class_2248 field_10034 = register("chest",
            new ChestBlockImpl(s().method_9632(2.5F).method_9626(class_2498.field_11547)));
    public static final class_2248 field_10091 = register("redstone_wire",
            new RedstoneWireImpl(s().method_9634().method_9618()));
    public static final class_2248 field_10523 = register("redstone_torch",
            new RedstoneTorchImpl(s().method_9634().method_9618().method_9631(state -> state
                    .method_11654(class_2741.field_12548) ? 7 : 0)));
    public static final class_2248 field_10301 = register("redstone_wall_torch",
            new RedstoneWallTorchImpl(s().method_9634().method_9618().method_9631(state -> state
                    .method_11654(class_2741.field_12548) ? 7 : 0)));
    public static final class_2248 field_10460 = register("clay",
            new class_2248(s().method_9632(0.6F).method_9626(class_2498.field_11529)));
    public static final class_2248 field_10223 = register("jukebox",
            new JukeboxBlockImpl(s().method_9629(2.0F, 6.0F).method_9626(class_2498.field_11547)));
    public static final class_2248 field_10147 = register("carved_pumpkin",
            new FacingBlock(s().method_9632(1.0F).method_9626(class_2498.field_11547)));
    public static final class_2248 field_10009 = register("jack_o_lantern",
            new FacingBlock(s().method_9632(1.0F).method_9626(class_2498.field_11547).method_9631(state -> 15)));
    public static final class_2248 field_10515 = register("netherrack", new class_2248(s().method_9632(0.4F)));
    public static final class_2248 field_22091 = register("basalt", new class_2465(s().method_9629(1.25F, 4.2F)));
    public static final class_2248 field_23151 = register("polished_basalt",
            new class_2465(s().method_9629(1.25F, 4.2F)));
    public static final class_2248 field_10171 = register("glowstone",
            new class_2248(s().method_9632(0.3F).method_9631(state -> 15)));
    public static final class_2248 field_10450 = register("repeater", new RepeaterImpl(s().method_9618()));
    public static final class_2248 field_10377 = register("comparator", new ComparatorImpl(s().method_9618()));
    public static final class_2248 field_10524 = register("redstone_lamp",
            new LampBlock(s().method_9632(0.3F).method_9631(state -> state
                    .method_11654(class_2741.field_12548) ? 15 : 0)));
    public static final class_2248 field_10597 = register("vine",
            new class_2541(s().method_51371().method_9634().method_9632(0.2F).method_9626(class_2498.field_11535)));
    public static final class_2248 field_10402 = register("mycelium",
            new SnowyBlock(s().method_9632(0.6F).method_9626(class_2498.field_11535)));
    public static final class_2248 field_10415 = register("terracotta", new class_2248(s().method_9629(1.25F, 4.2F)));
    public static final class_2248 field_10184 = register("orange_terracotta",
            new class_2248(s().method_9629(1.25F, 4.2F)));
    public static final class_2248 field_10143 = register("yellow_terracotta",
            new class_2248(s().method_9629(1.25F, 4.2F)));
    public static final class_2248 field_10590 = register("light_gray_terracotta",
            new class_2248(s().method_9629(1.25F, 4.2F)));
    public static final class_2248 field_10123 = register("brown_terracotta",
            new class_2248(s().method_9629(1.25F, 4.2F)));
    public static final class_2248 field_10328 = register("red_terracotta",
            new class_2248(s().method_9629(1.25F, 4.2F)));
    public static final class_2248 field_10214 = register("tall_grass",
            new class_2320(s().method_51371().method_9634().method_9618().method_9626(class_2498.field_11535)));
    public static final class_2248 field_10313 = register("large_fern",
            new class_2320(s().method_51371().method_9634().method_9618().method_9626(class_2498.field_11535)));
    public static final class_2248 field_10344 = register("red_sandstone", new class_2248(s().method_9632(0.8F)));
    public static final class_2248 field_10483 = register("smooth_red_sandstone",
            new class_2248(s().method_9629(2.0F, 6.0F)));
    public static final class_2248 field_10540 = register("obsidian", new class_2248(s().method_9629(50.0F, 1200.0F)));
    public static final class_2248 field_10458 = register("black_concrete",
            new class_2248(s().method_31710(class_3620.field_16009).method_9632(1.8F)));
    public static final class_2248 field_9993 = register("kelp", new KelpBlock(s().method_9634().method_9618()));
    public static final class_2248 field_10463 = register("kelp_plant",
            new WaterPlantBlock(s().method_9634().method_9618()));
    public static final class_2248 field_10422 = register("bubble_column",
            new WaterPlantBlock(s().method_51371().method_9634()));
    public static final class_2248 field_17350 = register("campfire",
            new class_3922(true, 1, s().method_9632(2.0F).method_9626(class_2498.field_11547).method_22488()
                    .method_9631(state -> state.method_11654(class_3922.field_17352) ? 15 : 0)));
    public static final class_2248 field_23860 = register("soul_campfire",
            new class_3922(false, 2, s().method_9632(2.0F).method_9626(class_2498.field_11547).method_22488()
                    .method_9631(state -> state.method_11654(class_3922.field_17352) ? 10 : 0)));
    public static final class_2248 field_16541 = register("lantern", lantern(15));
    public static final class_2248 field_22110 = register("soul_lantern", lantern(10));
    public static final class_2248 field_22122 = register("shroomlight",
            new class_2248(s().method_9632(1.0F).method_9631(state -> 15)));
    public static final class_2248 field_22092 = register("soul_torch",
            new class_2527(class_2398.field_23114, torch(10)));
    public static final class_2248 field_22093 = register("soul_wall_torch",
            new class_2555(class_2398.field_23114, torch(10)));
    public static final class_2248 field_22423 = register("crying_obsidian",
            new class_2248(s().method_9629(50.0F, 1200.0F).method_9631(state -> 10)));
    public static final class_2248 field_23869 = register("blackstone", new class_2248(s().method_9629(1.5F, 6.0F)));
    public static final class_2248 field_23873 = register("polished_blackstone",
            new class_2248(s().method_9629(2.0F, 6.0F)));
    public static final class_2248 field_23874 = register("polished_blackstone_bricks",
            new class_2248(s().method_9629(1.5F, 6.0F)));
    public static final class_2248 field_23875 = register("cracked_polished_blackstone_bricks",
            new class_2248(s().method_9629(1.5F, 6.0F)));
    public static final class_2248 field_23876 = register("chiseled_polished_blackstone",
            new class_2248(s().method_9629(1.5F, 6.0F)));
    public static final class_2248 field_27114 = register("calcite", new class_2248(s().method_9632(0.75F)));
    public static final class_2248 field_27165 = register("tuff", new class_2248(s().method_9629(1.5F, 6.0F)));
    public static final class_2248 field_28048 = register("pointed_dripstone",
            new DripstoneBlock(s().method_22488().method_9629(1.5F, 3.0F)));
    public static final class_2248 field_28049 = register("dripstone_block",
            new class_2248(s().method_9629(1.5F, 1.0F)));
    public static final class_2248 field_28681 = register("moss_block", new class_2248(s().method_9632(0.1F)));
    public static final class_2248 field_28685 = register("rooted_dirt",
            new class_2248(s().method_9632(0.5F).method_9626(class_2498.field_11529)));
    public static final class_2248 field_28686 = register("hanging_roots",
            new WaterloggableBlock(s().method_51371().method_9634().method_9618()));
    public static final class_2248 field_37576 = register("mud", new class_2248(s().method_9632(0.5F)));
    public static final class_2248 field_37547 = register("muddy_mangrove_roots",
            new class_2465(s().method_9632(0.7F)));
    public static final class_2248 field_37556 = register("packed_mud", new class_2248(s().method_9629(1.0F, 3.0F)));
    public static final class_2248 field_28888 = register("deepslate", new class_2465(s().method_9629(3.0F, 6.0F)));
    public static final class_2248 field_29031 = register("cobbled_deepslate",
            new class_2248(s().method_9629(3.5F, 6.0F)));
    public static final class_2248 field_28890 = register("cobbled_deepslate_slab",
            new class_2482(s().method_9629(3.5F, 6.0F)));
    public static final class_2248 field_28892 = register("polished_deepslate",
            new class_2248(s().method_9629(3.5F, 6.0F)));
    public static final class_2248 field_28896 = register("deepslate_tiles",
            new class_2248(s().method_9629(3.5F, 6.0F)));
    public static final class_2248 field_28900 = register("deepslate_bricks",
            new class_2248(s().method_9629(3.5F, 6.0F)));
    public static final class_2248 field_29222 = register("cracked_deepslate_bricks",
            new class_2248(s().method_9629(3.5F, 6.0F)));
    public static final class_2248 field_29223 = register("cracked_deepslate_tiles",
            new class_2248(s().method_9629(3.5F, 6.0F)));
    public static final class_2248 field_31037 = register("light",
            new class_6089(s().method_51371().method_9629(-1.0F, 3600000.8F).method_22488()
                    .method_9631(state -> state.method_11654(class_6089.field_31187))));

    private static class_4970.class_2251 s() {
        return class_4970.class_2251.method_9637();
    }

    private static class_2248 leaves() {
        return new class_2397(s().method_9632(0.2F).method_9626(class_2498.field_11535).method_22488());
    }

    private static class_4970.class_2251 torch(int light) {
        return s().method_9634().method_9618().method_9631(state -> light).method_9626(class_2498.field_11547)
                .method_50012(class_3619.field_15971);
    }

    private static class_2248 lantern(int light) {
        return new class_3749(s().method_51369().method_9632(3.5F).method_9626(class_2498.field_17734)
                .method_9631(state -> light).method_22488().method_50012(class_3619.field_15971));
    }

    private static class_2248 register(String id, class_2248 block) {
        return class_2378.method_10230(class_7923.field_41175, class_2960.method_60656(id), block);
    }

    private static boolean isWater(class_1750 context) {
        return context.method_8045().method_8316(context.method_8037()).method_39360(class_3612.field_15910);
    }

    // Blocks of kinds that have no stand-in class of their own: private classes with the properties and behaviour the
    // game gives them.

    private static final class FluidBlockImpl extends class_2248 {
        private final class_3609 fluid;

        FluidBlockImpl(class_3609 fluid, class_4970.class_2251 settings) {
            super(settings);
            this.fluid = fluid;
            this.method_9590(this.method_9564().method_11657(class_2741.field_12538, 0));
        }

        @Override
        protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
            builder.method_11667(class_2741.field_12538);
        }

        @Override
        protected class_3610 method_9545(class_2680 state) {
            // Every nonzero level yields the same flowing default state here, whereas the game
            // gives each level 1 to 7 its own flowing state (amount 8 minus level) and gives a
            // falling flowing state from level 8 up.
            return state.method_11654(class_2741.field_12538) == 0 ? fluid.method_15729(false) : fluid.method_15751().method_15785();
        }
    }

    /**
     * Only the snowy property, which starts false and is never changed by code here; the game sets
     * it from snow above and lets grass and mycelium spread.
     */
    private static final class SnowyBlock extends class_2248 {
        SnowyBlock(class_4970.class_2251 settings) {
            super(settings);
            this.method_9590(this.method_9564().method_11657(class_2741.field_12512, false));
        }

        @Override
        protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
            builder.method_11667(class_2741.field_12512);
        }
    }

    private static final class FacingBlock extends class_2248 {
        FacingBlock(class_4970.class_2251 settings) {
            super(settings);
            this.method_9590(this.method_9564().method_11657(class_2741.field_12481, class_2350.field_11043));
        }

        @Override
        protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
            builder.method_11667(class_2741.field_12481);
        }

        @Override
        public class_2680 method_9605(class_1750 context) {
            return this.method_9564().method_11657(class_2741.field_12481, context.method_8042().method_10153());
        }
    }

    /**
     * Nothing in this class reacts to redstone, unlike the game's lamp, so its lit property
     * changes only where other code sets it.
     */
    private static final class LampBlock extends class_2248 {
        LampBlock(class_4970.class_2251 settings) {
            super(settings);
            this.method_9590(this.method_9564().method_11657(class_2741.field_12548, false));
        }

        @Override
        protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
            builder.method_11667(class_2741.field_12548);
        }
    }

    private static class PlantBlock extends class_2248 {
        PlantBlock(class_4970.class_2251 settings) {
            super(settings);
        }

        @Override
        protected boolean method_9558(class_2680 state, class_4538 world, class_2338 pos) {
            return world.method_8320(pos.method_10074()).method_26164(class_3481.field_29822);
        }
    }

    private static class WaterPlantBlock extends class_2248 {
        WaterPlantBlock(class_4970.class_2251 settings) {
            super(settings);
        }

        @Override
        protected class_3610 method_9545(class_2680 state) {
            return class_3612.field_15910.method_15729(false);
        }

        @Override
        public class_2680 method_9605(class_1750 context) {
            return isWater(context) ? this.method_9564() : null;
        }
    }

    private static final class KelpBlock extends WaterPlantBlock {
        KelpBlock(class_4970.class_2251 settings) {
            super(settings);
            this.method_9590(this.method_9564().method_11657(class_2741.field_12517, 0));
        }

        @Override
        protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
            builder.method_11667(class_2741.field_12517);
        }
    }

    private static final class TallSeagrassBlock extends class_2320 {
        TallSeagrassBlock(class_4970.class_2251 settings) {
            super(settings);
        }

        @Override
        protected class_3610 method_9545(class_2680 state) {
            return class_3612.field_15910.method_15729(false);
        }

        @Override
        protected boolean method_9558(class_2680 state, class_4538 world, class_2338 pos) {
            if (state.method_11654(field_10929) == class_2756.field_12609) {
                class_2680 below = world.method_8320(pos.method_10074());
                return below.method_27852(this) && below.method_11654(field_10929) == class_2756.field_12607;
            }
            return world.method_8320(pos.method_10074()).method_26206(world, pos.method_10074(), class_2350.field_11036);
        }
    }

    private static final class LilyPadBlock extends class_2248 {
        LilyPadBlock(class_4970.class_2251 settings) {
            super(settings);
        }

        @Override
        protected boolean method_9558(class_2680 state, class_4538 world, class_2338 pos) {
            // Only water below counts here, whereas the game also lets a lily pad sit on ice.
            return world.method_8316(pos.method_10074()).method_39360(class_3612.field_15910);
        }

        @Override
        boolean isFullCube(class_2680 state) {
            return false;
        }

        @Override
        class_265 createCollisionShape(class_2680 state) {
            return class_259.method_1081(1 / 16.0, 0, 1 / 16.0, 15 / 16.0, 1.5 / 16.0, 15 / 16.0);
        }
    }

    private static class WaterloggableBlock extends class_2248 {
        WaterloggableBlock(class_4970.class_2251 settings) {
            super(settings);
            this.method_9590(this.method_9564().method_11657(class_2741.field_12508, false));
        }

        @Override
        protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
            builder.method_11667(class_2741.field_12508);
        }

        @Override
        public class_2680 method_9605(class_1750 context) {
            return this.method_9564().method_11657(class_2741.field_12508, isWater(context));
        }

        @Override
        boolean isFullCube(class_2680 state) {
            return false;
        }
    }

    /**
     * Only the waterlogged property and one collision shape for every state, whereas the game's
     * pointed dripstone also has direction and thickness properties and a shape for each
     * thickness.
     */
    private static final class DripstoneBlock extends WaterloggableBlock {
        DripstoneBlock(class_4970.class_2251 settings) {
            super(settings);
        }

        @Override
        class_265 createCollisionShape(class_2680 state) {
            return class_259.method_1081(5 / 16.0, 0, 5 / 16.0, 11 / 16.0, 1, 11 / 16.0);
        }
    }

    private static final class FireBlockImpl extends class_2248 {
        FireBlockImpl(class_4970.class_2251 settings) {
            super(settings);
            this.method_9590(this.method_9564().method_11657(class_2741.field_12498, 0)
                    .method_11657(class_2741.field_12489, false).method_11657(class_2741.field_12487, false)
                    .method_11657(class_2741.field_12540, false).method_11657(class_2741.field_12527, false)
                    .method_11657(class_2741.field_12519, false));
        }

        @Override
        protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
            builder.method_11667(class_2741.field_12498, class_2741.field_12489, class_2741.field_12487,
                    class_2741.field_12540, class_2741.field_12527, class_2741.field_12519);
        }

        // On a solid top face, or beside logs or leaves that can burn.
        @Override
        protected boolean method_9558(class_2680 state, class_4538 world, class_2338 pos) {
            class_2338 below = pos.method_10074();
            return world.method_8320(below).method_26206(world, below, class_2350.field_11036) || flammableAround(world, pos);
        }

        private static boolean flammableAround(class_4538 world, class_2338 pos) {
            for (class_2350 direction : class_2350.values()) {
                class_2680 neighbor = world.method_8320(pos.method_10093(direction));
                // Only these two tags count as burnable, whereas the game checks whether the
                // neighbour can catch fire at all, which also takes in planks, wool and other
                // flammable blocks.
                if (neighbor.method_26164(class_3481.field_15475) || neighbor.method_26164(class_3481.field_15503)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        protected void method_9615(class_2680 state, class_1937 world, class_2338 pos, class_2680 oldState, boolean notify) {
            // Only schedules the first tick, whereas in the game, lighting fire inside an obsidian
            // frame also opens a nether portal.
            world.method_39279(pos, this, 30 + world.field_9229.method_43048(10));
        }

        // As the game's fire: it ages each tick; with nothing around to burn it goes out once past age 3 (or off a
        // solid face), beside burnable blocks at age 15 now and then. (It does not spread here.)
        @Override
        protected void method_9588(class_2680 state, class_3218 world, class_2338 pos, class_5819 random) {
            world.method_39279(pos, this, 30 + random.method_43048(10));
            class_2680 air = class_2246.field_10124.method_9564();
            if (!state.method_26184(world, pos)) {
                world.method_8652(pos, air, 3);
                return;
            }
            int age = state.method_11654(class_2741.field_12498);
            int newAge = Math.min(15, age + random.method_43048(3) / 2);
            if (newAge != age) {
                world.method_8652(pos, state.method_11657(class_2741.field_12498, newAge), 4);
            }
            class_2338 below = pos.method_10074();
            // No base block keeps the fire alive here, so with no burnable neighbour it dies past
            // age 3 even on netherrack; the game lets fire on its dimension's infiniburn blocks
            // burn on and puts fire out in rain.
            if (!flammableAround(world, pos)) {
                if (!world.method_8320(below).method_26206(world, below, class_2350.field_11036) || age > 3) {
                    world.method_8652(pos, air, 3);
                }
            } else if (age == 15 && random.method_43048(4) == 0) {
                world.method_8652(pos, air, 3);
            }
        }
    }

    private static final class SoulFireBlockImpl extends class_2248 {
        SoulFireBlockImpl(class_4970.class_2251 settings) {
            super(settings);
        }

        // Only on soul sand or soul soil.
        @Override
        protected boolean method_9558(class_2680 state, class_4538 world, class_2338 pos) {
            class_2960 id = class_7923.field_41175.method_10221(world.method_8320(pos.method_10074()).method_26204());
            return id.equals(class_2960.method_60656("soul_sand")) || id.equals(class_2960.method_60656("soul_soil"));
        }
    }

    private static final class ChestBlockImpl extends class_2248 implements class_2343 {
        ChestBlockImpl(class_4970.class_2251 settings) {
            super(settings);
            this.method_9590(this.method_9564().method_11657(class_2741.field_12481, class_2350.field_11043)
                    .method_11657(class_2741.field_12508, false));
        }

        @Override
        protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
            builder.method_11667(class_2741.field_12481, class_2741.field_12508);
        }

        /**
         * Sets only facing and waterlogged, with no chest type property, so two chests side by
         * side never join into a double chest as they do in the game.
         */
        @Override
        public class_2680 method_9605(class_1750 context) {
            return this.method_9564().method_11657(class_2741.field_12481, context.method_8042().method_10153())
                    .method_11657(class_2741.field_12508, isWater(context));
        }

        @Override
        public class_2586 method_10123(class_2338 pos, class_2680 state) {
            return new class_2595(pos, state);
        }

        @Override
        boolean isFullCube(class_2680 state) {
            return false;
        }

        @Override
        class_265 createCollisionShape(class_2680 state) {
            return class_259.method_1081(1 / 16.0, 0, 1 / 16.0, 15 / 16.0, 14 / 16.0, 15 / 16.0);
        }
    }

    /**
     * There is no has-record property on the state, unlike the game's jukebox; whether a record is
     * in is read from the block entity alone.
     */
    private static final class JukeboxBlockImpl extends class_2248 implements class_2343 {
        JukeboxBlockImpl(class_4970.class_2251 settings) {
            super(settings);
        }

        @Override
        public class_2586 method_10123(class_2338 pos, class_2680 state) {
            return new class_2619(pos, state);
        }

        // A jukebox without a record takes a playable item from the hand and plays it.
        @Override
        protected class_9062 method_55765(class_1799 stack, class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_1268 hand, class_3965 hit) {
            if (!stack.method_57826(class_9334.field_52175) || !(world.method_8321(pos) instanceof class_2619 jukebox)
                    || !jukebox.method_54079().method_7960()) {
                return class_9062.field_47731;
            }
            if (!world.method_8608()) {
                jukebox.method_54077(player.method_7337() ? stack.method_7972().method_7971(1) : stack.method_7971(1));
            }
            return class_9062.method_55644(world.method_8608());
        }
    }

    /**
     * Only the power property, whereas the game's wire also keeps a connection property for each
     * horizontal side.
     */
    private static final class RedstoneWireImpl extends class_2248 {
        RedstoneWireImpl(class_4970.class_2251 settings) {
            super(settings);
            this.method_9590(this.method_9564().method_11657(class_2741.field_12511, 0));
        }

        @Override
        protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
            builder.method_11667(class_2741.field_12511);
        }

        @Override
        protected boolean method_9558(class_2680 state, class_4538 world, class_2338 pos) {
            class_2338 below = pos.method_10074();
            // The game also lets wire sit on a hopper, which this check does not allow.
            return world.method_8320(below).method_26206(world, below, class_2350.field_11036);
        }
    }

    private static final class RedstoneTorchImpl extends class_2527 {
        RedstoneTorchImpl(class_4970.class_2251 settings) {
            super(class_2398.field_11251, settings);
            this.method_9590(this.method_9564().method_11657(class_2741.field_12548, true));
        }

        @Override
        protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
            builder.method_11667(class_2741.field_12548);
        }

        /**
         * Empty, so a lit torch shows no redstone particles, whereas the game shows them while it
         * is lit.
         */
        @Override
        public void method_9496(class_2680 state, class_1937 world, class_2338 pos, class_5819 random) {
        }
    }

    private static final class RedstoneWallTorchImpl extends class_2555 {
        RedstoneWallTorchImpl(class_4970.class_2251 settings) {
            super(class_2398.field_11251, settings);
            this.method_9590(this.method_9564().method_11657(class_2741.field_12548, true));
        }

        @Override
        protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
            builder.method_11667(class_2555.field_11731, class_2741.field_12548);
        }

        /**
         * Empty as on the standing torch, so no particles are shown.
         */
        @Override
        public void method_9496(class_2680 state, class_1937 world, class_2338 pos, class_5819 random) {
        }
    }

    private static class DiodeBlock extends class_2248 {
        DiodeBlock(class_4970.class_2251 settings) {
            super(settings);
        }

        @Override
        public class_2680 method_9605(class_1750 context) {
            return this.method_9564().method_11657(class_2741.field_12481, context.method_8042().method_10153());
        }

        @Override
        protected boolean method_9558(class_2680 state, class_4538 world, class_2338 pos) {
            class_2338 below = pos.method_10074();
            return world.method_8320(below).method_26206(world, below, class_2350.field_11036);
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
            return class_259.method_1081(0, 0, 0, 1, 2 / 16.0, 1);
        }
    }

    private static final class RepeaterImpl extends DiodeBlock {
        RepeaterImpl(class_4970.class_2251 settings) {
            super(settings);
            this.method_9590(this.method_9564().method_11657(class_2741.field_12481, class_2350.field_11043)
                    .method_11657(class_2741.field_12494, 1).method_11657(class_2741.field_12502, false)
                    .method_11657(class_2741.field_12484, false));
        }

        @Override
        protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
            builder.method_11667(class_2741.field_12481, class_2741.field_12494, class_2741.field_12502, class_2741.field_12484);
        }
    }

    /**
     * No mode property and no block entity, whereas the game's comparator has a compare or
     * subtract mode and keeps its output signal in a block entity.
     */
    private static final class ComparatorImpl extends DiodeBlock {
        ComparatorImpl(class_4970.class_2251 settings) {
            super(settings);
            this.method_9590(this.method_9564().method_11657(class_2741.field_12481, class_2350.field_11043)
                    .method_11657(class_2741.field_12484, false));
        }

        @Override
        protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
            builder.method_11667(class_2741.field_12481, class_2741.field_12484);
        }
    }
}
