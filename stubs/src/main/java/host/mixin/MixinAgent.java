// Part of the host launcher: applies the mods' Mixin configs as classes load (Fabric Loader's job).
package host.mixin;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.llamalad7.mixinextras.MixinExtrasBootstrap;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.FabricUtil;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigSource;
import org.spongepowered.asm.mixin.transformer.Config;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

// Run with -javaagent:stubs.jar[=client|server] (default server).
public final class MixinAgent implements ClassFileTransformer {
    // Packages that Mixin never transforms: the JDK's, ASM's, Mixin's, MixinExtras' and this agent's.
    private static final String[] EXCLUDED = {
        "java.", "javax.", "jdk.", "sun.", "com.sun.",
        "org.objectweb.asm.", "org.spongepowered.", "com.llamalad7.mixinextras.", "host.mixin."
    };

    private final IMixinTransformer transformer;

    private MixinAgent(IMixinTransformer transformer) {
        this.transformer = transformer;
    }

    public static void premain(String args, Instrumentation inst) throws Exception {
        boolean client = args != null && args.trim().equalsIgnoreCase("client");
        HostMixinService.side = client ? "CLIENT" : "SERVER";

        MixinBootstrap.init();
        MixinExtrasBootstrap.init();

        Map<String, String> configs = findConfigs(client);
        for (Map.Entry<String, String> config : configs.entrySet()) {
            String modId = config.getValue();
            Mixins.addConfiguration(config.getKey(), new IMixinConfigSource() {
                @Override
                public String getId() {
                    return modId;
                }

                @Override
                public String getDescription() {
                    return "mod " + modId;
                }
            });
        }
        // As Fabric Loader does: Mixin's messages then say "from mod <id>".
        for (Config config : Mixins.getConfigs()) {
            String modId = configs.get(config.getName());
            if (modId != null) {
                config.getConfig().decorate(FabricUtil.KEY_MOD_ID, modId);
            }
        }

        // What Fabric Loader does once the configs are in: INIT, then DEFAULT (gotoPhase is package-private).
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);

        // Retransformation is off, so classes loaded before this line keep their bytes and are
        // never recorded as loaded.
        inst.addTransformer(new MixinAgent(HostMixinService.transformer()), false);
    }

    // Config name -> id of the mod whose fabric.mod.json lists it, for each fabric.mod.json on the class path.
    private static Map<String, String> findConfigs(boolean client) throws Exception {
        Map<String, String> configs = new LinkedHashMap<>();
        Enumeration<URL> urls = ClassLoader.getSystemResources("fabric.mod.json");
        while (urls.hasMoreElements()) {
            URL url = urls.nextElement();
            JsonObject mod;
            try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                mod = JsonParser.parseReader(reader).getAsJsonObject();
            }
            // A fabric.mod.json with no id falls back to its URL as the mod id, where Fabric
            // Loader refuses a mod without one.
            String modId = mod.has("id") ? mod.get("id").getAsString() : url.toString();
            if (!mod.has("mixins")) {
                continue;
            }
            for (JsonElement entry : mod.getAsJsonArray("mixins")) {
                String name;
                String environment = "*";
                if (entry.isJsonObject()) {
                    name = entry.getAsJsonObject().get("config").getAsString();
                    if (entry.getAsJsonObject().has("environment")) {
                        environment = entry.getAsJsonObject().get("environment").getAsString();
                    }
                } else {
                    name = entry.getAsString();
                }
                if (environment.equals("*") || environment.equals(client ? "client" : "server")) {
                    // A config listed by several mods keeps the first mod found in class-path
                    // order.
                    configs.putIfAbsent(name, modId);
                }
            }
        }
        return configs;
    }

    @Override
    public byte[] transform(ClassLoader loader, String className, Class<?> classBeingRedefined,
                            ProtectionDomain protectionDomain, byte[] classfileBuffer) {
        // Classes from the bootstrap loader and redefined classes are left as they are and are not
        // recorded as loaded.
        if (className == null || loader == null || classBeingRedefined != null) {
            return null;
        }
        String name = className.replace('/', '.');
        for (String prefix : EXCLUDED) {
            if (name.startsWith(prefix)) {
                return null;
            }
        }
        try {
            byte[] transformed = transformer.transformClassBytes(name, name, classfileBuffer);
            return transformed == classfileBuffer ? null : transformed;
        } catch (Throwable t) {
            // The JVM would drop this silently and load the class unchanged: say so, with the cause.
            Throwable cause = t;
            while (cause.getCause() != null) {
                cause = cause.getCause();
            }
            System.err.println("[mixin] Mixins could not be applied to " + name + ", loading it unchanged: " + cause);
            t.printStackTrace();
            return null;
        } finally {
            HostMixinService.loadedClasses.add(name);
        }
    }
}
