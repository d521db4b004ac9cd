package net.minecraft;

/** Stand-in for one of Minecraft's game options: the game itself can't be had here. */
public class class_7172<T> {
    private final T value;

    public class_7172(T value) {
        this.value = value;
    }

    /**
     * The value is fixed at construction, and this stub has no setter, unlike the game's option.
     */
    public T method_41753() { return value; }
}
