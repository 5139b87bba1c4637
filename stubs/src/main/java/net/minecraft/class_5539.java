// Stand-in for Minecraft 1.21.1's world.HeightLimitView (intermediary class_5539): a bottom y and a height.
package net.minecraft;

public interface class_5539 {
    int method_31605();

    int method_31607();

    default int method_31600() {
        return method_31607() + method_31605();
    }

    default int method_32890() {
        // Differs from the game's count unless height and bottom are 16-aligned.
        return method_31605() >> 4;
    }

    default int method_31603() {
        return method_31607() >> 4;
    }

    default int method_31602(int y) {
        return (y >> 4) - method_31603();
    }

    default int method_31604(int index) {
        return index + method_31603();
    }

    default boolean method_31606(class_2338 pos) {
        return pos.method_10264() < method_31607() || pos.method_10264() >= method_31600();
    }
}
