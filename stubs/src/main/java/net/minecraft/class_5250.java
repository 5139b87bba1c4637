// Stand-in for Minecraft 1.21.1's text.MutableText (intermediary class_5250): a content (literal, translation or key bind), a style and sibling texts.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class class_5250 implements class_2561 {
    static final int LITERAL = 0;
    static final int TRANSLATABLE = 1;
    static final int KEYBIND = 2;

    private static final Pattern ARG_FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");

    private final int kind;
    // The literal string, or the translation / key bind key.
    private final String value;
    private final Object[] args;
    private final List<class_2561> siblings;
    private class_2583 style;

    class_5250(int kind, String value, Object[] args) {
        this(kind, value, args, new ArrayList<>(), class_2583.field_24360);
    }

    private class_5250(int kind, String value, Object[] args, List<class_2561> siblings, class_2583 style) {
        this.kind = kind;
        this.value = value;
        this.args = args;
        this.siblings = siblings;
        this.style = style;
    }

    public class_5250 method_10852(class_2561 text) {
        siblings.add(text);
        return this;
    }

    public class_5250 method_10862(class_2583 style) {
        this.style = style;
        return this;
    }

    public class_5250 method_27692(class_124 formatting) {
        return method_10862(style.method_27706(formatting));
    }

    public class_5250 method_27695(class_124... formattings) {
        return method_10862(style.method_27705(formattings));
    }

    @Override
    public class_5250 method_27661() {
        return new class_5250(kind, value, args, new ArrayList<>(siblings), style);
    }

    /** The plain text of this text and its siblings, translations resolved from the en_us language files. */
    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder();
        appendString(sb);
        return sb.toString();
    }

    private void appendString(StringBuilder sb) {
        switch (kind) {
            case LITERAL -> sb.append(value);
            case TRANSLATABLE -> appendTranslation(sb, value, args);
            // A dedicated server names a key bind by translating its key, as the game's default does.
            default -> appendTranslation(sb, value, new Object[0]);
        }
        for (class_2561 sibling : siblings) {
            if (sibling instanceof class_5250 mutable) {
                mutable.appendString(sb);
            } else {
                sb.append(sibling.getString());
            }
        }
    }

    // Formats %s and %1$s with the args; %% is a percent sign. A malformed translation shows unformatted.
    private static void appendTranslation(StringBuilder sb, String key, Object[] args) {
        String translation = Language.TRANSLATIONS.getOrDefault(key, key);
        StringBuilder out = new StringBuilder();
        Matcher matcher = ARG_FORMAT.matcher(translation);
        int next = 0;
        int end = 0;
        try {
            while (matcher.find(end)) {
                int start = matcher.start();
                if (start > end) {
                    out.append(plain(translation.substring(end, start)));
                }
                String type = matcher.group(2);
                String whole = translation.substring(start, matcher.end());
                if ("%".equals(type) && "%%".equals(whole)) {
                    out.append('%');
                } else if ("s".equals(type)) {
                    String index = matcher.group(1);
                    int argIndex = index != null ? Integer.parseInt(index) - 1 : next++;
                    if (argIndex < 0 || argIndex >= args.length) {
                        throw new IllegalArgumentException("Invalid index " + argIndex + " requested for " + key);
                    }
                    Object arg = args[argIndex];
                    out.append(arg instanceof class_2561 text ? text.getString() : String.valueOf(arg));
                } else {
                    throw new IllegalArgumentException("Unsupported format: '" + whole + "'");
                }
                end = matcher.end();
            }
            if (end < translation.length()) {
                out.append(plain(translation.substring(end)));
            }
        } catch (IllegalArgumentException e) {
            sb.append(translation);
            return;
        }
        sb.append(out);
    }

    private static String plain(String part) {
        if (part.indexOf('%') != -1) {
            throw new IllegalArgumentException("Stray % in translation");
        }
        return part;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        switch (kind) {
            case LITERAL -> sb.append("literal{").append(value).append('}');
            case TRANSLATABLE -> sb.append("translation{key='").append(value).append("', args=").append(Arrays.toString(args)).append('}');
            default -> sb.append("keybind{").append(value).append('}');
        }
        boolean styled = style != class_2583.field_24360;
        if (styled || !siblings.isEmpty()) {
            sb.append('[');
            if (styled) {
                sb.append("style=").append(style);
            }
            if (styled && !siblings.isEmpty()) {
                sb.append(", ");
            }
            if (!siblings.isEmpty()) {
                sb.append("siblings=").append(siblings);
            }
            sb.append(']');
        }
        return sb.toString();
    }

    // The English translations of every assets/<namespace>/lang/en_us.json on the class path, read once on first use.
    private static final class Language {
        private static final Pattern LANG_FILE = Pattern.compile("assets/[^/]+/lang/en_us\\.json");
        // The game turns %d, %f and %1$d style specifiers into %s when it loads a language.
        private static final Pattern UNSUPPORTED_FORMAT = Pattern.compile("%(\\d+\\$)?[\\d.]*[df]");
        static final Map<String, String> TRANSLATIONS = load();

        private static Map<String, String> load() {
            Map<String, String> translations = new HashMap<>();
            for (Path root : classPathRoots()) {
                try {
                    if (Files.isDirectory(root)) {
                        readDirectory(root, translations);
                    } else if (Files.isRegularFile(root)) {
                        readJar(root, translations);
                    }
                } catch (IOException | RuntimeException e) {
                    System.err.println("Could not read language files from " + root + ": " + e);
                }
            }
            return translations;
        }

        private static Set<Path> classPathRoots() {
            Set<Path> roots = new LinkedHashSet<>();
            for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
                if (!entry.isEmpty()) {
                    roots.add(Paths.get(entry).toAbsolutePath().normalize());
                }
            }
            ClassLoader loader = class_5250.class.getClassLoader();
            if (loader != null) {
                for (String marker : new String[] {"assets", "fabric.mod.json"}) {
                    try {
                        Enumeration<URL> urls = loader.getResources(marker);
                        while (urls.hasMoreElements()) {
                            Path root = rootOf(urls.nextElement(), marker);
                            if (root != null) {
                                roots.add(root);
                            }
                        }
                    } catch (IOException | RuntimeException e) {
                        System.err.println("Could not list class path resources " + marker + ": " + e);
                    }
                }
            }
            return roots;
        }

        // The directory or jar that a resource URL was found in.
        private static Path rootOf(URL url, String marker) throws IOException {
            try {
                if ("file".equals(url.getProtocol())) {
                    Path path = Paths.get(url.toURI());
                    for (int i = 0; i < marker.split("/").length; i++) {
                        path = path.getParent();
                    }
                    return path.toAbsolutePath().normalize();
                }
                if ("jar".equals(url.getProtocol())) {
                    URLConnection connection = url.openConnection();
                    if (connection instanceof JarURLConnection jar) {
                        URL jarFile = jar.getJarFileURL();
                        if ("file".equals(jarFile.getProtocol())) {
                            return Paths.get(jarFile.toURI()).toAbsolutePath().normalize();
                        }
                    }
                }
            } catch (URISyntaxException | IllegalArgumentException e) {
                return null;
            }
            return null;
        }

        private static void readDirectory(Path root, Map<String, String> translations) throws IOException {
            Path assets = root.resolve("assets");
            if (!Files.isDirectory(assets)) {
                return;
            }
            try (DirectoryStream<Path> namespaces = Files.newDirectoryStream(assets)) {
                for (Path namespace : namespaces) {
                    Path file = namespace.resolve("lang").resolve("en_us.json");
                    if (Files.isRegularFile(file)) {
                        try (InputStream in = Files.newInputStream(file)) {
                            read(in, translations);
                        }
                    }
                }
            }
        }

        private static void readJar(Path jarPath, Map<String, String> translations) throws IOException {
            try (JarFile jar = new JarFile(jarPath.toFile())) {
                Enumeration<JarEntry> entries = jar.entries();
                while (entries.hasMoreElements()) {
                    JarEntry entry = entries.nextElement();
                    if (LANG_FILE.matcher(entry.getName()).matches()) {
                        try (InputStream in = jar.getInputStream(entry)) {
                            read(in, translations);
                        }
                    }
                }
            }
        }

        private static void read(InputStream in, Map<String, String> translations) {
            Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
            JsonObject object = JsonParser.parseReader(reader).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                JsonElement value = entry.getValue();
                // Entries whose value is not a JSON primitive are skipped, while the game's
                // language loader throws on them.
                if (value.isJsonPrimitive()) {
                    translations.put(entry.getKey(), UNSUPPORTED_FORMAT.matcher(value.getAsString()).replaceAll("%$1s"));
                }
            }
        }
    }
}
