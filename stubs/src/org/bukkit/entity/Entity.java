// Stand-in for the Paper API: an entity; velocity is kept as set (no physics).
package org.bukkit.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.event.entity.EntityCombustEvent;
import org.bukkit.util.Vector;

public class Entity {
    protected UUID id = UUID.randomUUID();
    private final EntityType type;
    protected Location location;
    private Vector velocity = new Vector();
    private final Set<String> tags = new HashSet<>();
    private boolean valid = true;
    private int ticksLived, fireTicks;

    public Entity(EntityType type, Location location) {
        this.type = type;
        this.location = location.clone();
    }

    public UUID getUniqueId() { return id; }
    public EntityType getType() { return type; }
    public Location getLocation() { return location.clone(); }
    public World getWorld() { return location.getWorld(); }
    public Vector getVelocity() { return velocity.clone(); }
    public void setVelocity(Vector v) { velocity = v.clone(); }
    public Set<String> getScoreboardTags() { return tags; }
    public boolean addScoreboardTag(String tag) { return tags.add(tag); }
    public boolean isValid() { return valid; }
    public int getTicksLived() { return ticksLived; }
    /**
     * Fire ticks stay as set and hurt no one here; in the game they count down and burn.
     */
    public int getFireTicks() { return fireTicks; }
    public void setFireTicks(int ticks) { fireTicks = ticks; }

    public boolean teleport(Location to) {
        location = to.clone();
        return true;
    }

    public void remove() {
        valid = false;
        getWorld().entityList().remove(this);
    }

    /** Stand-in only: one server tick; every 20 ticks an undead mob in the open catches fire. */
    public void tick() {
        ticksLived++;
        // Time of day, weather, water and helmets are not checked here, while in the game undead
        // burn only by day under open sky, bareheaded and dry.
        if (ticksLived % 20 == 0 && type.isUndead() && location.getY() >= getWorld().getHighestBlockYAt(location)) {
            EntityCombustEvent event = new EntityCombustEvent(this, 8);
            Bukkit.getPluginManager().callEvent(event);
            if (!event.isCancelled()) fireTicks = event.getDuration() * 20;
        }
    }
}
