// Stand-in for the Paper API: the meta of a potion.
package org.bukkit.inventory.meta;

import org.bukkit.potion.PotionType;

public class PotionMeta extends ItemMeta {
    private PotionType basePotionType;

    public PotionType getBasePotionType() { return basePotionType; }
    public void setBasePotionType(PotionType type) { basePotionType = type; }
}
