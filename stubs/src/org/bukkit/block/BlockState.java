// Stand-in for the Paper API: a snapshot of a block; update writes it back.
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.block.data.BlockData;

public class BlockState {
    private final Block block;
    protected final BlockData data;

    BlockState(Block block, BlockData data) { this.block = block; this.data = data; }

    /** Stand-in only: a Sign for signs, a TileState for other block-entity blocks, else a plain state. */
    public static BlockState of(Block block, BlockData data) {
        Material m = data.getMaterial();
        if (m.name().endsWith("_SIGN")) return new Sign(block, data);
        return m.hasBlockEntity() ? new TileState(block, data) : new BlockState(block, data);
    }

    public Block getBlock() { return block; }
    public Material getType() { return data.getMaterial(); }
    public BlockData getBlockData() { return data.clone(); }

    /**
     * force is ignored and true always returned here; Paper writes nothing and returns false when
     * the block's type changed and force is false.
     */
    public boolean update(boolean force, boolean applyPhysics) {
        block.setBlockData(data, applyPhysics);
        return true;
    }
}
