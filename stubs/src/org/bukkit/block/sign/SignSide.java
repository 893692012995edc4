// Stand-in for the Paper API: the four lines of a sign side.
package org.bukkit.block.sign;

import net.kyori.adventure.text.Component;

public class SignSide implements Cloneable {
    private Component[] lines = new Component[4];
    private boolean glowing;

    /**
     * An unset line gives null here, unlike Paper, where a blank line is an empty component.
     */
    public Component line(int i) { return lines[i]; }
    public void line(int i, Component text) { lines[i] = text; }
    public boolean isGlowingText() { return glowing; }
    public void setGlowingText(boolean glowing) { this.glowing = glowing; }

    @Override public SignSide clone() {
        try {
            SignSide c = (SignSide) super.clone();
            c.lines = lines.clone();
            return c;
        } catch (CloneNotSupportedException e) { throw new AssertionError(e); }
    }
}
