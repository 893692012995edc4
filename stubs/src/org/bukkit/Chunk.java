// Stand-in for the Paper API: a 16×16 column of a world.
package org.bukkit;

import org.bukkit.block.BlockState;

public class Chunk {
    private final World world;
    private final int x, z;

    Chunk(World world, int x, int z) { this.world = world; this.x = x; this.z = z; }

    public int getX() { return x; }
    public int getZ() { return z; }
    public World getWorld() { return world; }
    public BlockState[] getTileEntities() { return world.tileEntities(x, z); }
}
