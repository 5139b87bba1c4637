// Part of the host launcher: what Fabric Loader answers about the mods, the side and the folders.
package host;

import net.fabricmc.api.EnvType;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;

import java.nio.file.Path;
import java.util.Optional;

public class HostLoader implements FabricLoader {
    private static final HostLoader INSTANCE = new HostLoader();

    public static HostLoader get() {
        return INSTANCE;
    }

    @Override
    public boolean isModLoaded(String id) {
        return false;
    }

    @Override
    public Optional<ModContainer> getModContainer(String id) {
        return Optional.empty();
    }

    @Override
    public EnvType getEnvironmentType() {
        return EnvType.SERVER;
    }

    @Override
    public Path getConfigDir() {
        return Path.of("config");
    }

    @Override
    public Path getGameDir() {
        return Path.of(".");
    }
}
