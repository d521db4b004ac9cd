package net.minecraft;

/** Stand-in for Minecraft's identifier: the game itself can't be had here. */
public class class_2960 {
    private final String namespace;
    private final String path;

    /**
     * There are no character checks and no equals, unlike the game's identifier, which rejects
     * invalid names and compares by value.
     */
    public class_2960(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
