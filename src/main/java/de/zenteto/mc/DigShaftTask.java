/*
 * Clears a 16×16 column at originX/originZ to air when `material` is null, otherwise replaces
 * every non-air block in it with `blockData`, working downward from startY − 1 to minY. Each run
 * handles a batch of layers and then moves `currentY` below that batch. Blocks that
 * `owner.isBlocked` reports are skipped. When the column is done, the task removes `key` from
 * `owner.busyChunks`, plays a finish sound and outline for an online player, and cancels itself.
 */
package de.zenteto.mc;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Task that clears (or, with a material, fills) a 16×16 column from the start layer down to the minimum Y layer.
 */
final class DigShaftTask extends BukkitRunnable {
    /**
     * Next layer to process; each run lowers it until it drops below minY.
     */
    private int currentY;
    private int soundTicks;
    private int startY;
    private int minY;
    private Player player;
    private World world;
    private Material material;
    private int originX;
    private int originZ;
    private BlockData blockData;
    private Sound sound;
    private long key;
    private int targetX;
    private int targetZ;
    private EventEffects owner;

    DigShaftTask(EventEffects owner, int startY, int minY, Player player, World world, Material material, int originX, int originZ, BlockData blockData, Sound sound,
                 long key, int targetX, int targetZ) {
        this.startY = startY;
        this.minY = minY;
        this.player = player;
        this.world = world;
        this.material = material;
        this.originX = originX;
        this.originZ = originZ;
        this.blockData = blockData;
        this.sound = sound;
        this.key = key;
        this.targetX = targetX;
        this.targetZ = targetZ;
        this.owner = owner;
        // Starts one layer below startY, so the startY layer itself is never touched.
        this.currentY = startY - 1;
        this.soundTicks = 0;
    }

    @Override
    public void run() {
        // Process several layers per tick
        int layersPerTick = 16;
        // `endY` is inclusive, so a run covers up to 17 layers: from currentY 99 it goes down to
        // 83, and the next run starts at 82.
        int endY = Math.max(minY, currentY - layersPerTick);

        Location playerLoc = player.isOnline() ? player.getLocation() : null;
        // Only px carries the world check, but the skip below needs px to match, so py and pz can
        // ignore the world.
        int px = playerLoc != null && playerLoc.getWorld().equals(world) ? playerLoc.getBlockX() : Integer.MIN_VALUE;
        int py = playerLoc != null ? playerLoc.getBlockY() : Integer.MIN_VALUE;
        int pz = playerLoc != null ? playerLoc.getBlockZ() : Integer.MIN_VALUE;

        for (int y = currentY; y >= endY; y--) {
            for (int dx = 0; dx < 16; dx++) {
                for (int dz = 0; dz < 16; dz++) {
                    // In fill mode, the player's feet and head blocks are left alone so the player
                    // is not encased.
                    if (material != null && originX + dx == px && originZ + dz == pz
                            && (y == py || y == py + 1)) {
                        continue;
                    }
                    Block block = world.getBlockAt(originX + dx, y, originZ + dz);
                    if (owner.isBlocked(block)) continue;
                    Material current = block.getType();
                    if (material == null) {
                        // Dig up: clear blocks back to air
                        if (current.isAir()) continue;
                        block.setType(Material.AIR, false);
                    } else {
                        // Re-block: don't overwrite air or already-replaced blocks
                        if (current.isAir() || current == material) continue;
                        // In fill mode, bedrock in the five layers above minY is kept.
                        if (current == Material.BEDROCK && y < minY + 5) continue;
                        block.setBlockData(blockData, false);
                    }
                }
            }
        }

        currentY = endY - 1;

        // Sound plays every other run, and its pitch climbs 0.08 for each increment of
        // `soundTicks`.
        if (player.isOnline() && (soundTicks++ % 2 == 0)) {
            EventEffects.playSoundAt(player.getLocation(), sound, 0.6f, 0.6f + soundTicks * 0.08f);
        }

        // Finishing releases `key` from `owner.busyChunks`; the outline and sound only appear if
        // the player is online.
        if (currentY < minY) {
            owner.busyChunks.remove(key);
            if (player.isOnline()) {
                EventEffects.playSoundAt(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 0.5f, 1.8f);
                EventEffects.spawnChunkOutline(world, targetX, targetZ, player.getLocation().getY(), EventEffects.effectColor(material));
            }
            cancel();
        }
    }
}
