// Stand-in for Minecraft 1.21.1's util.Identifier (intermediary class_2960): a namespace and a path, checked as the game checks them.
package net.minecraft;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

/**
 * Parses and builds namespace:path ids, with minecraft as the default namespace.
 */
public class class_2960 implements Comparable<class_2960> {
    private static final SimpleCommandExceptionType INVALID_ID = new SimpleCommandExceptionType(new LiteralMessage("Invalid ID"));

    private final String namespace;
    private final String path;

    private class_2960(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    public static class_2960 method_60655(String namespace, String path) {
        if (!isNamespaceValid(namespace)) {
            // IllegalArgumentException here, where the game throws its own
            // InvalidIdentifierException; method_12829 catches the former.
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in namespace of location: " + namespace + ":" + path);
        }
        if (!isPathValid(path)) {
            throw new IllegalArgumentException("Non [a-z0-9/._-] character in path of location: " + namespace + ":" + path);
        }
        return new class_2960(namespace, path);
    }

    public static class_2960 method_60654(String id) {
        int colon = id.indexOf(':');
        if (colon >= 0) {
            String path = id.substring(colon + 1);
            return colon != 0 ? method_60655(id.substring(0, colon), path) : method_60656(path);
        }
        return method_60656(id);
    }

    public static class_2960 method_60656(String path) {
        return method_60655("minecraft", path);
    }

    public static class_2960 method_12829(String id) {
        try {
            return method_60654(id);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Reads an id typed in a command (fromCommandInput); a malformed one is refused with the cursor at its start. */
    public static class_2960 method_12835(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        // Capital letters, '+' and other unquoted-string characters are consumed here, so "a:B"
        // fails as a whole, while the game stops reading at the first character an id may not
        // hold.
        while (reader.canRead() && (StringReader.isAllowedInUnquotedString(reader.peek()) || reader.peek() == ':' || reader.peek() == '/')) {
            reader.skip();
        }
        class_2960 id = method_12829(reader.getString().substring(start, reader.getCursor()));
        if (id == null) {
            reader.setCursor(start);
            throw INVALID_ID.createWithContext(reader);
        }
        return id;
    }

    private static boolean isNamespaceValid(String namespace) {
        for (char c : namespace.toCharArray()) {
            if (!(c == '_' || c == '-' || c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '.')) {
                return false;
            }
        }
        return true;
    }

    private static boolean isPathValid(String path) {
        for (char c : path.toCharArray()) {
            if (!(c == '_' || c == '-' || c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '/' || c == '.')) {
                return false;
            }
        }
        return true;
    }

    public String method_12836() {
        return namespace;
    }

    public String method_12832() {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2960 id && id.namespace.equals(namespace) && id.path.equals(path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }

    @Override
    public int compareTo(class_2960 other) {
        int result = path.compareTo(other.path);
        return result != 0 ? result : namespace.compareTo(other.namespace);
    }
}
