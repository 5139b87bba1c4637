// Stand-in for Minecraft 1.21.1's state.property.Properties (intermediary class_2741): the shared block state
// properties (the same instance wherever the game shares it).
package net.minecraft;

import java.util.List;

public class class_2741 {
    public static final class_2746 field_12519 = class_2746.method_11825("up");
    public static final class_2746 field_12489 = class_2746.method_11825("north");
    public static final class_2746 field_12487 = class_2746.method_11825("east");
    public static final class_2746 field_12540 = class_2746.method_11825("south");
    public static final class_2746 field_12527 = class_2746.method_11825("west");
    public static final class_2746 field_12548 = class_2746.method_11825("lit");
    public static final class_2746 field_12484 = class_2746.method_11825("powered");
    public static final class_2746 field_12508 = class_2746.method_11825("waterlogged");
    public static final class_2746 field_12514 = class_2746.method_11825("persistent");
    public static final class_2746 field_16561 = class_2746.method_11825("hanging");
    public static final class_2746 field_17394 = class_2746.method_11825("signal_fire");
    public static final class_2746 field_12512 = class_2746.method_11825("snowy");
    public static final class_2746 field_12502 = class_2746.method_11825("locked");
    public static final class_2754<class_2350.class_2351> field_12496 = class_2754.method_11850("axis", class_2350.class_2351.class);
    public static final class_2753 field_12525 = new class_2753("facing", List.of(class_2350.values()));
    /**
     * Values run north, south, west, east here, while the game's horizontal facing runs north,
     * east, south, west, so states are ordered differently.
     */
    public static final class_2753 field_12481 = new class_2753("facing",
            List.of(class_2350.field_11043, class_2350.field_11035, class_2350.field_11039, class_2350.field_11034));
    public static final class_2754<class_2756> field_12533 = class_2754.method_11850("half", class_2756.class);
    public static final class_2754<class_2771> field_12485 = class_2754.method_11850("type", class_2771.class);
    public static final class_2758 field_12511 = class_2758.method_11867("power", 0, 15);
    public static final class_2758 field_12538 = class_2758.method_11867("level", 0, 15);
    public static final class_2758 field_12541 = class_2758.method_11867("distance", 1, 7);
    public static final class_2758 field_12498 = class_2758.method_11867("age", 0, 15);
    public static final class_2758 field_12517 = class_2758.method_11867("age", 0, 25);
    public static final class_2758 field_12494 = class_2758.method_11867("delay", 1, 4);
}
