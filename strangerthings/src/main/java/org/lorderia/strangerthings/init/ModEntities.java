/*
 * Defines registry keys and entity types for the mod's creatures and portal, registering each into
 * the entity-type registry as its static field initializes. Each type pairs a key in the
 * strangerthings namespace with a builder that gives its constructor, spawn group and hitbox width
 * and height. register() then adds default attributes for five types and installs a server load
 * hook; calling it also forces the class, and so every type, to initialize first. The hook removes
 * each MeatFlayer as soon as a server world loads it.
 */
package org.lorderia.strangerthings.init;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.minecraft.class_1299;
import net.minecraft.class_1311;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

import org.lorderia.strangerthings.StrangerThingsMod;
import org.lorderia.strangerthings.entity.DemoBatEntity;
import org.lorderia.strangerthings.entity.DemoDogEntity;
import org.lorderia.strangerthings.entity.DemogorgonEntity;
import org.lorderia.strangerthings.entity.FallbackRiftPortalEntity;
import org.lorderia.strangerthings.entity.MeatFlayerEntity;
import org.lorderia.strangerthings.entity.MeatMonsterEntity;
import org.lorderia.strangerthings.entity.VecnaDeadBodyEntity;
import org.lorderia.strangerthings.entity.VecnaStalkerEntity;

public class ModEntities {
    // Fallback Rift Portal
    public static final class_5321<class_1299<?>> FALLBACK_RIFT_KEY = class_5321.method_29179(
            class_7924.field_41266,
            class_2960.method_60655("strangerthings", "fallback_rift")
    );
    
    /**
     * Registering with the key returns the built type in one step; the hitbox is 4.0 by 4.0
     * blocks, and the extra builder flag is shared with the two Vecna entries and MeatFlayer.
     */
    public static final class_1299<FallbackRiftPortalEntity> FALLBACK_RIFT = class_2378.method_39197(
            class_7923.field_41177,
            FALLBACK_RIFT_KEY,
            class_1299.class_1300.<FallbackRiftPortalEntity>method_5903(FallbackRiftPortalEntity::new, class_1311.field_17715)
                    .method_17687(4.0f, 4.0f)
                    .method_5901()
                    .build()
    );
    
    // Demo Bat
    public static final class_5321<class_1299<?>> DEMO_BAT_KEY = class_5321.method_29179(
            class_7924.field_41266,
            class_2960.method_60655("strangerthings", "demo_bat")
    );
    
    /**
     * register() adds no default attributes for this type.
     */
    public static final class_1299<DemoBatEntity> DEMO_BAT = class_2378.method_39197(
            class_7923.field_41177,
            DEMO_BAT_KEY,
            class_1299.class_1300.<DemoBatEntity>method_5903(DemoBatEntity::new, class_1311.field_6302)
                    .method_17687(0.5f, 0.9f)
                    .build()
    );
    
    // Demogorgon
    public static final class_5321<class_1299<?>> DEMOGORGON_KEY = class_5321.method_29179(
            class_7924.field_41266,
            class_2960.method_60655("strangerthings", "demogorgon")
    );
    
    public static final class_1299<DemogorgonEntity> DEMOGORGON = class_2378.method_39197(
            class_7923.field_41177,
            DEMOGORGON_KEY,
            // Demogorgon is large - width 0.9, height 2.7 (bigger than Demodog)
            class_1299.class_1300.<DemogorgonEntity>method_5903(DemogorgonEntity::new, class_1311.field_6302)
                    .method_17687(0.9f, 2.7f)
                    .build()
    );
    
    // Demodog
    public static final class_5321<class_1299<?>> DEMODOG_KEY = class_5321.method_29179(
            class_7924.field_41266,
            class_2960.method_60655("strangerthings", "demodog")
    );
    
    public static final class_1299<DemoDogEntity> DEMODOG = class_2378.method_39197(
            class_7923.field_41177,
            DEMODOG_KEY,
            class_1299.class_1300.<DemoDogEntity>method_5903(DemoDogEntity::new, class_1311.field_6302)
                    .method_17687(0.6f, 0.85f)  // Small dog-sized
                    .build()
    );
    
    // Vecna Dead Body
    public static final class_5321<class_1299<?>> VECNA_DEAD_BODY_KEY = class_5321.method_29179(
            class_7924.field_41266,
            class_2960.method_60655("strangerthings", "vecna_dead_body")
    );
    
