// Stand-in for Minecraft 1.21.1's client.input.Input (intermediary class_744).
package net.minecraft;

import java.util.*;
import java.util.function.*;
import java.util.concurrent.Executor;

public class class_744 {
    public boolean field_3903;
}
