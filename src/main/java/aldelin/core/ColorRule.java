/*
 * A named mine with an emoji, a colour and an x–z position, which can measure how far a position
 * is from it.
 */
package aldelin.core;

public class ColorRule {
    public final String name;
    public final String emoji;
    public final int x;
    public final int z;
    public final int color;

    public ColorRule(String name, String emoji, int x, int z, int color) {
        this.name = name;
        this.emoji = emoji;
        this.x = x;
        this.z = z;
        this.color = color;
    }

    /** Horizontal distance from this mine to the given position */
    public double distanceTo(int px, int pz) {
        // Only x and z count, so a mine at (0, 0) is 5 from (3, 4) at any height.
        double dx = px - x;
        double dz = pz - z;
        return Math.sqrt(dx * dx + dz * dz);
    }
}
