// Stand-in for Minecraft 1.21.1's MinecraftServer: keeps its worlds, players, commands and tick count,
// and runs tasks handed to execute() on its own thread.
package net.minecraft.server;

import net.minecraft.class_1937;
import net.minecraft.class_2165;
import net.minecraft.class_2168;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2170;
import net.minecraft.class_3218;
import net.minecraft.class_3324;
import net.minecraft.class_5218;
import net.minecraft.class_5321;
import net.minecraft.class_5455;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

public abstract class MinecraftServer implements Executor, class_2165 {
    protected final Map<class_5321<class_1937>, class_3218> worlds = new LinkedHashMap<>();
    protected final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    protected class_2170 commandManager;
    protected class_3324 playerManager;
    protected Path worldDir;
    protected class_5455 registryManager;
    protected int ticks;
    protected volatile boolean running;
    protected Thread serverThread;
    private int runningTasks;

    public class_2170 method_3734() {
        return commandManager;
    }

    public Iterable<class_3218> method_3738() {
        return worlds.values();
    }

    public class_5455 method_30611() {
        return registryManager;
    }

    public class_3324 method_3760() {
        return playerManager;
    }

    public int method_3780() {
        return ticks;
    }

    public boolean method_3806() {
        return running;
    }

    public class_3218 method_3847(class_5321<class_1937> key) {
        return worlds.get(key);
    }

    public class_3218 method_30002() {
        return worlds.get(class_1937.field_25179);
    }

    public Path method_27050(class_5218 path) {
        return worldDir.resolve(path.method_27423()).normalize();
    }

    /** The console: what the server is told is printed. */
    @Override
    public void method_43496(class_2561 message) {
        System.out.println(message.getString());
    }

    /** On the server thread and outside a task, runs the task at once; otherwise queues it, as the game does. */
    @Override
    public void execute(Runnable task) {
        if (Thread.currentThread() == serverThread && runningTasks == 0) {
            task.run();
        } else {
            tasks.add(task);
        }
    }

    /** Queues a task whatever the thread, as a packet handed over by the network is. */
    public void method_18858(Runnable task) {
        tasks.add(task);
    }

    /** Runs the tasks handed to execute(), as the game does between ticks; those queued meanwhile run after them. */
    protected void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            runningTasks++;
            try {
                task.run();
            } finally {
                runningTasks--;
            }
        }
    }
}
