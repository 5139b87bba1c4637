// Stand-in for Minecraft 1.21.1's world.gen.chunk.AquiferSampler (intermediary class_6350): decides the state of a
// non-solid spot during noise filling (null = the generator's default block). Fluid levels are not modelled here.
package net.minecraft;

public interface class_6350 {
    class_2680 method_38317(class_6910.class_6912 pos, double density);

    boolean method_33742();

    // seaLevel: the game's aquifer for generators without aquifers. The fluid level sampler is not modelled, so the
    // open space it leaves is air.
    static class_6350 method_36381(class_6350.class_6565 fluidLevelSampler) {
        return new class_6350() {
            @Override
            public class_2680 method_38317(class_6910.class_6912 pos, double density) {
                return density > 0.0 ? null : class_2246.field_10124.method_9564();
            }

            @Override
            public boolean method_33742() {
                return false;
            }
        };
    }

    // Impl: the game's aquifer proper. Solid where the density is positive, air elsewhere; as it never places a
    // fluid, no spot needs a fluid tick.
    public static class class_5832 implements class_6350 {
        @Override
        public class_2680 method_38317(class_6910.class_6912 pos, double density) {
            return density > 0.0 ? null : class_2246.field_10124.method_9564();
        }

        @Override
        public boolean method_33742() {
            return false;
        }
    }

    // FluidLevelSampler: where the game reads the fluid level of a spot.
    public interface class_6565 {
    }
}
