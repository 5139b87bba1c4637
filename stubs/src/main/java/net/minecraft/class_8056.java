// Stand-in for Minecraft 1.21.1's item.trim.ArmorTrimPattern (intermediary class_8056): a trim pattern's asset id,
// template item, description and whether it is drawn as a decal.
package net.minecraft;

public record class_8056(class_2960 comp_1902, class_6880<class_1792> comp_1903, class_2561 comp_1904, boolean comp_1905) {
}
