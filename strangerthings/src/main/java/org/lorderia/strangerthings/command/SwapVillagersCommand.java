/*
 * Registers /swapvillagers, gated at permission level 2, which in the Upside Down exchanges every
 * loaded meat monster for a villager and every villager for a meat monster at the same position
 * and facing. The handler first snapshots both groups from the world's entity iteration, then
 * spawns all replacements, then discards the originals and reports both counts. Villagers created
 * here carry SWAP_BYPASS_TAG, a public constant that other code can test to recognise them.
 */
package org.lorderia.strangerthings.command;

import com.mojang.brigadier.CommandDispatcher;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1646;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_7157;

import org.lorderia.strangerthings.entity.MeatMonsterEntity;
import org.lorderia.strangerthings.init.ModEntities;
import org.lorderia.strangerthings.world.dimension.UpsideDownDimension;

/**
 * Command to swap existing villagers and meat monsters in the Upside Down.
 * /swapvillagers - replaces every loaded villager with a meat monster and every meat monster with a villager
 */
public class SwapVillagersCommand {
    
    /**
     * Added as a tag to each villager this command spawns; nothing in this class reads it back.
     */
    public static final String SWAP_BYPASS_TAG = "strangerthings:swap_bypass";

    public static void register() {
        CommandRegistrationCallback.EVENT.register(SwapVillagersCommand::registerCommands);
    }

    private static void registerCommands(CommandDispatcher<class_2168> dispatcher,
                                          class_7157 registryAccess,
                                          class_2170.class_5364 environment) {
        dispatcher.register(
            class_2170.method_9247("swapvillagers")
                .requires(source -> source.method_9259(2))
                .executes(context -> swapEntities(context.getSource()))
        );
    }

    private static int swapEntities(class_2168 source) {
        class_3218 world = source.method_9225();
        
        // Compares the registry key of the source's world; anywhere else the command sends an
        // error and returns 0 without touching any entity.
        if (!world.method_27983().equals(UpsideDownDimension.UPSIDE_DOWN_LEVEL_KEY)) {
            source.method_9226(
                () -> class_2561.method_43470("§c[Error]§f This command only works in the Upside Down dimension!"),
                false
            );
            return 0;
        }

        // Collecting into lists before spawning or removing anything means the new entities are
        // not picked up by the same pass, and the world's entity collection is not changed while
        // it is being iterated.
        List<class_1297> meatMonsters = new ArrayList<>();
        List<class_1297> villagers = new ArrayList<>();
        
        for (class_1297 entity : world.method_27909()) {
            // The instanceof test runs first, so a MeatMonsterEntity is never counted as a
            // villager; the villager branch matches the exact entity type, not any subclass with
            // another type.
            if (entity instanceof MeatMonsterEntity) {
                meatMonsters.add(entity);
            } else if (entity.method_5864() == class_1299.field_6077) {
                villagers.add(entity);
            }
        }

        // Spawn villagers at meat monster positions
        for (class_1297 mm : meatMonsters) {
            class_1646 villager = new class_1646(class_1299.field_6077, world);
            // Copies x, y, z, yaw and pitch, so the replacement stands where the original stood
            // and faces the same way.
            villager.method_5808(mm.method_23317(), mm.method_23318(), mm.method_23321(), mm.method_36454(), mm.method_36455());
            villager.method_5780(SWAP_BYPASS_TAG);
            world.method_8649(villager);
        }

        // Spawn meat monsters at villager positions
        for (class_1297 v : villagers) {
            MeatMonsterEntity meatMonster = new MeatMonsterEntity(ModEntities.MEAT_MONSTER, world);
            meatMonster.method_5808(v.method_23317(), v.method_23318(), v.method_23321(), v.method_36454(), v.method_36455());
            world.method_8649(meatMonster);
        }

        // Remove original entities
        for (class_1297 mm : meatMonsters) {
            mm.method_31472();
        }
        for (class_1297 v : villagers) {
            v.method_31472();
        }

        int mmCount = meatMonsters.size();
        int vCount = villagers.size();
        
        source.method_9226(
            () -> class_2561.method_43470("§a[Swap Complete]§f Converted §e" + mmCount + 
                "§f Meat Monster(s) → Villager(s), §e" + vCount + 
                "§f Villager(s) → Meat Monster(s)."),
            true
        );
        // Returns 1 even when both lists were empty, in which case the message reports 0 and 0.
        return 1;
    }
}
