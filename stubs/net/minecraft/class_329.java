package net.minecraft;

/** Stand-in for Minecraft's in-game HUD, the mixin's target: the game itself can't be had here. */
public class class_329 {
}
