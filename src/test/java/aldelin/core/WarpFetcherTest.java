/*
 * Runs WarpFetcher with no network and checks three things. No thread may die with an uncaught
 * error, the local mines must be unchanged, and no warp may be known for the overworld.
 */
package aldelin.core;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.class_310;

import org.junit.jupiter.api.Test;

class WarpFetcherTest {
    private static List<ColorRule> mines() {
        MineRegistry registry = MineRegistry.getInstance();
        // The copy freezes the current mines so they can be compared after the fetch.
        List<ColorRule> mines = new ArrayList<>(registry.getActiveMines());
        mines.addAll(registry.getDefaultGroupMines());
        return mines;
    }

    @Test
    void offlineFetchKeepsTheLocalMinesAndThrowsNothing() throws Exception {
        List<ColorRule> before = mines();
        List<Throwable> uncaught = Collections.synchronizedList(new ArrayList<>());
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // Errors that would kill the fetch threads are collected here instead, and the previous
        // handler is restored in the finally block.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> uncaught.add(error));
        try {
            // These are the threads alive before the fetch, so the loop below waits, up to 10 s
            // each, only on the threads started since.
            Set<Thread> running = new HashSet<>(Thread.getAllStackTraces().keySet());
            WarpFetcher.startFetch(class_310.method_1551());
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (!running.contains(thread)) thread.join(10_000);
            }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
        assertEquals(List.of(), uncaught);
        assertEquals(before, mines());
        assertNull(WarpFetcher.getWarpNameForDimension("minecraft:overworld"));
    }
}
