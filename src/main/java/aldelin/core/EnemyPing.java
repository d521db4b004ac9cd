/*
 * Holds one enemy marker with a smoothed position. The constructors snap both the current and
 * target coordinates to the block centre, the setters and markSeen move only the target, and tick
 * eases the current position toward it using wall-clock time. Visibility is time based: after a
 * sighting it lasts the Settings hold time from lastSeenTime, otherwise the fade time from
 * spawnTime. The position and state fields are volatile, so a write on one thread is visible to
 * reads on another.
 */
package aldelin.core;

import java.util.UUID;

import net.minecraft.class_2338;

public class EnemyPing {
    public final String id;
    public final String name;
    public final UUID entityId;
    public final boolean hasEntity;
    public volatile double currentX, currentY, currentZ;
    private volatile double targetX, targetY, targetZ;
    private volatile long lastUpdateMillis;
    public volatile boolean alive;
    public volatile long lastSeenTime;
    public final long spawnTime;
    
    /**
     * Pings made from an entity start with hasEntity and alive both true, so isActive reports true
     * until markLost or markSeen clears alive.
     */
    public EnemyPing(UUID entityId, String name, class_2338 pos) {
        this.lastUpdateMillis = 0;
        this.id = UUID.randomUUID().toString();
        this.entityId = entityId;
        this.name = name;
        this.hasEntity = true;
        this.alive = true;
        this.lastSeenTime = 0;
        this.spawnTime = System.currentTimeMillis();
        setPosition(pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5);
    }
    
    /**
     * Pings made without an entity have hasEntity false, so isActive is always false for them;
     * only this kind is matched by EnemyPingTracker's name-based updates.
     */
    public EnemyPing(String name, class_2338 pos) {
        this.lastUpdateMillis = 0;
        this.id = UUID.randomUUID().toString();
        this.entityId = null;
        this.name = name;
        this.hasEntity = false;
        this.alive = false;
        this.lastSeenTime = 0;
        this.spawnTime = System.currentTimeMillis();
        setPosition(pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5);
    }
    
    private void setPosition(double x, double y, double z) {
        this.targetX = x;
        this.targetY = y;
        this.targetZ = z;
        this.currentX = x;
        this.currentY = y;
        this.currentZ = z;
    }
    
    public void setTargetPos(double x, double y, double z) {
        this.targetX = x;
        this.targetY = y;
        this.targetZ = z;
    }
    
    public void setTargetCoords(double x, double y, double z) {
        this.targetX = x;
        this.targetY = y;
        this.targetZ = z;
    }
    
    public void tick() {
        long now = System.currentTimeMillis();
        // The first tick only records the clock, so the first real step uses a true interval
        // rather than the time since the epoch.
        if (lastUpdateMillis == 0) {
            lastUpdateMillis = now;
            return;
        }
        
        // Capping the interval at 200 ms limits one step to about 95% of the remaining gap, even
        // after a long stall.
        double deltaTime = Math.min(now - lastUpdateMillis, 200);
        lastUpdateMillis = now;
        
        // Frame-rate independent easing: the step closes 99% of the gap every 300 ms, however that
        // time is split into ticks. For example, a 16 ms tick gives 1 - 0.01^(16/300) ≈ 0.22.
        double lerpSpeed = 1 - Math.pow(0.01, deltaTime / 300.0);
        
        currentX += (targetX - currentX) * lerpSpeed;
        currentY += (targetY - currentY) * lerpSpeed;
        currentZ += (targetZ - currentZ) * lerpSpeed;
    }
    
    public void markLost() {
        this.alive = false;
        this.lastSeenTime = System.currentTimeMillis();
    }
    
    /**
     * Records the sighting time and moves only the target, so the marker glides to the new spot on
     * later ticks; alive is cleared, which makes isActive false.
     */
    public void markSeen(long seenTime, class_2338 pos) {
        this.alive = false;
        this.lastSeenTime = seenTime;
        setTargetCoords(pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5);
    }
    
    public boolean isActive() {
        return hasEntity && alive;
    }
    
    public boolean isSeen() {
        return lastSeenTime > 0;
    }
    
    /**
     * Returns null before any sighting. Otherwise it counts whole seconds since lastSeenTime, and
     * from 60 on it splits them into minutes and seconds, so 125 s gives 2 and 5.
     */
    public String getElapsedText() {
        if (lastSeenTime == 0) return null;
        long elapsed = (System.currentTimeMillis() - lastSeenTime) / 1000;
        if (elapsed < 60) {
            return elapsed + "";
        } else {
            long minutes = elapsed / 60;
            long seconds = elapsed % 60;
            return minutes + "" + seconds + "";
        }
    }
    
    public boolean isVisible() {
        // A sighting switches the rule from the fade time since spawn to the hold time since
        // lastSeenTime; EnemyPingTracker drops pings once this turns false.
        if (lastSeenTime > 0) {
            return System.currentTimeMillis() - lastSeenTime < Settings.getInstance().getHoldMillis();
        }
        return System.currentTimeMillis() - spawnTime < Settings.getInstance().getFadeMillis();
    }
    
    public float getFadeProgress() {
        // Not clamped, so the value goes past 1 once the fade time has elapsed; for example, half
        // a fade time later it is 1.5.
        return (float) (System.currentTimeMillis() - spawnTime) / Settings.getInstance().getFadeMillis();
    }
}
