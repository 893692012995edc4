package de.zenteto.mc;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.TNTPrimeEvent;

/**
 * Verhindert das Zuenden von TNT in vom Filter erfassten Bloecken, solange
 * tnt-bloecke-zuenden nicht auf true steht (Standard: false).
 */
final class TntPrimeListener implements Listener {

    private final ZentetoMC    plugin;
    private final EventEffects blockFilter;

    TntPrimeListener(ZentetoMC plugin, EventEffects blockFilter) {
        this.plugin      = plugin;
        this.blockFilter = blockFilter;
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onPrime(TNTPrimeEvent event) {
        // When this is true the guard is off and every prime goes through. The default of false
        // keeps filtered blocks from priming.
        if (plugin.getConfig().getBoolean("tnt-bloecke-zuenden", false)) return;
        if (blockFilter.isTntChunk(event.getBlock())) {
            event.setCancelled(true);
        }
    }
}
