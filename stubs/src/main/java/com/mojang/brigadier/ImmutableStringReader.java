// Stand-in for Brigadier's ImmutableStringReader: what an error needs to point at its place in the line.
package com.mojang.brigadier;

public interface ImmutableStringReader {
    String getString();

    int getCursor();
}
