// Stand-in for Minecraft 1.21.1's server.PlayerManager (intermediary class_3324): the connected players, their
// operator levels, and messages broadcast to all of them and the console.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class class_3324 {
    private final MinecraftServer server;
    private final List<class_3222> players = new ArrayList<>();
    private final Map<UUID, Integer> opLevels = new HashMap<>();

    public class_3324(MinecraftServer server) {
        this.server = server;
    }

    public List<class_3222> method_14571() {
        return players;
    }

    public class_3222 method_14602(UUID uuid) {
        for (class_3222 player : players) {
            if (player.method_5667().equals(uuid)) {
                return player;
            }
        }
        return null;
    }

    public class_3222 method_14566(String name) {
        for (class_3222 player : players) {
            if (player.method_5477().getString().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    public void method_43514(class_2561 message, boolean overlay) {
        server.method_43496(message);
        for (class_3222 player : players) {
            player.method_7353(message, overlay);
        }
    }

    /** Brings a dead player back at the world's spawn point with full health. */
    public class_3222 method_14556(class_3222 player, class_3218 world) {
        class_2338 spawn = world.method_43126();
        player.method_6033(player.method_6063());
        player.method_18799(class_243.field_1353);
        player.field_6017 = 0.0F;
        player.method_48105(world, spawn.method_10263() + 0.5, spawn.method_10264(), spawn.method_10260() + 0.5, java.util.Set.of(), 0.0F, 0.0F);
        return player;
    }

    /** Adds a connected player (the host's part of the game's onPlayerConnect). */
    public void addPlayer(class_3222 player) {
        players.add(player);
    }

    public void removePlayer(class_3222 player) {
        players.remove(player);
    }

    public void setOpLevel(UUID player, int level) {
        opLevels.put(player, level);
    }

    public int opLevel(class_3222 player) {
        return opLevels.getOrDefault(player.method_5667(), 0);
    }
}
