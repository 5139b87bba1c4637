// Stand-in for Minecraft 1.21.1's entity.ai.pathing.Path (intermediary class_11): the block positions to walk
// through, and how far along it the mob is.
package net.minecraft;

import java.util.List;

public class class_11 {
    private final List<class_2338> nodes;
    private final class_2338 target;
    private int currentNodeIndex;

    public class_11(List<class_2338> nodes, class_2338 target) {
        this.nodes = nodes;
        this.target = target;
    }

    public boolean method_46() {
        return currentNodeIndex >= nodes.size();
    }

    public class_2338 method_31032() {
        return method_46() ? null : nodes.get(currentNodeIndex);
    }

    public void method_44() {
        currentNodeIndex++;
    }

}
