/*
 * Defines the registry key strangerthings:kate_bush in class_7924.field_52176 for the disc item to
 * refer to; nothing is registered here, and register() is empty.
 */
package org.lorderia.strangerthings.init;

import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.class_9793;

public class ModJukeboxSongs {
    public static final class_5321<class_9793> KATE_BUSH = class_5321.method_29179(
            class_7924.field_52176,
            class_2960.method_60655("strangerthings", "kate_bush")
    );

    public static void register() {}
}
