// Stand-in for the Paper API: block data that connects on several faces (iron bars).
package org.bukkit.block.data;

import java.util.EnumSet;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.block.BlockFace;

public class MultipleFacing extends BlockData {
    private Set<BlockFace> faces = EnumSet.noneOf(BlockFace.class);

    public MultipleFacing(Material material) { super(material); }

    public boolean hasFace(BlockFace f) { return faces.contains(f); }

    public void setFace(BlockFace f, boolean on) {
        if (on) faces.add(f); else faces.remove(f);
    }

    @Override public MultipleFacing clone() {
        MultipleFacing c = (MultipleFacing) super.clone();
        c.faces = EnumSet.copyOf(faces);
        return c;
    }
}
