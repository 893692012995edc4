package de.zenteto.mc;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityCombustByBlockEvent;
import org.bukkit.event.entity.EntityCombustByEntityEvent;
import org.bukkit.event.entity.EntityCombustEvent;

/**
 * Verhindert das Verbrennen der Mobs mit dem Scoreboard-Tag "tiktok", sofern
 * das Verbrennen weder von einem Block noch von einer Entity ausgeloest wurde.
 */
final class CombustListener implements Listener {

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onCombust(EntityCombustEvent event) {
        boolean schuetzen;
        // Only combustion with neither a block nor an entity as its source, such as sunlight, is
        // cancelled, and only for entities tagged "tiktok".
        if (event instanceof EntityCombustByBlockEvent) schuetzen = false;
        else if (event instanceof EntityCombustByEntityEvent) schuetzen = false;
        else schuetzen = event.getEntity().getScoreboardTags().contains("tiktok");

        if (schuetzen) event.setCancelled(true);
    }
}
