// Stand-in for the Paper API: the state of a block that keeps a block entity.
package org.bukkit.block;

import org.bukkit.block.data.BlockData;

/**
 * There is no persistent data container here, unlike Paper's TileState.
 */
public class TileState extends BlockState {
    TileState(Block block, BlockData data) { super(block, data); }
}
