// Stand-in for the Paper API: entity types; undead ones burn in the open.
package org.bukkit.entity;

public enum EntityType {
    PLAYER(true, false), ZOMBIE(true, true), SKELETON(true, true), CREEPER(true, false), SPIDER(true, false),
    PIG(true, false), COW(true, false), SHEEP(true, false), CHICKEN(true, false), ENDERMAN(true, false),
    FALLING_BLOCK(false, false), TNT(false, false), ITEM(false, false);

    private final boolean alive, undead;

    EntityType(boolean alive, boolean undead) { this.alive = alive; this.undead = undead; }

    public boolean isAlive() { return alive; }
    /** Stand-in only: whether sunlight sets it alight. */
    public boolean isUndead() { return undead; }
}
