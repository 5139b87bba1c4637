// Stand-in for Fabric Loader's FabricLoader: the mods found on the class path, the side, and the config folder.
package net.fabricmc.loader.api;

import net.fabricmc.api.EnvType;

import java.nio.file.Path;
import java.util.Optional;

public interface FabricLoader {
    static FabricLoader getInstance() {
        return host.HostLoader.get();
    }

    boolean isModLoaded(String id);

    Optional<ModContainer> getModContainer(String id);

    EnvType getEnvironmentType();

    Path getConfigDir();
}
