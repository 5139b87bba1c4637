// Stand-in for Minecraft 1.21.1's client.model.ModelData (intermediary class_5609): a model being built, from its
// root part.
package net.minecraft;

import java.util.ArrayList;

public class class_5609 {
    private final class_5610 root = new class_5610(new ArrayList<>(), class_5603.field_27701);

    public class_5610 method_32111() {
        return root;
    }
}
