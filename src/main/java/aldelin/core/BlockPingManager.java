/*
 * Holds one shared list of block pings and an optional target position. addPing keeps at most
 * DUPLICATE_LIMIT pings per name and replaces any ping with the same id. getActivePings prunes
 * inactive pings and then returns a copy, so callers never hold the internal list.
 */
package aldelin.core;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.class_2338;

public class BlockPingManager {
    private static final BlockPingManager INSTANCE = new BlockPingManager();
    
    public static BlockPingManager getInstance() {
        return INSTANCE;
    }
    
    private final List<BlockPing> pings = new ArrayList<>();
    private class_2338 currentTarget = null;
    private static final int DUPLICATE_LIMIT = 1;
    
    public void addPing(BlockPing ping) {
        // Same-named pings are sorted by timestamp so that index 0 is the oldest; with the limit
        // at 1, any existing ping of that name causes the oldest one to be dropped before the new
        // ping is added.
        List<BlockPing> sameName = pings.stream()
            .filter(p -> p.name.equals(ping.name))
            .sorted(Comparator.comparingLong(p -> p.timestamp))
            .collect(Collectors.toList());
        
        if (sameName.size() >= DUPLICATE_LIMIT) {
            pings.remove(sameName.get(0));
        }
        // Runs after the name check, so a ping that reuses an existing id replaces that entry
        // instead of sitting beside it.
        pings.removeIf(p -> p.id.equals(ping.id));
        pings.add(ping);
    }
    
    public List<BlockPing> getActivePings() {
        // Pruning happens as a side effect of reading, so inactive pings stay in the list until
        // the next call.
        pings.removeIf(ping -> !ping.isActive());
        return new ArrayList<>(pings);
    }
    
    public void setTarget(class_2338 target) {
        this.currentTarget = target;
    }
    
    public class_2338 getTarget() {
        return currentTarget;
    }
    
    public void clearTarget() {
        this.currentTarget = null;
    }
    
    public void clear() {
        pings.clear();
        currentTarget = null;
    }
}
