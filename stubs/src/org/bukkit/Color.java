// Stand-in for the Paper API: an RGB colour.
package org.bukkit;

public final class Color {
    public static final Color WHITE = fromRGB(0xFFFFFF);
    public static final Color RED = fromRGB(0xFF0000);
    private final int rgb;

    private Color(int rgb) { this.rgb = rgb; }

    /**
     * Masks stray high bits, where Bukkit throws instead.
     */
    public static Color fromRGB(int rgb) { return new Color(rgb & 0xFFFFFF); }
    public static Color fromRGB(int r, int g, int b) { return fromRGB(r << 16 | g << 8 | b); }
    public int asRGB() { return rgb; }
}
