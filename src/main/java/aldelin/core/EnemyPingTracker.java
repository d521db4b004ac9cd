/*
 * Keeps the shared list of enemy pings, with at most one ping per name compared
 * case-insensitively. The name-based updates reach only the first entity-less ping with that name.
 * getActivePings drops pings whose visibility has timed out and then returns a copy.
 */
package aldelin.core;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2338;

public class EnemyPingTracker {
    private static final EnemyPingTracker INSTANCE = new EnemyPingTracker();
    
    public static EnemyPingTracker getInstance() {
        return INSTANCE;
    }
    
    private final List<EnemyPing> pings = new ArrayList<>();
    
    private EnemyPingTracker() {
    }
    
    public void addPing(EnemyPing ping) {
        // Replacing by name keeps the one-per-name rule that updatePosition and updateSeen rely on
        // when they stop at the first match.
        pings.removeIf(p -> p.name.equalsIgnoreCase(ping.name));
        pings.add(ping);
    }
    
    public List<EnemyPing> getActivePings() {
        pings.removeIf(ping -> !ping.isVisible());
        return new ArrayList<>(pings);
    }
    
    public void updatePosition(String enemyName, int x, int y, int z) {
        // Only the target moves here, so the ping eases toward the new coordinates on its
        // following ticks; the +0.5 aims at the block centre.
        for (EnemyPing ping : pings) {
            if (!ping.hasEntity && ping.name.equalsIgnoreCase(enemyName)) {
                ping.setTargetCoords(x + 0.5, y, z + 0.5);
                return;
            }
        }
    }
    
    public void updateSeen(String enemyName, class_2338 pos, long time) {
        for (EnemyPing ping : pings) {
            if (!ping.hasEntity && ping.name.equalsIgnoreCase(enemyName)) {
                ping.markSeen(time, pos);
                return;
            }
        }
    }
    
    public void clear() {
        pings.clear();
    }
}
