/*
 * Replaces the respawn point after a death with a random spot around the world spawn when the
 * config enables it. The handler picks the target world, samples up to 25 random columns within
 * the configured radius, and takes the first column whose top block is solid and hazard-free and
 * has two passable, non-liquid blocks above it. If no column qualifies, the event is left
 * unchanged. Otherwise the new location is set, and five ticks later an action bar message, a
 * sound and particles are sent to the player.
 */
package de.zenteto.mc;

import java.util.concurrent.ThreadLocalRandom;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerRespawnEvent;

/**
 * Zufallsspawn nach dem Tod.
 *
 *   zufalls-spawn.aktiv    = true/false
 *   zufalls-spawn.radius   = Suchradius um den Weltspawn
 *
 * Ausserhalb der Overworld (und in der Welt "backrooms") wird auf die
 * Hauptwelt umgeleitet.
 */
final class RespawnListener implements Listener {

    private final ZentetoMC plugin;

    RespawnListener(ZentetoMC plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onRespawn(PlayerRespawnEvent event) {
        // The default is true, so a missing key turns random spawning on; respawns for any reason
        // other than death keep their normal location.
        if (!plugin.getConfig().getBoolean("zufalls-spawn.aktiv", true)) return;
        if (event.getRespawnReason() != PlayerRespawnEvent.RespawnReason.DEATH) return;

        World world = event.getRespawnLocation().getWorld();
        if (world == null || world.getEnvironment() != World.Environment.NORMAL) {
            // Notfalls auf die Hauptwelt umleiten
            world = Bukkit.getWorlds().get(0);
        }
        // This check runs after the environment fallback, so a world named "backrooms" is
        // redirected even when it is an overworld.
        if (world.getName().equals("backrooms")) {
            world = Bukkit.getWorlds().get(0);
        }

        int radius = plugin.getConfig().getInt("zufalls-spawn.radius", 1500);
        Location center = world.getSpawnLocation();

        // Passende Stelle suchen: trockener, sicherer Boden.
        Location candidate = null;
        ThreadLocalRandom rnd = ThreadLocalRandom.current();
        for (int attempt = 0; attempt < 25 && candidate == null; attempt++) {
            // The upper bound of nextInt is exclusive, hence radius + 1; with radius 1500 the
            // offsets run from -1500 to 1500 inclusive.
            int x = center.getBlockX() + rnd.nextInt(-radius, radius + 1);
            int z = center.getBlockZ() + rnd.nextInt(-radius, radius + 1);

            Block ground = world.getHighestBlockAt(x, z);
            Material type = ground.getType();

            if (ground.isLiquid()) continue;
            if (type == Material.MAGMA_BLOCK || type == Material.CACTUS
                    || type == Material.POWDER_SNOW) {
                continue;
            }
            // Nicht auf Feuer oder Lagerfeuer.
            if (type == Material.FIRE || type == Material.CAMPFIRE) continue;
            if (type.isAir()) continue;
            // This skips ground near the world floor: with a minimum height of -64, any top block
            // below y -59 is rejected.
            if (ground.getY() < world.getMinHeight() + 5) continue;

            Block feet = ground.getRelative(0, 1, 0);
            Block head = ground.getRelative(0, 2, 0);
            if (!feet.isPassable() || !head.isPassable()) continue; // kein Platz zum Stehen
            if (feet.isLiquid()) continue;

            // Adding 0.5 centres the player on the block, one block above the ground, with a
            // random yaw and level pitch.
            candidate = new Location(world, x + 0.5, ground.getY() + 1, z + 0.5,
                    rnd.nextFloat() * 360f, 0f);
        }

        // Wenn keine passende Stelle gefunden wurde -> normaler Respawn.
        if (candidate == null) return;

        final Location respawnLocation = candidate;
        event.setRespawnLocation(respawnLocation);

        // Effekt nach dem Respawn: Meldung + Sound + Partikel.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // The task runs later, so the player may have gone offline by then.
            Player player = event.getPlayer();
            if (!player.isOnline()) return;
            DeathCounter.showActionBar(player,
                    Component.text("Neuer Spawn: " + respawnLocation.getBlockX()
                            + " / " + respawnLocation.getBlockZ(), NamedTextColor.AQUA));
            player.playSound(player.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 1.0f, 1.2f);
            player.getWorld().spawnParticle(Particle.PORTAL,
                    player.getLocation().add(0, 1, 0), 80, 0.5, 1.0, 0.5, 0.5);
        }, 5L);
    }
}
