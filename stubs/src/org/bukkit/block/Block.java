// Stand-in for the Paper API: a handle on one block position of a world.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

public class Block {
    private final World world;
    private final int x, y, z;

    public Block(World world, int x, int y, int z) { this.world = world; this.x = x; this.y = y; this.z = z; }

    public World getWorld() { return world; }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }
    public Location getLocation() { return new Location(world, x, y, z); }
    public Material getType() { return world.dataAt(x, y, z).getMaterial(); }
    public BlockData getBlockData() { return world.dataAt(x, y, z).clone(); }
    public void setType(Material type) { setType(type, true); }
    /**
     * The physics flag is ignored here; Paper updates neighbouring blocks when it is true.
     */
    public void setType(Material type, boolean physics) { world.setDataAt(x, y, z, type.createBlockData()); }
    public void setBlockData(BlockData data, boolean physics) { world.setDataAt(x, y, z, data.clone()); }
    public Block getRelative(BlockFace f) { return getRelative(f.getModX(), f.getModY(), f.getModZ()); }
    public Block getRelative(int dx, int dy, int dz) { return world.getBlockAt(x + dx, y + dy, z + dz); }
    public BlockState getState() { return BlockState.of(this, getBlockData()); }
    public boolean isLiquid() { return getType() == Material.WATER || getType() == Material.LAVA; }
    public boolean isPassable() { return !getType().isSolid(); }
}
