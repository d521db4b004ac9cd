package net.minecraft;

/** Stand-in for Minecraft's client world: the game itself can't be had here. */
public class class_638 {
    private final class_5321 registryKey;

    public class_638(class_5321 registryKey) {
        this.registryKey = registryKey;
    }

    public class_5321 method_27983() { return registryKey; }
}
