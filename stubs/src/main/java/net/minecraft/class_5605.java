// Stand-in for Minecraft 1.21.1's client.model.Dilation (intermediary class_5605).
package net.minecraft;

import java.util.*;
import java.util.function.*;
import java.util.concurrent.Executor;

public class class_5605 {
}
