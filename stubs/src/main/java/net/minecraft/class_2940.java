// Stand-in for Minecraft 1.21.1's entity.data.TrackedData (intermediary class_2940): a tracked value's id and handler.
package net.minecraft;

public record class_2940<T>(int comp_2327, class_2941<T> comp_2328) {

    /** As in the game, tracked data is the same when its id is. */
    @Override
    public boolean equals(Object o) {
        return o instanceof class_2940<?> other && other.comp_2327 == comp_2327;
    }

    @Override
    public int hashCode() {
        return comp_2327;
    }
}
