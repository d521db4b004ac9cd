package net.minecraft;

/** Stand-in for Minecraft's game options: the game itself can't be had here. */
public class class_315 {
    public boolean field_1842;
    /**
     * The value is fixed at 70, and this stub has no way to change it.
     */
    private final class_7172<Integer> fov = new class_7172<>(70);

    public class_7172<Integer> method_41808() { return fov; }
}
