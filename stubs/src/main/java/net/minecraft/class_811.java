// Stand-in for Minecraft 1.21.1's client.render.model.json.ModelTransformationMode (intermediary class_811).
package net.minecraft;

import java.util.*;
import java.util.function.*;
import java.util.concurrent.Executor;

public enum class_811 {
    field_4320, field_4321, field_4322, field_4323;
    public boolean method_29998() { return false; }
}
