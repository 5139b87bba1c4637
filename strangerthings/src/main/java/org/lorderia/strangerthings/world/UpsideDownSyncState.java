/*
 * Keeps one server-wide flag recording whether the sync with the Upside Down has been done, saved
 * with the overworld's persistent state so it survives restarts.
 */
package org.lorderia.strangerthings.world;

import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_26;
import net.minecraft.class_3218;
import net.minecraft.class_7225;
import net.minecraft.server.MinecraftServer;

import org.lorderia.strangerthings.StrangerThingsMod;

/**
 * Persistent state to track whether this world has been synced with the Upside Down dimension.
 */
public class UpsideDownSyncState extends class_18 {

    private static final String ID = "strangerthings_upside_down_sync";
    public static final class_18.class_8645<UpsideDownSyncState> TYPE =
        new class_18.class_8645<>(UpsideDownSyncState::new, UpsideDownSyncState::fromNbt, null);

    private boolean hasSynced = false;

    /**
     * Always reads from the overworld's manager, so every caller on the server shares one instance
     * no matter which world it is handling.
     */
    public static UpsideDownSyncState getInstance(MinecraftServer server) {
        class_3218 overworld = server.method_30002();
        class_26 manager = overworld.method_17983();
        return manager.method_17924(TYPE, ID);
    }

    public boolean hasSynced() {
        return hasSynced;
    }

    /**
     * The guard makes the flag one-way, so method_80 and the log line run only on the first call;
     * nothing here ever sets it back to false.
     */
    public void markSynced() {
        if (!hasSynced) {
            hasSynced = true;
            method_80();
            StrangerThingsMod.LOGGER.info("[UpsideDownSync] World marked as synced");
        }
    }

    @Override
    public class_2487 method_75(class_2487 nbt, class_7225.class_7874 registryLookup) {
        nbt.method_10556("HasSynced", hasSynced);
        return nbt;
    }

    public static UpsideDownSyncState fromNbt(class_2487 nbt, class_7225.class_7874 registryLookup) {
        UpsideDownSyncState state = new UpsideDownSyncState();
        state.hasSynced = nbt.method_10577("HasSynced");
        return state;
    }
}
