// Stand-in for Minecraft 1.21.1's client.MinecraftClient (intermediary class_310): the client the host runs. It keeps
// its world, player, options, screen and renderers; tick() and render() do the game's per-tick and per-frame work
// (Fabric's tick events fire around the tick), and execute() runs tasks on the client thread.
package net.minecraft;

import java.io.File;
import java.util.Locale;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;

public class class_310 implements Executor {
    private static class_310 instance;

    public static final boolean field_1703 = System.getProperty("os.name", "").toLowerCase(Locale.ROOT).contains("mac");

    public class_638 field_1687;
    public class_746 field_1724;
    public class_239 field_1765;
    public class_437 field_1755;
    public final class_315 field_1690;
    public final class_327 field_1772;
    public final class_757 field_1773;
    public final class_761 field_1769;
    public final class_702 field_1713;
    public final class_329 field_1705;

    private final Thread thread;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final class_1041 window = new class_1041(854, 480);
    private final class_9779.class_9781 renderTickCounter = new class_9779.class_9781(20.0F, System.currentTimeMillis());
    private final class_1144 soundManager = new class_1144();
    private final class_1092 bakedModelManager = new class_1092();
    private final class_918 itemRenderer;
    private final class_898 entityRenderDispatcher;
    private class_1297 cameraEntity;
    private boolean paused;

    /** Made by the host once, on the thread that will tick it; options.txt goes in runDirectory. */
    public class_310(File runDirectory) {
        instance = this;
        this.thread = Thread.currentThread();
        this.field_1690 = new class_315(this, runDirectory);
        this.field_1772 = new class_327();
        this.itemRenderer = new class_918(bakedModelManager);
        this.entityRenderDispatcher = new class_898(bakedModelManager);
        this.field_1773 = new class_757(this, new class_759(itemRenderer));
        this.field_1769 = new class_761(this, entityRenderDispatcher);
        this.field_1713 = new class_702();
        this.field_1705 = new class_329();
    }

    public static class_310 method_1551() {
        return instance;
    }

    public class_634 method_1562() {
        return field_1724 == null ? null : field_1724.field_3944;
    }

    public class_1144 method_1483() {
        return soundManager;
    }

    public class_1041 method_22683() {
        return window;
    }

    public class_9779 method_60646() {
        return renderTickCounter;
    }

    public class_1092 method_1554() {
        return bakedModelManager;
    }

    public class_1297 method_1560() {
        return cameraEntity;
    }

    public void method_1504(class_1297 entity) {
        this.cameraEntity = entity;
    }

    public boolean method_1493() {
        return paused;
    }

    public void method_1507(class_437 screen) {
        if (field_1755 != null) {
            field_1755.method_25432();
        }
        field_1755 = screen;
        if (screen != null) {
            screen.method_25423(this, window.method_4486(), window.method_4502());
        }
    }

    @Override
    public void execute(Runnable task) {
        if (Thread.currentThread() == thread && tasks.isEmpty()) {
            task.run();
        } else {
            tasks.add(task);
        }
    }

    private void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
    }

    /** One client tick (20 a second): queued tasks, then (unless a pausing screen is open) the HUD, the world and particles. */
    public void method_1574() {
        runTasks();
        ClientTickEvents.START_CLIENT_TICK.invoker().onStartTick(this);
        paused = field_1755 != null && field_1755.method_25421();
        if (!paused) {
            field_1705.method_1821();
            if (field_1687 != null) {
                field_1687.method_18116();
                field_1687.method_8441(() -> true);
                field_1713.method_3057();
            }
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    /** One frame: queued tasks, the ticks due since the last frame, then the world, HUD and screen are drawn. */
    public void method_1523(boolean tick) {
        runTasks();
        int ticks = renderTickCounter.method_60639(System.currentTimeMillis(), tick);
        for (int i = 0; i < Math.min(10, ticks); i++) {
            method_1574();
        }
        runTasks();
        field_1773.method_3192(renderTickCounter, tick);
    }
}
