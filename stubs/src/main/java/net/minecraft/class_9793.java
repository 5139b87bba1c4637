// Stand-in for Minecraft 1.21.1's block.jukebox.JukeboxSong (intermediary class_9793): a jukebox song's sound, its
// description, its length and the comparator output it gives.
package net.minecraft;

public record class_9793(class_6880<class_3414> comp_2835, class_2561 comp_2836, float comp_2837, int comp_2838) {
}
