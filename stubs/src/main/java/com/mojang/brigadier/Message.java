// Stand-in for Brigadier's Message: a text that an error or a feedback carries.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
