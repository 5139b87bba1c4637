// Stand-in for Minecraft 1.21.1's server.command.CommandOutput (intermediary class_2165): where a command's feedback goes.
package net.minecraft;

public interface class_2165 {
    void method_43496(class_2561 message);
}
