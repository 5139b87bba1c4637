// Stand-in for DimLib's DimLibNetworking (shipped with Immersive Portals): the server's dimension list as the client
// last received it.
package qouteall.dimlib;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.class_2602;
import net.minecraft.class_2960;

public class DimLibNetworking {
    private static Set<class_2960> clientDimensionIds = Collections.emptySet();

    /** The packet that tells the client which dimensions the server has. */
    public record DimSyncPacket(Set<class_2960> dimensionIds) {
        public void handle(class_2602 listener) {
            clientDimensionIds = Collections.unmodifiableSet(new LinkedHashSet<>(dimensionIds));
        }
    }
}
