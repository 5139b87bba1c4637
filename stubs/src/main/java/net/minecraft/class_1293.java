// Stand-in for Minecraft 1.21.1's entity.effect.StatusEffectInstance (intermediary class_1293): an effect with its
// duration in ticks and amplifier, counted down each tick.
package net.minecraft;

public class class_1293 {
    private final class_6880<class_1291> type;
    private int duration;
    private int amplifier;
    private final boolean ambient;
    private final boolean showParticles;
    private final boolean showIcon;

    public class_1293(class_6880<class_1291> effect, int duration, int amplifier) {
        this(effect, duration, amplifier, false, true, true);
    }

    public class_1293(class_6880<class_1291> effect, int duration, int amplifier, boolean ambient, boolean showParticles, boolean showIcon) {
        this.type = effect;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.showParticles = showParticles;
        this.showIcon = showIcon;
    }

    public class_6880<class_1291> method_5579() {
        return type;
    }

    /** Counts the effect down; false once it has run out. */
    public boolean method_5585() {
        if (duration > 0) {
            duration--;
        }
        return duration > 0;
    }

    /** Takes over a stronger or longer instance of the same effect, as the game does. */
    public boolean method_5590(class_1293 that) {
        boolean changed = false;
        if (that.amplifier > amplifier || that.amplifier == amplifier && that.duration > duration) {
            changed = true;
        }
        if (changed) {
            this.amplifier = that.amplifier;
            this.duration = that.duration;
        }
        return changed;
    }

    @Override
    public String toString() {
        return type.method_55840() + " x " + (amplifier + 1) + ", Duration: " + duration;
    }
}
