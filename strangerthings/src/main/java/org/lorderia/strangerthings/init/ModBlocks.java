/*
 * Creates and registers the mod's blocks and their items as static fields, so all of it is
 * registered when the class is first initialized; registerModBlocks only forces that and logs.
 * Each field passes a factory to registerBlock or registerBlockWithoutItem, which builds fresh
 * settings, lets the factory configure them and construct the block, then adds the block to the
 * block registry under the strangerthings namespace. Both unlit torch blocks share one item from
 * registerTorchItem, so their fields must stay above UNLIT_TORCH_ITEM.
 */
package org.lorderia.strangerthings.init;

import java.util.function.Function;

import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_1827;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2378;
import net.minecraft.class_2398;
import net.minecraft.class_2482;
import net.minecraft.class_2498;
import net.minecraft.class_2527;
import net.minecraft.class_2555;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3619;
import net.minecraft.class_3620;
import net.minecraft.class_3749;
import net.minecraft.class_4970;
import net.minecraft.class_5819;
import net.minecraft.class_7923;

import org.lorderia.strangerthings.StrangerThingsMod;
import org.lorderia.strangerthings.block.UpsideDownDirtBlock;
import org.lorderia.strangerthings.block.UpsideDownGrassBlock;

/**
 * Registers all custom blocks for Stranger Things.
 */
public class ModBlocks {
    
    // Upside Down blocks
    public static final class_2248 UPSIDE_DOWN_DIRT = registerBlock("upside_down_dirt",
        settings -> new UpsideDownDirtBlock(settings
            .method_31710(class_3620.field_16000)
            .method_9632(0.5f)
            .method_9626(class_2498.field_11529)));
    
    public static final class_2248 UPSIDE_DOWN_GRASS = registerBlock("upside_down_grass",
        settings -> new UpsideDownGrassBlock(settings
            .method_31710(class_3620.field_15995)
            .method_9632(0.6f)
            .method_9626(class_2498.field_11535)));
    
    /**
     * Built on the vanilla slab class, so it gets slab placement and double-slab states with no
     * extra code.
     */
    public static final class_2248 BLACK_CONCRETE_SLAB = registerBlock("black_concrete_slab",
        settings -> new class_2482(settings
            .method_31710(class_3620.field_16009)
            .method_9632(1.8f)
            .method_9626(class_2498.field_11544)));
    
    // Unlit torches
    public static final class_2248 UNLIT_TORCH = registerBlockWithoutItem("unlit_torch",
        settings -> new class_2527(class_2398.field_11240, settings
            .method_9634()
            .method_9618()
            .method_9631(state -> 0)
            .method_9626(class_2498.field_11547)) {
            // The empty random display tick suppresses the flame particles the torch base class
            // would spawn, even though a particle type is still passed to its constructor.
            @Override
            public void method_9496(class_2680 state, class_1937 world, class_2338 pos, class_5819 random) {
                // No particles when unlit
            }
        });
    
    /**
     * Same settings as the standing torch and also left without an item, because the shared torch
     * item places this form on walls.
     */
    public static final class_2248 UNLIT_WALL_TORCH = registerBlockWithoutItem("unlit_wall_torch",
        settings -> new class_2555(class_2398.field_11240, settings
            .method_9634()
            .method_9618()
            .method_9631(state -> 0)
            .method_9626(class_2498.field_11547)) {
            @Override
            public void method_9496(class_2680 state, class_1937 world, class_2338 pos, class_5819 random) {
                // No particles when unlit
            }
        });
    
    /**
     * Static fields initialize in text order, so both torch blocks already exist here; moving this
     * field above them would pass null blocks.
     */
    public static final class_1792 UNLIT_TORCH_ITEM = registerTorchItem("unlit_torch", 
        UNLIT_TORCH, UNLIT_WALL_TORCH);
    
    // Unlit lanterns
    public static final class_2248 UNLIT_LANTERN = registerBlock("unlit_lantern",
        settings -> new class_3749(settings
            .method_31710(class_3620.field_16005)
            .method_51369()
            .method_9632(3.5f)
            .method_9626(class_2498.field_17734)
            .method_9631(state -> 0)  // Dark when unlit
            .method_22488()
            .method_50012(class_3619.field_15971)));
    
    /**
     * Configured exactly like UNLIT_LANTERN, light level 0 included; only the id differs.
     */
    public static final class_2248 UNLIT_SOUL_LANTERN = registerBlock("unlit_soul_lantern",
        settings -> new class_3749(settings
            .method_31710(class_3620.field_16005)
            .method_51369()
            .method_9632(3.5f)
            .method_9626(class_2498.field_17734)
            .method_9631(state -> 0)  // Dark when unlit
            .method_22488()
            .method_50012(class_3619.field_15971)));
    
    /**
     * Registers a block with an item.
     */
    private static class_2248 registerBlock(String name, Function<class_4970.class_2251, class_2248> factory) {
        // The same id is reused for the block item, which works because blocks and items live in
        // separate registries.
        class_2960 id = class_2960.method_60655("strangerthings", name);
        
        // A new settings object on every call, so the settings one factory chains on never leak
        // into another block.
        class_4970.class_2251 settings = class_4970.class_2251.method_9637();
        // The factory both finishes the settings and builds the block, so the settings are
        // complete before the constructor sees them.
        class_2248 block = factory.apply(settings);
        
        // Register block
        class_2378.method_10230(class_7923.field_41175, id, block);
        
        // Create and register block item
        registerBlockItem(id, block);
        
        return block;
    }
    
    /**
     * Registers a block WITHOUT an item.
     */
    private static class_2248 registerBlockWithoutItem(String name, Function<class_4970.class_2251, class_2248> factory) {
        // Used for the torch blocks: an item for each would add a second item under unlit_torch
        // and collide with the shared torch item.
        class_2960 id = class_2960.method_60655("strangerthings", name);
        
        class_4970.class_2251 settings = class_4970.class_2251.method_9637();
        class_2248 block = factory.apply(settings);
        
        // Register block only (no item)
        class_2378.method_10230(class_7923.field_41175, id, block);
        
        return block;
    }
    
    /**
     * Registers a block item.
     */
    private static class_1792 registerBlockItem(class_2960 id, class_2248 block) {
        class_1792.class_1793 settings = new class_1792.class_1793();
        class_1792 blockItem = new class_1747(block, settings);
        // Returns the registered item, though registerBlock ignores it.
        return class_2378.method_10230(class_7923.field_41178, id, blockItem);
    }
    
    /**
     * Registers a torch item that places either the standing or the wall block.
     */
    private static class_1792 registerTorchItem(String name, class_2248 standing, class_2248 wall) {
        // Here the name matches the standing torch block's id, so item and block share an
        // identifier.
        class_2960 id = class_2960.method_60655("strangerthings", name);
        
        class_1792.class_1793 settings = new class_1792.class_1793();
        // The item chooses between the standing and the wall block at placement time; the
        // direction argument sets which side the standing form attaches to.
        class_1792 torchItem = new class_1827(standing, wall, settings, class_2350.field_11033);
        return class_2378.method_10230(class_7923.field_41178, id, torchItem);
    }
    
    /**
     * Initialize all blocks.
     */
    public static void registerModBlocks() {
        // Blocks are registered through static final field initialization above
        // This method exists to ensure the class is loaded and blocks are registered
        StrangerThingsMod.LOGGER.info("Registering ModBlocks for strangerthings");
    }
}
