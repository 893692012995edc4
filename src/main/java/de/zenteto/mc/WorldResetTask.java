/*
 * Counts down over three runs, then resets the player into the world named `worldName`, cancelling
 * at any point if the player is offline. Each countdown run sends a message and a bass note whose
 * pitch falls as 1.1, 0.9, 0.7. The fourth run cancels the task, loads or creates a normal world,
 * wipes inventory, level and XP, refills health and food, and teleports the player above the
 * spawn's highest block.
 */
package de.zenteto.mc;

import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Wipe &amp; Reset: after a warning countdown, loads or creates the world with the given
 * name and resets the player at its spawn.
 */
final class WorldResetTask extends BukkitRunnable {
    private int countdown = 3;
    private Player player;
    private String worldName;

    WorldResetTask(Player player, String worldName) {
        this.player = player;
        this.worldName = worldName;
    }

    @Override
    public void run() {
        if (!player.isOnline()) {
            cancel();
            return;
        }
        if (countdown > 0) {
            EventEffects.sendBoldMessage(player, "⟲ RESET WORLD in " + countdown + "…", NamedTextColor.RED);
            EventEffects.playSoundAt(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1.5f, 0.5f + countdown * 0.2f);
            countdown--;
            return;
        }

        // Cancelling first keeps the reset to a single run; this run still finishes.
        cancel();

        WorldCreator creator = new WorldCreator(worldName).environment(World.Environment.NORMAL);
        World nw = creator.createWorld();
        // If no world is returned, the player keeps everything and the task is already cancelled.
        if (nw != null) {
            // Teleport player to the new world spawn
            Location spawn = nw.getSpawnLocation();
            spawn.setY(nw.getHighestBlockYAt(spawn) + 1);
            // Full reset for the player: inventory, EXP, HP, food
            player.getInventory().clear();
            player.setLevel(0);
            player.setExp(0f);
            AttributeInstance maxHp = player.getAttribute(Attribute.MAX_HEALTH);
            // Uses 20 when the player has no max-health attribute.
            player.setHealth(maxHp != null ? maxHp.getValue() : 20.0);
            player.setFoodLevel(20);
            // `add` changes `spawn` itself, so the respawn point set next also carries the 0.5
            // offset.
            player.teleport(spawn.add(0.5, 0, 0.5));
            player.setRespawnLocation(spawn, true);
            EventEffects.playSoundAt(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1.0f, 0.6f);
            EventEffects.playSoundAt(player.getLocation(), Sound.BLOCK_BEACON_ACTIVATE, 1.0f, 1.2f);
            EventEffects.sendBoldMessage(player, "NEUE WELT – alles weg, fang von vorne an!", NamedTextColor.GREEN);
        }
    }
}
