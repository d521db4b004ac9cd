/*
 * Only a static helper lives here, and the private constructor keeps the class from being built.
 */
package com.aldelin.obf;

/**
 * The mod's hidden strings are kept hidden: no decoder is written here, and
 * {@link #decode} hands back its text exactly as it was given.
 */
public final class StringDecoder {
    private StringDecoder() {}

    public static String decode(String text, int key) {
        // The key is never read, and a null text comes back null.
        return text;
    }
}
