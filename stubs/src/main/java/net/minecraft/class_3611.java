// Stand-in for Minecraft 1.21.1's fluid.Fluid (intermediary class_3611): a fluid and its (single) state.
package net.minecraft;

import java.util.Map;

public abstract class class_3611 {
    private final class_3610 defaultState;

    protected class_3611() {
        this.defaultState = new class_3610(this, Map.of());
    }

    public final class_3610 method_15785() {
        return defaultState;
    }

    public boolean method_15780(class_3611 fluid) {
        return fluid == this;
    }

    /** The empty fluid's blast resistance; water and lava have their own. */
    protected float method_15784() {
        return 0.0F;
    }

    @Override
    public String toString() {
        class_2960 id = class_7923.field_41173.method_29113(this).map(class_5321::method_29177).orElse(null);
        return "Fluid{" + (id != null ? id : "unregistered") + "}";
    }
}
