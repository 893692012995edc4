// Stand-in for the Paper API: the state of a sign with its text.
package org.bukkit.block;

import org.bukkit.block.data.BlockData;
import org.bukkit.block.sign.Side;
import org.bukkit.block.sign.SignSide;

public class Sign extends TileState {
    Sign(Block block, BlockData data) { super(block, data); }

    /** Both sides share one text in the stand-in. */
    public SignSide getSide(Side side) {
        if (data.sign == null) data.sign = new SignSide();
        return data.sign;
    }
}
