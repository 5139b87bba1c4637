// Stand-in for Minecraft 1.21.1's item.trim.ArmorTrim (intermediary class_8053): an armour trim's material and
// pattern, and the model textures they make for an armour material.
package net.minecraft;

public class class_8053 {
    private final class_6880<class_8054> material;
    private final class_6880<class_8056> pattern;
    private final boolean showInTooltip;

    public class_8053(class_6880<class_8054> material, class_6880<class_8056> pattern, boolean showInTooltip) {
        this.material = material;
        this.pattern = pattern;
        this.showInTooltip = showInTooltip;
    }

    public class_8053(class_6880<class_8054> material, class_6880<class_8056> pattern) {
        this(material, pattern, true);
    }

    public class_6880<class_8056> method_48424() {
        return pattern;
    }

    public class_2960 method_48434(class_6880<class_1741> armorMaterial) {
        return modelId("_leggings_", armorMaterial);
    }

    public class_2960 method_48436(class_6880<class_1741> armorMaterial) {
        return modelId("_", armorMaterial);
    }

    private class_2960 modelId(String separator, class_6880<class_1741> armorMaterial) {
        class_8054 trimMaterial = material.comp_349();
        String asset = trimMaterial.comp_1852().getOrDefault(armorMaterial, trimMaterial.comp_1849());
        class_2960 patternId = pattern.comp_349().comp_1902();
        return class_2960.method_60655(patternId.method_12836(), "trims/models/armor/" + patternId.method_12832() + separator + asset);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_8053 other && showInTooltip == other.showInTooltip && material.equals(other.material)
                && pattern.equals(other.pattern);
    }

    @Override
    public int hashCode() {
        return 31 * (31 * material.hashCode() + pattern.hashCode()) + (showInTooltip ? 1 : 0);
    }
}
