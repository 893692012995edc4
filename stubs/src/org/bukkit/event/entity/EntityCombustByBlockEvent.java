// Stand-in for the Paper API: an entity catches fire from a block.
package org.bukkit.event.entity;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;

public class EntityCombustByBlockEvent extends EntityCombustEvent {
    public EntityCombustByBlockEvent(Block combuster, Entity entity, int duration) {
        // Combuster dropped; Bukkit keeps it.
        super(entity, duration);
    }
}
