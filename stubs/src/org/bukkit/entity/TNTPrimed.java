// Stand-in for the Paper API: primed TNT.
package org.bukkit.entity;

import org.bukkit.Location;

public class TNTPrimed extends Entity {
    private int fuseTicks = 80;

    public TNTPrimed(Location location) { super(EntityType.TNT, location); }

    public int getFuseTicks() { return fuseTicks; }
    public void setFuseTicks(int ticks) { fuseTicks = ticks; }
}
