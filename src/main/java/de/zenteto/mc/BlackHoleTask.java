/*
 * Animates a black hole at a movable center for `duration` runs, then collapses it with a blast
 * and cancels itself. On each run an effective radius grows with progress, the center drifts
 * toward the owner, and particle rings and sounds are drawn. Nearby entities are pulled and
 * swirled, and randomly sampled blocks inside the radius are removed, with some turned into
 * gravity-free falling blocks. Those falling blocks are steered toward the center until they are
 * removed. The shared `fallingBlocks` list gains entries during tear-out, loses them in the
 * steering loop, and is emptied of valid entities on collapse, while `center` is moved in place by
 * the drift.
 */
package de.zenteto.mc;

import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Entity;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

/**
 * Black hole vortex: solid blocks around the center get sucked into it as falling block animation.
 */
final class BlackHoleTask extends BukkitRunnable {
    /**
     * Counts finished runs; it drives `progress`, the timing of effects and the collapse check,
     * and it is only incremented at the end of a non-collapse run.
     */
    private int ticks = 0;
    /**
     * A duration of zero or less collapses on the first run, so `progress` never divides by zero.
     */
    private int duration;
    private List<FallingBlock> fallingBlocks;
    private World world;
    /**
     * Moved in place by `center.add` during the drift, so the Location object passed in moves
     * along with it.
     */
    private Location center;
    /**
     * Radius that `effR` grows toward; a radius below 2 makes `effR` shrink from 2 instead.
     */
    private int radius;
    private UUID playerId;
    /**
     * `innerDust` colours the nucleus, `middleDust` ring 1, and `outerDust` rings 0 and 2.
     */
    private Particle.DustOptions innerDust;
    private Particle.DustOptions middleDust;
    private Particle.DustOptions outerDust;
    private String ownerName;

    BlackHoleTask(int duration, List<FallingBlock> fallingBlocks, World world, Location center, int radius, UUID playerId, Particle.DustOptions innerDust, Particle.DustOptions middleDust, Particle.DustOptions outerDust, String ownerName) {
        this.duration = duration;
        this.fallingBlocks = fallingBlocks;
        this.world = world;
        this.center = center;
        this.radius = radius;
        this.playerId = playerId;
        this.innerDust = innerDust;
        this.middleDust = middleDust;
        this.outerDust = outerDust;
        this.ownerName = ownerName;
    }

