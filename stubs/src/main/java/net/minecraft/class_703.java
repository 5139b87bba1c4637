// Stand-in for Minecraft 1.21.1's ? (intermediary class_703).
package net.minecraft;

import java.util.*;
import java.util.function.*;
import java.util.concurrent.Executor;

public class class_703 {
}
