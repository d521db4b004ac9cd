/*
 * An immutable block ping that stamps the clock when it is built. Its age, measured against the
 * settings' hold time, decides whether it still counts and how far through its life it is.
 */
package aldelin.core;

import net.minecraft.class_2338;

public class BlockPing {
    public final String id;
    public final String name;
    public final class_2338 pos;
    public final String dimension;
    public final float health;
    public final String note;
    public final int noteColor;
    public final long timestamp;

    public BlockPing(String id, String name, class_2338 pos, String dimension, float health, String note, int noteColor) {
        this.id = id;
        this.name = name;
        this.pos = pos;
        this.dimension = dimension;
        this.health = health;
        this.note = note;
        this.noteColor = noteColor;
        // The stamp is taken here, so a ping's lifetime runs from construction and not from when a
        // manager receives it.
        this.timestamp = System.currentTimeMillis();
    }

    public boolean isActive() {
        // The comparison is strict, so a ping exactly hold-millis old has already expired.
        return System.currentTimeMillis() - timestamp < Settings.getInstance().getHoldMillis();
    }

    /** The part of the ping's lifetime that has passed, 0 to 1 */
    public float getProgress() {
        // With a 1000 ms hold, a ping 250 ms old gives 0.25. The clamp pulls ages past the hold
        // down to 1, and any negative age up to 0.
        float progress = (float) (System.currentTimeMillis() - timestamp) / Settings.getInstance().getHoldMillis();
        return Math.max(0f, Math.min(1f, progress));
    }

    public float getAlpha() {
        return getProgress();
    }
}