    @Override
    public void run() {
        if (ticks >= duration) {
            // Collapse: remove all remaining floating blocks and finish with a blast
            for (FallingBlock fb : fallingBlocks) {
                if (fb.isValid()) {
                    fb.remove();
                }
            }
            world.spawnParticle(Particle.SONIC_BOOM, center, 6, 1.5, 1.5, 1.5);
            world.spawnParticle(Particle.EXPLOSION_EMITTER, center, 4, 2, 2, 2);
            world.spawnParticle(Particle.FLASH, center, 2, 0, 0, 0, 0, Color.WHITE);
            world.spawnParticle(Particle.REVERSE_PORTAL, center, 600, 6, 6, 6, 1.2);
            EventEffects.playSoundAt(center, Sound.ENTITY_WARDEN_SONIC_BOOM, 3.0f, 0.5f);
            EventEffects.playSoundAt(center, Sound.ENTITY_GENERIC_EXPLODE, 3.0f, 0.5f);
            EventEffects.playSoundAt(center, Sound.ENTITY_LIGHTNING_BOLT_THUNDER, 3.0f, 0.6f);
            // Final explosion without fire
            world.createExplosion(center, 7.0f, false, true);
            // Cancelling only stops later runs, so the `return` is what skips the rest of this
            // run.
            cancel();
            return;
        }

        double progress = (double) ticks / duration;
        // Grows linearly from 2 and reaches `radius` once progress hits 1/1.4 ≈ 0.71; with radius
        // 12 and progress 0.25 the value is 2 + 10 × 0.35 = 5.5.
        double effR = 2.0 + (radius - 2) * Math.min(1.0, progress * 1.4);

        // Center drifts slowly towards the player
        Player owner = Bukkit.getPlayer(playerId);
        // The same-world check keeps the drift vector from mixing coordinates of two worlds.
        if (owner != null && owner.getWorld().equals(world)) {
            Vector toOwner = owner.getLocation().add(0, 1, 0).toVector().subtract(center.toVector());
            // The center only drifts while the owner's chest point is more than 5 blocks away,
            // moving 0.06 blocks per run at the start and 0.12 at the end.
            if (toOwner.length() > 5.0) {
                center.add(toOwner.normalize().multiply(0.06 + progress * 0.06));
            }
        }

        // Effects: nucleus, ink core and rotating accretion disk
        world.spawnParticle(Particle.DUST, center, 40, 0.5, 0.5, 0.5, 0, innerDust);
        world.spawnParticle(Particle.SQUID_INK, center, 15, 0.4, 0.4, 0.4, 0.02);
        double spin = ticks * 0.25;
        for (int ring = 0; ring < 3; ring++) {
            // Ring radii are 0.55, 0.80 and 1.05 × effR with 28, 38 and 48 points.
            double ringR = effR * (0.55 + ring * 0.25);
            int pts = 28 + ring * 10;
            for (int i = 0; i < pts; i++) {
                // Speed factors 1.4, 1.1 and 0.8 make the inner ring turn fastest; the `i / pts`
                // term spreads the points evenly around the circle.
                double a = spin * (1.4 - ring * 0.3) + (Math.PI * 2 * i / pts);
                // A vertical offset proportional to sin(a) tilts each ring into a slanted disk.
                double wobble = Math.sin(a) * ringR * 0.18;
                Location p = center.clone().add(Math.cos(a) * ringR, wobble, Math.sin(a) * ringR);
                world.spawnParticle(Particle.DUST, p, 1, 0, 0, 0, 0, ring == 1 ? middleDust : outerDust);
            }
        }
        // Funnel fluff towards the center
        world.spawnParticle(Particle.REVERSE_PORTAL, center, 120, effR / 2, effR / 3, effR / 2, 0.15);
        world.spawnParticle(Particle.LARGE_SMOKE, center, 12, effR / 4, effR / 4, effR / 4, 0.02);
        if (ticks % 4 == 0) {
            world.spawnParticle(Particle.END_ROD, center, 8, 0.2, 0.2, 0.2, 0.25);
        }

        if (ticks % 20 == 0) {
            EventEffects.playSoundAt(center, Sound.ENTITY_WARDEN_HEARTBEAT, 3.0f, 0.5f);
            EventEffects.playSoundAt(center, Sound.BLOCK_PORTAL_AMBIENT, 2.5f, 0.4f);
            EventEffects.playSoundAt(center, Sound.BLOCK_RESPAWN_ANCHOR_DEPLETE, 1.5f, 0.5f);
        }
        // Fires on runs 25, 75, 125, and so on, offset from the 20-run heartbeat.
        if (ticks % 50 == 25) {
            EventEffects.playSoundAt(center, Sound.ENTITY_WITHER_AMBIENT, 2.0f, 0.4f);
        }
        // Occasional lightning strike inside the vortex
        if (ticks % 70 == 0 && ticks > 0) {
            ThreadLocalRandom rnd = ThreadLocalRandom.current();
            Location strike = center.clone().add(rnd.nextDouble(-effR, effR), 0, rnd.nextDouble(-effR, effR));
            // Places the lightning effect just above the highest block of the random column inside
            // effR.
            strike.setY(world.getHighestBlockYAt(strike) + 1);
            world.strikeLightningEffect(strike);
        }

        // Suction / pull for nearby entities except falling blocks and players in spectator or creative mode
        double pullRange = effR * 2.2 + 8;
        for (Entity e : world.getNearbyEntities(center, pullRange, pullRange, pullRange)) {
            if (e instanceof FallingBlock) continue;
            if (e instanceof Player ppull
                    && (ppull.getGameMode() == GameMode.SPECTATOR
                    || ppull.getGameMode() == GameMode.CREATIVE)) continue;
            Vector d = center.toVector().subtract(e.getLocation().toVector());
            // The 0.8 floor bounds `pull` near the center; at progress 0.5 and distance 10 the
            // pull is (4 + 3) / 10 = 0.7, and it is capped at 1.3.
            double dist = Math.max(0.8, d.length());
            double pull = Math.min(1.3, (4.0 + progress * 6.0) / dist);
            // Tangential swirl mixes with the pull towards the center
            Vector swirl = new Vector(-d.getZ(), 0, d.getX()).normalize().multiply(pull * 0.35);
            // Keeping 55% of the old velocity damps the motion so entities spiral in instead of
            // overshooting.
            Vector pv = e.getVelocity().multiply(0.55).add(d.normalize().multiply(pull)).add(swirl);
            e.setVelocity(pv);
            // Living entities close to the center take damage
            if (dist < 2.2 && e instanceof LivingEntity le) {
                le.damage(2.0 + progress * 3.0);
            }
        }

        // Tear out blocks inside the radius: some become floating blocks, others only leave particles
        ThreadLocalRandom r = ThreadLocalRandom.current();
        // Sample count per run rises from 40 to 160.
        int convert = (int) (40 + progress * 120);
        for (int i = 0; i < convert; i++) {
            // A normalized Gaussian vector gives a uniform direction, and scaling by the cube root
            // of a uniform number spreads samples evenly through the sphere's volume.
            Vector off = new Vector(r.nextGaussian(), r.nextGaussian(), r.nextGaussian()).normalize().multiply(effR * Math.cbrt(r.nextDouble()));
            Location bl = center.clone().add(off);
            Block block = bl.getBlock();
            Material type = block.getType();
            if (type.isAir() || type == Material.BEDROCK || type == Material.END_PORTAL_FRAME || type == Material.BARRIER) continue;
            BlockData data = block.getBlockData();
            // The false flag replaces the block without triggering physics updates on its
            // neighbours.
            block.setType(Material.AIR, false);
            // Only every third sample of a solid block is converted, while fewer than 160 are
            // tracked; all other removed blocks are lost.
            if (fallingBlocks.size() < 160 && i % 3 == 0 && type.isSolid()) {
                FallingBlock fb = world.spawn(block.getLocation().add(0.5, 0, 0.5), FallingBlock.class, falling -> {
                    falling.setBlockData(data);
                    falling.setDropItem(false);
                    falling.setHurtEntities(false);
                    // With gravity off, the velocity set in the steering loop alone decides where
                    // the block goes.
                    falling.setGravity(false);
                    falling.setCancelDrop(true);
                });
                fallingBlocks.add(fb);
            } else if (i % 4 == 0) {
                world.spawnParticle(Particle.BLOCK, block.getLocation().add(0.5, 0.5, 0.5), 4, data);
            }
        }

        // Push blocks towards the center and then have them vanish
        for (Iterator<FallingBlock> it = fallingBlocks.iterator(); it.hasNext();) {
            FallingBlock fb = it.next();
            if (!fb.isValid()) {
                it.remove();
                continue;
            }
            Vector d = center.toVector().subtract(fb.getLocation().toVector());
            double dist = d.length();
            // Blocks within 1.4 of the center, or older than 120 ticks, are removed from the world
            // and from the list.
            if (dist < 1.4 || fb.getTicksLived() > 120) {
                // Disappear in the singularity
                fb.remove();
                it.remove();
            } else {
                Vector swirl = new Vector(-d.getZ(), 0, d.getX()).normalize().multiply(0.35);
                // Speed is min(1.2, 0.35 + 3 / dist): 0.65 at distance 10 and capped at 1.2 below
                // distance 3.53.
                Vector v = d.normalize().multiply(Math.min(1.2, 0.35 + 3.0 / dist)).add(swirl);
                fb.setVelocity(v);
            }
        }

        if (owner != null && ticks % 20 == 0) {
            // Remaining time uses integer division by 20, e.g. duration 600 at tick 100 shows 25s.
            DeathCounter.showActionBar(owner, Component.text("◉ BLACK HOLE  " + ((duration - ticks) / 20) + "s  – von " + ownerName, NamedTextColor.DARK_PURPLE, TextDecoration.BOLD));
        }
        ticks++;
    }
}
