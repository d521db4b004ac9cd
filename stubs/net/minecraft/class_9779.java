package net.minecraft;

/** Stand-in for Minecraft's render tick counter: the game itself can't be had here. */
public interface class_9779 {
}
