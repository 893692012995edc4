// Stand-in for the Paper API: the data of a door half.
package org.bukkit.block.data.type;

import org.bukkit.Material;
import org.bukkit.block.data.Bisected;
import org.bukkit.block.data.Directional;

public class Door extends Directional implements Bisected {
    private Half half = Half.BOTTOM;

    public Door(Material material) { super(material); }

    @Override public Half getHalf() { return half; }
    @Override public void setHalf(Half half) { this.half = half; }
}
