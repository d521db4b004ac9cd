package net.minecraft;

/** Stand-in for Minecraft's camera: the game itself can't be had here. Yaw and pitch in degrees. */
public class class_4184 {
    private final class_243 position;
    private final float yaw;
    private final float pitch;

    /**
     * The position and angles are fixed at construction, whereas the game's camera updates them
     * each frame.
     */
    public class_4184(class_243 position, float yaw, float pitch) {
        this.position = position;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public class_243 method_71156() { return position; }
    public float method_19330() { return yaw; }
    public float method_19329() { return pitch; }
}
