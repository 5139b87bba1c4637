/*
 * Creates two client-only key bindings under one shared category and registers them with Fabric.
 * register must run before anything reads TOGGLE_TELEKINESIS or POSSESS, because both fields stay
 * null until it does.
 */
package org.lorderia.strangerthings.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_304;
import net.minecraft.class_3675;

import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public class ModKeybinds {
    public static final String CATEGORY = "category.strangerthings.main";
    
    public static class_304 TOGGLE_TELEKINESIS;
    public static class_304 POSSESS;
    
    /**
     * The default keys are GLFW V for the telekinesis toggle and X for possess.
     */
    public static void register() {
        TOGGLE_TELEKINESIS = KeyBindingHelper.registerKeyBinding(new class_304(
            "key.strangerthings.toggle_telekinesis",
            class_3675.class_307.field_1668,
            GLFW.GLFW_KEY_V,
            CATEGORY
        ));
        
        POSSESS = KeyBindingHelper.registerKeyBinding(new class_304(
            "key.strangerthings.possess",
            class_3675.class_307.field_1668,
            GLFW.GLFW_KEY_X,
            CATEGORY
        ));
    }
}
