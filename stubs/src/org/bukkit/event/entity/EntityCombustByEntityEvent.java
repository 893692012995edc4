// Stand-in for the Paper API: an entity catches fire from another entity.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

public class EntityCombustByEntityEvent extends EntityCombustEvent {
    public EntityCombustByEntityEvent(Entity combuster, Entity entity, int duration) {
        // Combuster dropped; Bukkit keeps it.
        super(entity, duration);
    }
}
