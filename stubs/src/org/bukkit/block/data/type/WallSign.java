// Stand-in for the Paper API: the data of a sign on a wall.
package org.bukkit.block.data.type;

import org.bukkit.Material;
import org.bukkit.block.data.Directional;

public class WallSign extends Directional {
    public WallSign(Material material) { super(material); }
}
