package com.garritia.hd.view.emoj.emoji;

/**
 * One emoji character (a Unicode code point, kept as its string).
 */
public class Emojicon {

    private final String emoji;

    public Emojicon(String emoji) {
        this.emoji = emoji;
    }

    public static Emojicon fromCodePoint(int codePoint) {
        // Gives two chars (a surrogate pair) above U+FFFF and one below; an invalid code point
        // throws IllegalArgumentException.
        return new Emojicon(new String(Character.toChars(codePoint)));
    }

    public String getEmoji() {
        return emoji;
    }
}
