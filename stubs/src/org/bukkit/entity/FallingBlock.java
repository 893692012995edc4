// Stand-in for the Paper API: a block flying as an entity.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.block.data.BlockData;

public class FallingBlock extends Entity {
    private BlockData data;

    public FallingBlock(Location location) { super(EntityType.FALLING_BLOCK, location); }

    public BlockData getBlockData() { return data; }
    public void setBlockData(BlockData data) { this.data = data; }
    // There is no gravity, landing or dropping in the stand-in, so these change nothing.
    public void setDropItem(boolean drop) {}
    public void setHurtEntities(boolean hurt) {}
    public void setGravity(boolean gravity) {}
    public void setCancelDrop(boolean cancel) {}
}
