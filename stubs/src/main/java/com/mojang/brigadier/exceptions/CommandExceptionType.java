// Stand-in for Brigadier's CommandExceptionType: the kind of a syntax error.
package com.mojang.brigadier.exceptions;

public interface CommandExceptionType {
}
