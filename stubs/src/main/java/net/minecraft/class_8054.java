// Stand-in for Minecraft 1.21.1's item.trim.ArmorTrimMaterial (intermediary class_8054): a trim material's asset name,
// ingredient, model index, per-armour-material asset overrides and description.
package net.minecraft;

import java.util.Map;

public record class_8054(String comp_1849, class_6880<class_1792> comp_1850, float comp_1851,
        Map<class_6880<class_1741>, String> comp_1852, class_2561 comp_1853) {
}
