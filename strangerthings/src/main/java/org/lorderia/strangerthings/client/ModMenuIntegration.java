/*
 * Supplies Mod Menu with a config screen factory. It opens the Cloth Config based screen when that
 * mod is loaded and a plain help screen otherwise. The real screen class is looked up by name and
 * its static create method is invoked by reflection, so nothing here references that class
 * directly. Any reflective or linkage failure is logged and falls back to the same help screen,
 * which returns to the parent screen when closed.
 */
package org.lorderia.strangerthings.client;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import java.lang.reflect.Method;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

import org.lorderia.strangerthings.StrangerThingsMod;

@Environment(EnvType.CLIENT)
public class ModMenuIntegration implements ModMenuApi {
    private static final String CLOTH_CONFIG_MOD_ID = "cloth-config";
    private static final String CONFIG_SCREEN_CLASS = "org.lorderia.strangerthings.client.config.StrangerThingsConfigScreen";

    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return this::createConfigScreen;
    }

    private class_437 createConfigScreen(class_437 parent) {
        // This check comes first, so Class.forName is not attempted without the mod; the catch
        // below still covers an install where loading fails.
        if (!FabricLoader.getInstance().isModLoaded(CLOTH_CONFIG_MOD_ID)) {
            return new MissingClothConfigScreen(parent);
        }

        try {
            Class<?> configScreenClass = Class.forName(CONFIG_SCREEN_CLASS);
            Method createMethod = configScreenClass.getMethod("create", class_437.class);
            // Null is passed as the receiver, so create must be a public static method taking one
            // class_437 argument.
            return (class_437) createMethod.invoke(null, parent);
        } catch (ReflectiveOperationException | LinkageError error) {
            StrangerThingsMod.LOGGER.warn("Failed to open Cloth Config screen", error);
            return new MissingClothConfigScreen(parent);
        }
    }

    @Environment(EnvType.CLIENT)
    private static final class MissingClothConfigScreen extends class_437 {
        private static final class_2561 TITLE = class_2561.method_43470("Cloth Config Missing");
        private static final class_2561 LINE_1 = class_2561.method_43470("Install Cloth Config to use the in-game config UI.");
        private static final class_2561 LINE_2 = class_2561.method_43470("Core gameplay settings still load without it.");
        private static final class_2561 LINE_3 = class_2561.method_43470("Manual config file: config/strangerthings.json");
        private final class_437 parent;

        private MissingClothConfigScreen(class_437 parent) {
            super(TITLE);
            this.parent = parent;
        }

        @Override
        protected void method_25426() {
            // The Back button is 120 by 20, centred horizontally 40 pixels below the middle.
            // Pressing it calls method_25419, which is overridden below.
            method_37063(class_4185.method_46430(class_2561.method_43470("Back"), button -> method_25419())
                .method_46434(field_22789 / 2 - 60, field_22790 / 2 + 40, 120, 20)
                .method_46431());
        }

        @Override
        public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
            super.method_25394(context, mouseX, mouseY, delta);

            int centerX = field_22789 / 2;
            // The text block starts 40 above the middle, with lines at offsets 0, 24, 38 and 58,
            // so it ends at +18, just above the button at +40.
            int startY = field_22790 / 2 - 40;
            context.method_27534(field_22793, TITLE, centerX, startY, 0xFF5555);
            context.method_27534(field_22793, LINE_1, centerX, startY + 24, 0xFFFFFF);
            context.method_27534(field_22793, LINE_2, centerX, startY + 38, 0xCCCCCC);
            context.method_27534(field_22793, LINE_3, centerX, startY + 58, 0xAAAAAA);
        }

        @Override
        public void method_25419() {
            // Sets the parent screen through field_22787 instead of calling super, so the caller's
            // screen comes back; nothing happens if field_22787 is null.
            if (field_22787 != null) {
                field_22787.method_1507(parent);
            }
        }
    }
}
