// Stand-in for Minecraft 1.21.1's entity.ai.goal.GoalSelector (intermediary class_1355): runs goals by priority, as
// the game does: a running goal stops when it may not continue or a more urgent goal needs its controls; an idle
// goal starts when it can and its controls are free or held by less urgent goals.
package net.minecraft;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

public class class_1355 {
    private final List<Entry> goals = new ArrayList<>();
    private final Map<class_1352.class_4134, Entry> goalsByControl = new EnumMap<>(class_1352.class_4134.class);
    private final EnumSet<class_1352.class_4134> disabledControls = EnumSet.noneOf(class_1352.class_4134.class);

    public void method_6277(int priority, class_1352 goal) {
        // A list here, so adding one goal twice gives two entries; the game keeps goals in a set
        // that ignores the repeat.
        goals.add(new Entry(priority, goal));
    }

    public void method_6274(class_1352.class_4134 control) {
        disabledControls.add(control);
    }

    public void method_6276(class_1352.class_4134 control) {
        disabledControls.remove(control);
    }

    public void method_6275(class_1352.class_4134 control, boolean enabled) {
        if (enabled) {
            method_6276(control);
        } else {
            method_6274(control);
        }
    }

    public void method_19048() {
        for (Entry entry : new ArrayList<>(goals)) {
            if (entry.running && (usesDisabled(entry.goal) || !entry.goal.method_6266())) {
                stop(entry);
            }
        }
        goalsByControl.values().removeIf(entry -> !entry.running);
        for (Entry entry : new ArrayList<>(goals)) {
            if (!entry.running && !usesDisabled(entry.goal) && canReplaceAll(entry) && entry.goal.method_6264()) {
                for (class_1352.class_4134 control : entry.goal.method_6271()) {
                    Entry previous = goalsByControl.get(control);
                    if (previous != null && previous.running) {
                        stop(previous);
                    }
                    goalsByControl.put(control, entry);
                }
                entry.running = true;
                entry.goal.method_6269();
            }
        }
        // Ticks every running goal, like the game's full tick; the game's lighter pass, which
        // ticks only every-tick goals, has no counterpart here.
        for (Entry entry : new ArrayList<>(goals)) {
            if (entry.running) {
                entry.goal.method_6268();
            }
        }
    }

    private void stop(Entry entry) {
        entry.running = false;
        entry.goal.method_6270();
        goalsByControl.values().removeIf(e -> e == entry);
    }

    private boolean usesDisabled(class_1352 goal) {
        for (class_1352.class_4134 control : goal.method_6271()) {
            if (disabledControls.contains(control)) {
                return true;
            }
        }
        return false;
    }

    private boolean canReplaceAll(Entry entry) {
        for (class_1352.class_4134 control : entry.goal.method_6271()) {
            Entry holder = goalsByControl.get(control);
            if (holder != null && holder.running && (holder.priority <= entry.priority || !holder.goal.method_6267())) {
                return false;
            }
        }
        return true;
    }

    private static final class Entry {
        private final int priority;
        private final class_1352 goal;
        private boolean running;

        private Entry(int priority, class_1352 goal) {
            this.priority = priority;
            this.goal = goal;
        }
    }
}
