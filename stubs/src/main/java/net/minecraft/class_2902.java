// Stand-in for Minecraft 1.21.1's world.Heightmap (intermediary class_2902): which blocks count as the top of a column.
package net.minecraft;

public class class_2902 {
    public enum class_2903 {
        field_13194,
        field_13202,
        field_13195,
        field_13200,
        field_13197,
        field_13203;

        /** Which blocks stop this heightmap's downward scan. */
        public java.util.function.Predicate<class_2680> method_16402() {
            return this::stops;
        }

        private boolean stops(class_2680 state) {
            return switch (this) {
                case field_13194, field_13202 -> !state.method_26215();
                case field_13195, field_13200 -> !state.method_26220(null, class_2338.field_10980).method_1110();
                case field_13197 -> !state.method_26220(null, class_2338.field_10980).method_1110() || !state.method_26227().method_15769();
                case field_13203 -> (!state.method_26220(null, class_2338.field_10980).method_1110() || !state.method_26227().method_15769())
                    && !state.method_26164(class_3481.field_15503);
            };
        }
    }
}
