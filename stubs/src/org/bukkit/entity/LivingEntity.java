// Stand-in for the Paper API: an entity with health; at 0 it dies.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;

public class LivingEntity extends Entity {
    private double health = 20;
    protected boolean dead;

    public LivingEntity(EntityType type, Location location) { super(type, location); }

    public double getHealth() { return health; }
    public boolean isDead() { return dead; }
    public Location getEyeLocation() { return getLocation().add(0, 1.62, 0); }
    public void damage(double amount) { setHealth(Math.max(0, health - amount)); }

    /**
     * Any value is kept here, while Bukkit throws for health below 0 or above the maximum.
     */
    public void setHealth(double health) {
        this.health = health;
        if (health <= 0 && !dead) die();
    }

    /** A mob is removed; Player overrides this with death and respawn. */
    protected void die() {
        dead = true;
        remove();
    }
}
