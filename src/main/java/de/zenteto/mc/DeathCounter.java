/*
 * Counts deaths per player UUID, keeps the counts in tode.yml and shows each online player's count
 * in the action bar about once per second. start must run first, because it loads saved counts and
 * schedules the display. onDeath and setDeaths change the map and rewrite the whole file.
 * showActionBar reserves a player's action bar for 2.5 seconds, and the display skips that player
 * meanwhile.
 */
package de.zenteto.mc;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;

final class DeathCounter implements Listener {

    /**
     * Static so showActionBar works without an instance; values are epoch-millisecond deadlines.
     */
    private static final Map<UUID, Long> actionBarExpiry = new ConcurrentHashMap<>();

    private final ZentetoMC plugin;
    private final File dataFile;
    private final Map<UUID, Integer> deathCounts = new ConcurrentHashMap<>();
    private final ClipMomentLogger clipLogger;

    DeathCounter(ZentetoMC plugin, ClipMomentLogger clipLogger) {
        this.plugin = plugin;
        this.clipLogger = clipLogger;
        this.dataFile = new File(plugin.getDataFolder(), "tode.yml");
    }

    static void showActionBar(Player player, Component message) {
        // Timer runs are about one second apart, so the next two or three runs skip this player
        // before the count replaces the message.
        actionBarExpiry.put(player.getUniqueId(), System.currentTimeMillis() + 2500L);
        player.sendActionBar(message);
    }

    void start() {
        if (dataFile.exists()) {
            YamlConfiguration data = YamlConfiguration.loadConfiguration(dataFile);
            for (String key : data.getKeys(false)) {
                try {
                    // getInt reads a non-numeric value as 0.
                    deathCounts.put(UUID.fromString(key), data.getInt(key));
                } catch (IllegalArgumentException ignored) {
                    // Ungueltige alte Eintraege werden beim naechsten Speichern entfernt.
                }
            }
        }

        // Waits 20 ticks and repeats every 20 ticks, about one second at 20 ticks per second; the
        // config flag is read again on every run.
        Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            if (!plugin.getConfig().getBoolean("tode-zaehler.aktiv", true)) {
                return;
            }

            long now = System.currentTimeMillis();
            for (Player player : Bukkit.getOnlinePlayers()) {
                Long expiry = actionBarExpiry.get(player.getUniqueId());
                // A deadline that has passed falls through, and the count overwrites the old
                // message.
                if (expiry != null && expiry > now) {
                    continue;
                }
                player.sendActionBar(
                        Component.text("☠ ", NamedTextColor.DARK_RED)
                                .append(Component.text("TODE: " + getDeaths(player.getUniqueId()),
                                        NamedTextColor.RED, TextDecoration.BOLD))
                                .append(Component.text(" ☠", NamedTextColor.DARK_RED)));
            }
        }, 20L, 20L);
    }

    /**
     * MONITOR runs after other handlers. merge stores 1 for a player with no entry and otherwise
     * adds 1, so 2 becomes 3.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onDeath(PlayerDeathEvent event) {
        UUID uuid = event.getEntity().getUniqueId();
        int deaths = deathCounts.merge(uuid, 1, Integer::sum);
        clipLogger.logClip(7, 6, "TOD Nr. " + deaths, "");
        saveDeaths();
    }

    int getDeaths(UUID playerId) {
        return deathCounts.getOrDefault(playerId, 0);
    }

    void setDeaths(UUID playerId, int amount) {
        // Negative amounts are stored as 0, so setDeaths(id, -5) stores 0.
        deathCounts.put(playerId, Math.max(0, amount));
        saveDeaths();
    }

    private void saveDeaths() {
        // A fresh document from the whole map means the file holds exactly the current entries and
        // drops any key that was skipped on load.
        YamlConfiguration data = new YamlConfiguration();
        deathCounts.forEach((uuid, deaths) -> data.set(uuid.toString(), deaths));
        try {
            plugin.getDataFolder().mkdirs();
            data.save(dataFile);
        } catch (IOException exception) {
            plugin.getLogger().warning("tode.yml konnte nicht gespeichert werden: "
                    + exception.getMessage());
        }
    }
}
