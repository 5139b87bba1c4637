// Stand-in for Minecraft 1.21.1's registry.DefaultedRegistry (intermediary class_7922): a registry that answers
// unknown ids with its default entry.
package net.minecraft;

public interface class_7922<T> extends class_2378<T> {
}
