package net.minecraft;

/**
 * Stand-in for Minecraft's game client: the game itself can't be had here. One instance, whose
 * fields the host sets; {@link #execute} runs its task at once.
 */
public class class_310 {
    private static final class_310 INSTANCE = new class_310();

    public class_746 field_1724;
    public class_638 field_1687;
    public class_315 field_1690 = new class_315();
    public class_757 field_1773;
    public class_327 field_1772 = new class_327();
    public class_1041 window;
    public class_634 networkHandler;

    public static class_310 method_1551() { return INSTANCE; }
    public class_1041 method_22683() { return window; }
    public class_634 method_1562() { return networkHandler; }

    /**
     * Unlike the game's client, which queues a task called from another thread for its own thread,
     * this stub runs every task on the caller's thread.
     */
    public synchronized void execute(Runnable task) {
        task.run();
    }
}
