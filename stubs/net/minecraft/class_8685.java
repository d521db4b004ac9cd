package net.minecraft;

/** Stand-in for Minecraft's skin textures, holding the skin's identifier: the game itself can't be had here. */
public record class_8685(class_2960 texture) {
}
