// Stand-in for Minecraft 1.21.1's component.type.JukeboxPlayableComponent (intermediary class_9792): the song an item
// plays in a jukebox.
package net.minecraft;

public record class_9792(class_9791<class_9793> comp_2833, boolean comp_2834) {
}
