package net.minecraft;

/** Stand-in for Minecraft's client player: the game itself can't be had here. */
public class class_746 {
}