    /**
     * Same spawn group and extra builder flag as the rift portal and the stalker; register() adds
     * no attributes for it.
     */
    public static final class_1299<VecnaDeadBodyEntity> VECNA_DEAD_BODY = class_2378.method_39197(
            class_7923.field_41177,
            VECNA_DEAD_BODY_KEY,
            // Match player hitbox: width 0.6f, height 1.8f
            class_1299.class_1300.<VecnaDeadBodyEntity>method_5903(VecnaDeadBodyEntity::new, class_1311.field_17715)
                    .method_17687(0.6f, 1.8f)
                    .method_5901()
                    .build()
    );
    
    // Vecna Stalker
    public static final class_5321<class_1299<?>> VECNA_STALKER_KEY = class_5321.method_29179(
            class_7924.field_41266,
            class_2960.method_60655("strangerthings", "vecna_stalker")
    );
    
    /**
     * Unlike the dead body, which shares its spawn group, this type gets default attributes in
     * register().
     */
    public static final class_1299<VecnaStalkerEntity> VECNA_STALKER = class_2378.method_39197(
            class_7923.field_41177,
            VECNA_STALKER_KEY,
            // Match player hitbox: width 0.6f, height 1.95f
            class_1299.class_1300.<VecnaStalkerEntity>method_5903(VecnaStalkerEntity::new, class_1311.field_17715)
                    .method_17687(0.6f, 1.95f)
                    .method_5901()
                    .build()
    );
    
    // Meat Monster
    public static final class_5321<class_1299<?>> MEAT_MONSTER_KEY = class_5321.method_29179(
            class_7924.field_41266,
            class_2960.method_60655("strangerthings", "meat_monster")
    );

    /**
     * Square 1.4 by 1.4 hitbox; its attributes come from MeatMonsterEntity.createAttributes in
     * register().
     */
    public static final class_1299<MeatMonsterEntity> MEAT_MONSTER = class_2378.method_39197(
            class_7923.field_41177,
            MEAT_MONSTER_KEY,
            class_1299.class_1300.<MeatMonsterEntity>method_5903(MeatMonsterEntity::new, class_1311.field_6302)
                    .method_17687(1.4f, 1.4f)
                    .build()
    );

    // MeatFlayer
    public static final class_5321<class_1299<?>> MEATFLAYER_KEY = class_5321.method_29179(
            class_7924.field_41266,
            class_2960.method_60655("strangerthings", "meatflayer")
    );

    /**
     * Gets attributes like the other monsters, yet the load hook in register() discards every
     * instance, so a MeatFlayer disappears as soon as a server world loads it.
     */
    public static final class_1299<MeatFlayerEntity> MEATFLAYER = class_2378.method_39197(
            class_7923.field_41177,
            MEATFLAYER_KEY,
            // MeatFlayer is BIG - width 3.2, height 3.4
            class_1299.class_1300.<MeatFlayerEntity>method_5903(MeatFlayerEntity::new, class_1311.field_6302)
                    .method_17687(3.2f, 3.4f)
                    .method_5901()
                    .build()
    );
    
    public static void register() {
        StrangerThingsMod.LOGGER.info("Registering entities for {}", "strangerthings");
        // Each call binds a type to the attribute set its class builds, and must run before any of
        // these living entities is created, which is why register() belongs to mod setup.
        FabricDefaultAttributeRegistry.register(DEMOGORGON, DemogorgonEntity.createAttributes());
        FabricDefaultAttributeRegistry.register(DEMODOG, DemoDogEntity.createAttributes());
        FabricDefaultAttributeRegistry.register(VECNA_STALKER, VecnaStalkerEntity.createAttributes());
        FabricDefaultAttributeRegistry.register(MEAT_MONSTER, MeatMonsterEntity.createAttributes());

        // Register MeatFlayer attributes
        FabricDefaultAttributeRegistry.register(MEATFLAYER, MeatFlayerEntity.createAttributes());

        // Discard every MeatFlayer as soon as it loads on the server
        ServerEntityEvents.ENTITY_LOAD.register((entity, world) -> {
            // Client worlds are skipped before the type is even read.
            if (world.method_8608()) return;
            class_1299<?> type = entity.method_5864();
            // Compared by identity, which works because registration yields one type object per
            // entry.
            if (type == MEATFLAYER) {
                // Discarding removes the entity without killing it, so no drops or death handling
                // run.
                entity.method_31472();
                return;
            }
        });
    }
}
