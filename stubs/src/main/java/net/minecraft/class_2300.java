// Stand-in for Minecraft 1.21.1's command.EntitySelector (intermediary class_2300): a parsed @s, @p, @a, @e, @r,
// player name or UUID, resolved against a command source.
package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

public class class_2300 {
    private final char selector;
    private final String playerName;
    private final UUID uuid;

    private class_2300(char selector, String playerName, UUID uuid) {
        this.selector = selector;
        this.playerName = playerName;
        this.uuid = uuid;
    }

    static class_2300 ofSelector(char selector) {
        return new class_2300(selector, null, null);
    }

    static class_2300 ofName(String name) {
        return new class_2300('\0', name, null);
    }

    static class_2300 ofUuid(UUID uuid) {
        return new class_2300('\0', null, uuid);
    }

    /** At most one entity: @s, @p, @r, a name or a UUID. */
    boolean singleTarget() {
        return selector != 'a' && selector != 'e';
    }

    /** Players only: everything but @e and @s (which may be any entity), and UUIDs. */
    boolean playersOnly() {
        return selector == 'p' || selector == 'a' || selector == 'r' || playerName != null;
    }

    boolean senderOnly() {
        return selector == 's';
    }

    /**
     * No selector arguments are kept or applied and no permission is checked; the game filters by
     * bracketed arguments and rejects @-selectors from sources below permission level 2.
     */
    public List<class_1297> method_9816(class_2168 source) {
        List<class_1297> result = new ArrayList<>();
        if (playerName != null) {
            class_3222 player = source.method_9211().method_3760().method_14566(playerName);
            if (player != null) {
                result.add(player);
            }
            return result;
        }
        if (uuid != null) {
            for (class_3218 world : source.method_9211().method_3738()) {
                class_1297 entity = world.method_14190(uuid);
                if (entity != null) {
                    result.add(entity);
                    break;
                }
            }
            return result;
        }
        switch (selector) {
            case 's' -> {
                if (source.method_9228() != null) {
                    result.add(source.method_9228());
                }
            }
            case 'a' -> result.addAll(source.method_9211().method_3760().method_14571());
            case 'e' -> {
                // Only the source's world is searched; the game's @e without position arguments
                // searches every loaded world.
                for (class_1297 entity : source.method_9225().method_27909()) {
                    if (entity.method_5805()) {
                        result.add(entity);
                    }
                }
            }
            case 'p', 'r' -> {
                List<class_3222> players = new ArrayList<>(source.method_9225().method_18456());
                players.removeIf(player -> !player.method_5805());
                if (selector == 'p') {
                    players.sort(Comparator.comparingDouble(player -> player.method_5707(source.method_9222())));
                } else {
                    java.util.Collections.shuffle(players);
                }
                if (!players.isEmpty()) {
                    result.add(players.get(0));
                }
            }
            default -> throw new IllegalStateException("Unknown selector @" + selector);
        }
        return result;
    }

    public List<class_3222> method_9813(class_2168 source) {
        List<class_3222> players = new ArrayList<>();
        for (class_1297 entity : method_9816(source)) {
            if (entity instanceof class_3222 player) {
                players.add(player);
            }
        }
        return players;
    }

    public class_3222 method_9811(class_2168 source) throws CommandSyntaxException {
        List<class_3222> players = method_9813(source);
        if (players.size() != 1) {
            throw class_2186.field_9856.create();
        }
        return players.get(0);
    }
}
