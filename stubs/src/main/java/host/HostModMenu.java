// Part of the host launcher, in client mode: what Mod Menu's "Configure" button does (the mod's config screen, made by
// its modmenu entrypoint, shown over the current screen), and the player's part on a Cloth Config screen: its
// categories and entries are printed when it opens, and an entry is set as the player types or toggles it.
package host;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;
import me.shedaniel.clothconfig2.gui.ClothConfigScreen;
import me.shedaniel.clothconfig2.gui.entries.AbstractConfigListEntry;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_342;
import net.minecraft.class_364;
import net.minecraft.class_4185;
import net.minecraft.class_437;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

final class HostModMenu {
    private HostModMenu() {
    }

    /** Mod Menu's "Configure": each modmenu entrypoint's config screen factory makes the screen shown. */
    static void configure(class_310 client, Consumer<String> output) {
        if (!FabricLoader.getInstance().isModLoaded("modmenu")) {
            output.accept("Mod Menu is not installed (start with -Dmods=modmenu)");
            return;
        }
        for (ModMenuApi api : HostLoader.get().createEntrypoints("modmenu", ModMenuApi.class)) {
            ConfigScreenFactory<?> factory = api.getModConfigScreenFactory();
            client.method_1507(factory.create(client.field_1755));
        }
    }

    /** A Cloth Config screen that opens: its categories, and each entry's label and value. */
    static void describe(class_437 screen, Consumer<String> output) {
        if (screen instanceof ClothConfigScreen cloth) {
            for (Map.Entry<class_2561, List<AbstractConfigListEntry<?>>> category : cloth.getCategorizedEntries().entrySet()) {
                output.accept("[category] " + category.getKey().getString());
                for (AbstractConfigListEntry<?> entry : category.getValue()) {
                    print(entry, output);
                }
            }
        }
    }

    /** "<label> <value>": types the value into the entry's text field, or clicks its toggle until it shows the value. */
    static void set(class_437 screen, String labelAndValue, Consumer<String> output) {
        int cut = labelAndValue.lastIndexOf(' ');
        String label = cut < 0 ? labelAndValue : labelAndValue.substring(0, cut);
        String value = cut < 0 ? "" : labelAndValue.substring(cut + 1);
        AbstractConfigListEntry<?> entry = entry(screen, label);
        if (entry == null) {
            output.accept("No entry \"" + label + "\" on the screen shown");
            return;
        }
        for (class_364 widget : entry.method_25396()) {
            if (widget instanceof class_342 field) {
                field.method_1852("");
                field.method_1867(value);
            } else if (widget instanceof class_4185 toggle) {
                if (!value.equals("true") && !value.equals("false")) {
                    output.accept(label + " is true or false");
                    return;
                }
                for (int i = 0; i < 2 && !String.valueOf(entry.getValue()).equals(value); i++) {
                    toggle.method_25306();
                }
            }
        }
        print(entry, output);
    }

    private static AbstractConfigListEntry<?> entry(class_437 screen, String label) {
        if (screen instanceof ClothConfigScreen cloth) {
            for (List<AbstractConfigListEntry<?>> entries : cloth.getCategorizedEntries().values()) {
                for (AbstractConfigListEntry<?> entry : entries) {
                    if (entry.getFieldName().getString().equals(label)) {
                        return entry;
                    }
                }
            }
        }
        return null;
    }

    private static void print(AbstractConfigListEntry<?> entry, Consumer<String> output) {
        output.accept("[entry] " + entry.getFieldName().getString() + ": " + entry.getValue()
            + entry.getError().map(error -> " (" + error.getString() + ")").orElse(""));
    }
}
