package net.minecraft;

/** Stand-in for Minecraft's text: the game itself can't be had here. */
public final class class_2561 {
    /**
     * Only the raw string is kept, with none of the style or siblings the game's text carries.
     */
    private final String string;

    private class_2561(String string) {
        this.string = string;
    }

    public static class_2561 method_43470(String string) {
        return new class_2561(string);
    }

    @Override
    public String toString() {
        return string;
    }
}
