/*
 * Draws two gold dust points on opposite sides of the player at radius 1.1, rising 0.08 blocks per
 * run, for runs 0 to 30, and cancels once ticks exceed 30 or the player is offline.
 */
package de.zenteto.mc;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

final class OrbitParticleTask extends BukkitRunnable {
    private int ticks = 0;
    private Player player;

    OrbitParticleTask(Player player) {
        this.player = player;
    }

    @Override
    public void run() {
        if (ticks > 30 || !player.isOnline()) {
            cancel();
            return;
        }
        Location loc = player.getLocation();
        // Turns 0.5 radians per run; the second spawn negates cos and sin to sit half a turn
        // behind.
        double angle = ticks * 0.5;
        Particle.DustOptions gold = new Particle.DustOptions(Color.fromRGB(255, 215, 0), 1.4f);
        player.getWorld().spawnParticle(Particle.DUST,
                loc.clone().add(Math.cos(angle) * 1.1, ticks * 0.08, Math.sin(angle) * 1.1),
                3, 0, 0, 0, 0, gold);
        player.getWorld().spawnParticle(Particle.DUST,
                loc.clone().add(-Math.cos(angle) * 1.1, ticks * 0.08, -Math.sin(angle) * 1.1),
                3, 0, 0, 0, 0, gold);
        ticks++;
    }
}
