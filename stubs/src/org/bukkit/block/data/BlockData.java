// Stand-in for the Paper API: the data of a block of one material.
package org.bukkit.block.data;

import org.bukkit.Material;
import org.bukkit.SoundGroup;
import org.bukkit.block.BlockState;
import org.bukkit.block.sign.SignSide;

public class BlockData implements Cloneable {
    private final Material material;
    /** Stand-in only: a sign's text, kept with its block. */
    public SignSide sign;

    public BlockData(Material material) { this.material = material; }

    public Material getMaterial() { return material; }
    public SoundGroup getSoundGroup() { return new SoundGroup(); }
    public BlockState createBlockState() { return BlockState.of(null, clone()); }

    @Override public BlockData clone() {
        try {
            BlockData c = (BlockData) super.clone();
            if (sign != null) c.sign = sign.clone();
            return c;
        } catch (CloneNotSupportedException e) { throw new AssertionError(e); }
    }
}
