// Stand-in for Minecraft 1.21.1's client.network.ClientPlayNetworkHandler (intermediary class_634): the client's side
// of the connection to the server, made by the host for the local player, with the server's player list.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class class_634 implements class_2602 {
    private final class_310 client;
    private final Map<UUID, class_640> playerListEntries = new LinkedHashMap<>();
    // The local player's profile (the game keeps a GameProfile).
    final UUID profileId;
    final String profileName;

    public class_634(class_310 client, UUID profileId, String profileName) {
        this.client = client;
        this.profileId = profileId;
        this.profileName = profileName;
        playerListEntries.put(profileId, new class_640(profileId, profileName));
    }

    public class_640 method_2871(UUID uuid) {
        return playerListEntries.get(uuid);
    }
}
