package org.lorderia.strangerthings.ability;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_2520;
import net.minecraft.class_2561;
import net.minecraft.class_26;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7225;
import net.minecraft.server.MinecraftServer;

import org.lorderia.strangerthings.StrangerThingsMod;

/**
 * Set of players who have unlocked telekinesis powers.
 *
 * The set is stored in the overworld's saved-data store so it persists across
 * sessions.
 */
public class TelekinesisPowerManager extends class_18 {
    private static final String SAVE_KEY = "telekinesis_powers";

    private static final String TOGGLE_TELEKINESIS_KEY = "key.strangerthings.toggle_telekinesis";

    private static final class_18.class_8645<TelekinesisPowerManager> TYPE = new class_18.class_8645<>(
            TelekinesisPowerManager::new,
            TelekinesisPowerManager::readNbt,
            null
    );

    private final Set<UUID> unlocked = new HashSet<>();

    public static TelekinesisPowerManager getServerState(MinecraftServer server) {
        // Always the overworld's store, so a player's dimension never changes which set is
        // consulted.
        class_3218 world = server.method_30002();
        class_26 stateManager = world.method_17983();
        return stateManager.method_17924(TYPE, SAVE_KEY);
    }

    @Override
    public class_2487 method_75(class_2487 nbt, class_7225.class_7874 lookup) {
        class_2499 list = new class_2499();
        // HashSet order varies, so the saved list order can change between saves; readNbt loads it
        // back into a set, so order does not matter.
        for (UUID uuid : unlocked) {
            list.add(class_2519.method_23256(uuid.toString()));
        }
        nbt.method_10566("UnlockedTelekinesis", list);
        return nbt;
    }

    public static TelekinesisPowerManager readNbt(class_2487 nbt, class_7225.class_7874 lookup) {
        TelekinesisPowerManager state = new TelekinesisPowerManager();
        // With no saved list, the state starts with an empty set and nobody has powers.
        if (nbt.method_10545("UnlockedTelekinesis")) {
            // 8 = NBT string element type
            class_2499 list = nbt.method_10554("UnlockedTelekinesis", 8);
            for (class_2520 element : list) {
                // A malformed entry is logged and skipped, so one bad UUID does not stop the rest
                // from loading.
                try {
                    state.unlocked.add(UUID.fromString(element.method_10714()));
                } catch (IllegalArgumentException e) {
                    StrangerThingsMod.LOGGER.error("Failed to parse UUID for TelekinesisPowerManager: " + element.method_10714());
                }
            }
        }
        return state;
    }

    /** Grant telekinesis to the given player (displays unlock message). */
    public static void grantPowers(class_3222 player) {
        // Defaults to sending the unlock message and key hint.
        grantPowers(player, true);
    }

    /**
     * Grant telekinesis to the given player.
     * @param notifyPlayer if {@code true} the unlock message and key hint are
     *                     sent.
     */
    public static void grantPowers(class_3222 player, boolean notifyPlayer) {
        TelekinesisPowerManager state = getServerState(player.method_5682());
        // add returns false when the UUID is already present, so a repeat grant never re-saves,
        // re-notifies or logs again.
        if (state.unlocked.add(player.method_5667())) {
            // Marks the state changed so the new entry is written on the next world save.
            state.method_80();
            if (notifyPlayer) {
                player.method_7353(
                        class_2561.method_43471("text.strangerthings.telekinesis.unlocked")
                                .method_27695(class_124.field_1076, class_124.field_1056),
                        false);
                // Add the psychic-mode key hint alongside the unlock message.
                sendPsychicModeHint(player);
            }
            StrangerThingsMod.LOGGER.info("Granted telekinesis powers to {}", player.method_5477().getString());
        }
    }

    /**
     * Returns {@code true} if the player's UUID is in the saved unlocked set.
     */
    public static boolean hasPowers(class_3222 player) {
        return getServerState(player.method_5682()).unlocked.contains(player.method_5667());
    }

    /** Revoke telekinesis from the given player. */
    public static void revokePowers(class_3222 player) {
        TelekinesisPowerManager state = getServerState(player.method_5682());
        // Only an actual removal marks the state changed and logs; revoking a player without
        // powers does nothing.
        if (state.unlocked.remove(player.method_5667())) {
            // Marks the state changed so the removal is written on the next world save.
            state.method_80();
            StrangerThingsMod.LOGGER.info("Revoked telekinesis powers from {}", player.method_5477().getString());
        }
    }

    /**
     * Sends a small hint to the player naming the key bound to toggling
     * psychic mode.
     */
    public static void sendPsychicModeHint(class_3222 player) {
        player.method_7353(
                class_2561.method_43469("text.strangerthings.telekinesis.psychic_mode_hint",
                                class_2561.method_43472(TOGGLE_TELEKINESIS_KEY))
                        .method_27692(class_124.field_1076),
                false);
    }
}
