// Stand-in for the Paper API: the sounds of a block.
package org.bukkit;

public class SoundGroup {
    /**
     * Every block gets the stone place sound here, unlike Paper, where the group depends on the
     * block.
     */
    public Sound getPlaceSound() { return Sound.BLOCK_STONE_PLACE; }
}
