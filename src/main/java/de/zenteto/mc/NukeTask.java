package de.zenteto.mc;

import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

/**
 * Task-based nuke sequence: warning rings, launch, gigantic explosion and scattered primed TNT.
 */
final class NukeTask extends BukkitRunnable {
    /**
     * Timeline: ticks 0–99 are the warning, 100–119 the launch, 120–219 the aftermath, and the
     * task cancels at 220.
     */
    private int ticks = 0;
    private Location lastLocation;
    private UUID playerId;
    private World world;
    private int tntCount;

    NukeTask(UUID playerId, World world, int tntCount) {
        this.playerId = playerId;
        this.world = world;
        this.tntCount = tntCount;
    }

    @Override
    public void run() {
        Player p = Bukkit.getPlayer(playerId);
        // lastLocation and its world follow the player only while online. If the player was never
        // found, the task cancels. After the warning, the last known location is used even if the
        // player moves.
        if (ticks < 100) {
            // Warning phase (5 seconds)
            if (p != null) {
                lastLocation = p.getLocation().clone();
                world = lastLocation.getWorld();
            }
            if (lastLocation == null) {
                cancel();
                return;
            }

            // Alarm sounds and red/yellow countdown message every half second
            if (ticks % 10 == 0) {
                // Colour and pitch alternate every 10 ticks.
                boolean redPhase = ((ticks / 10) % 2 == 0);
                EventEffects.playSoundAt(lastLocation, Sound.BLOCK_NOTE_BLOCK_BIT, 2.5f, redPhase ? 0.5f : 0.7f);
                EventEffects.playSoundAt(lastLocation, Sound.BLOCK_NOTE_BLOCK_BIT, 2.5f, redPhase ? 0.53f : 0.74f);
                if (p != null) {
                    // Shows 5 at ticks 0 and 10, 4 at 20 and 30, down to 1 at 80 and 90.
                    EventEffects.sendBoldMessage(p, "☢ NUKE IN " + (5 - ticks / 20) + " – LAUF! ☢",
                            redPhase ? NamedTextColor.RED : NamedTextColor.YELLOW);
                }
            }

            // Pulsing red ring and a wider orange ring around the player
            // The red ring shrinks from radius 6 to 1.25 over each 20-tick cycle.
            double pulse = 6 - (ticks % 20) * 0.25;
            EventEffects.spawnRing(lastLocation.clone().add(0, 0.2, 0), Color.RED, pulse, 40);
            EventEffects.spawnRing(lastLocation.clone().add(0, 0.2, 0), Color.fromRGB(255, 85, 0), 12, 60);

            ticks++;
        } else if (ticks < 120) {
            // Rocket launch (1 second)
            int t = ticks - 100;
            // Height falls from 50 at t = 0 to 2.5 at t = 19, so the flame comes down onto the
            // target.
            double y = (20 - t) * 2.5;
            Location loc = lastLocation.clone().add(0, y, 0);
            world.spawnParticle(Particle.FLAME, loc, 30, 0.3, 1.5, 0.3, 0.05);
            world.spawnParticle(Particle.LARGE_SMOKE, loc.clone().add(0, 2, 0), 20, 0.4, 2.0, 0.4, 0.02);
            world.spawnParticle(Particle.END_ROD, loc, 5, 0.1, 0.1, 0.1, 0);
            if (t == 0) {
                EventEffects.playSoundAt(lastLocation, Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 3.0f, 0.5f);
            }
            if (t % 4 == 0) {
                EventEffects.playSoundAt(lastLocation, Sound.ENTITY_BLAZE_SHOOT, 2.0f, 0.5f);
            }
            ticks++;
        } else {
            // Main phase: explosion and TNT
            ThreadLocalRandom rnd = ThreadLocalRandom.current();
            // Impact effects, the explosion and the TNT spawn happen exactly once, on tick 120.
            if (ticks == 120) {
                // Impact: flash, explosion particles and sounds
                world.spawnParticle(Particle.FLASH, lastLocation.clone().add(0, 3, 0), 5, 2, 2, 2, 0, Color.WHITE);
                world.spawnParticle(Particle.EXPLOSION_EMITTER, lastLocation, 12, 4, 2, 4);
                EventEffects.playSoundAt(lastLocation, Sound.ENTITY_GENERIC_EXPLODE, 4.0f, 0.4f);
                EventEffects.playSoundAt(lastLocation, Sound.ENTITY_LIGHTNING_BOLT_THUNDER, 4.0f, 0.5f);
                EventEffects.playSoundAt(lastLocation, Sound.ENTITY_WARDEN_SONIC_BOOM, 4.0f, 0.5f);
                EventEffects.playSoundAt(lastLocation, Sound.ENTITY_DRAGON_FIREBALL_EXPLODE, 4.0f, 0.5f);
                // Large explosion with fire and block damage
                world.createExplosion(lastLocation, 12.0f, true, true);
                // Several lightning strikes
                for (int i = 0; i < 4; i++) {
                    Location ls = lastLocation.clone().add(
                            rnd.nextInt(-10, 11), 0, rnd.nextInt(-10, 11));
                    world.strikeLightningEffect(ls);
                }
                // After the explosion: primed TNT spawns 4 to 18 blocks around the impact and flies outwards
                // A tntCount of zero or less spawns no TNT.
                for (int i = 0; i < tntCount; i++) {
                    double angle = rnd.nextDouble(Math.PI * 2);
                    double dist = rnd.nextDouble(4, 18);
                    Location tnt = lastLocation.clone().add(
                            Math.cos(angle) * dist,
                            rnd.nextDouble(1, 6),
                            Math.sin(angle) * dist);
                    world.spawn(tnt, TNTPrimed.class, t -> {
                        // Fuse is 10 to 79 ticks.
                        t.setFuseTicks(10 + rnd.nextInt(70));
                        // The spawn angle is reused, so each TNT moves away from the center: 0.5
                        // horizontally and 0.3 upwards.
                        Vector v = new Vector(Math.cos(angle), 0.6, Math.sin(angle)).multiply(0.5);
                        t.setVelocity(v);
                    });
                }
            }

            // Smoke/fire column and pulsing mushroom top for five seconds
            if (ticks >= 120 && ticks < 220) {
                int post = ticks - 120;
                // Smoke column (grows, then remains)
                double colH = Math.min(25.0, post * 0.6);
                for (double sy = 0; sy < colH; sy += 1.5) {
                    world.spawnParticle(Particle.CAMPFIRE_SIGNAL_SMOKE,
                            lastLocation.clone().add(0, sy, 0), 2, 1.2, 0.3, 1.2, 0.01);
                }
                // Pulsing mushroom cloud above
                if (post > 15) {
                    // The cap appears after post 15 and grows 0.35 per tick, reaching radius 14 at
                    // post 55.
                    double capR = Math.min(14.0, (post - 15) * 0.35);
                    Location capC = lastLocation.clone().add(0, colH + 2, 0);
                    int segments = 40;
                    for (int i = 0; i < segments; i++) {
                        double a = (Math.PI * 2 * i / segments) + post * 0.05;
                        Location q = capC.clone().add(Math.cos(a) * capR, Math.sin(post * 0.2 + i) * 1.5, Math.sin(a) * capR);
                        world.spawnParticle(Particle.CAMPFIRE_SIGNAL_SMOKE, q, 1, 0.5, 0.5, 0.5, 0.01);
                        if (i % 4 == 0) {
                            world.spawnParticle(Particle.FLAME, q, 2, 0.4, 0.4, 0.4, 0.02);
                        }
                    }
                    world.spawnParticle(Particle.EXPLOSION, capC, 2, capR / 2, 1, capR / 2);
                }
                // Thunder every 20 ticks, including post 0, so it coincides with the impact.
                if (post % 20 == 0) {
                    EventEffects.playSoundAt(lastLocation, Sound.ENTITY_LIGHTNING_BOLT_THUNDER, 3.0f, 0.4f);
                }
                ticks++;
            } else {
                // Reached at tick 220.
                cancel();
            }
        }
    }
}
