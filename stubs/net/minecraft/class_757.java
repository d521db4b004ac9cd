package net.minecraft;

/** Stand-in for Minecraft's game renderer: the game itself can't be had here. */
public class class_757 {
    private final class_4184 camera;

    public class_757(class_4184 camera) {
        this.camera = camera;
    }

    public class_4184 method_19418() { return camera; }
}
