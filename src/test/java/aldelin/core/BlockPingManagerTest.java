/*
 * Tests the shared BlockPingManager. It keeps one ping per name and per id, a later add replaces
 * the earlier ping and moves to the end, pings expire after the hold time, and clear drops both
 * the pings and the target.
 */
package aldelin.core;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import net.minecraft.class_2338;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class BlockPingManagerTest {
    private final BlockPingManager manager = BlockPingManager.getInstance();

    @BeforeEach
    void setUp() {
        // The manager is a singleton, so without this the pings from an earlier test would leak
        // into the next one.
        manager.clear();
    }

    private static BlockPing ping(String id, String name) {
        return new BlockPing(id, name, new class_2338(0, 64, 12), "minecraft:overworld", 20, null, 0);
    }

    @Test
    void newerPingByTheSameNameReplacesTheOlder() {
        BlockPing other = ping("1", "Bob");
        BlockPing newer = ping("3", "Alice");
        manager.addPing(ping("2", "Alice"));
        manager.addPing(other);
        manager.addPing(newer);
        // Alice's older ping is removed, and the newer one is appended after Bob, so the order
        // follows the adds.
        assertEquals(List.of(other, newer), manager.getActivePings());
    }

    @Test
    void pingWithTheSameIdIsReplaced() {
        BlockPing replacement = ping("1", "Bob");
        manager.addPing(ping("1", "Alice"));
        manager.addPing(replacement);
        // The id alone decides replacement, even though the names differ.
        assertEquals(List.of(replacement), manager.getActivePings());
    }

    @Test
    void expiredPingsAreDropped() throws Exception {
        manager.addPing(ping("1", "Alice"));
        // With the tests' 1000 ms hold, Alice is 500 ms old when Bob arrives. About 550 ms later
        // Alice is about 1050 ms old and gone, while Bob is about 550 ms old and kept.
        Thread.sleep(Settings.getInstance().getHoldMillis() / 2);
        BlockPing younger = ping("2", "Bob");
        manager.addPing(younger);
        Thread.sleep(Settings.getInstance().getHoldMillis() / 2 + 50);
        assertEquals(List.of(younger), manager.getActivePings());
    }

    @Test
    void clearDropsPingsAndTarget() {
        manager.addPing(ping("1", "Alice"));
        manager.setTarget(new class_2338(1, 2, 3));
        manager.clear();
        assertEquals(List.of(), manager.getActivePings());
        assertNull(manager.getTarget());
    }
}
