// Stand-in for Minecraft 1.21.1's item.ArmorItem (intermediary class_1738): armour of a material for one slot.
package net.minecraft;

public class class_1738 extends class_1792 implements class_5151 {
    private final class_6880<class_1741> material;
    private final class_1738.class_8051 type;

    public class_1738(class_6880<class_1741> material, class_1738.class_8051 type, class_1792.class_1793 settings) {
        super(settings);
        this.material = material;
        this.type = type;
    }

    public class_6880<class_1741> method_7686() {
        return material;
    }

    @Override
    public class_1304 method_7685() {
        return type.method_48399();
    }

    /**
     * The game's type enum also has a fifth, body type for animal armour; this stub has four.
     */
    public enum class_8051 {
        field_41934(class_1304.field_6169),
        field_41935(class_1304.field_6174),
        field_41936(class_1304.field_6172),
        field_41937(class_1304.field_6166);

        private final class_1304 slot;

        class_8051(class_1304 slot) {
            this.slot = slot;
        }

        public class_1304 method_48399() {
            return slot;
        }
    }
}
