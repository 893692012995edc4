// Stand-in for the Paper API: a player; what they would see is printed as "[Name] text".
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.command.CommandSender;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class Player extends LivingEntity implements CommandSender {
    private final String name;
    private final PlayerInventory inventory = new PlayerInventory();
    private final AttributeInstance maxHealth = new AttributeInstance(20);
    private ItemStack cursor;
    private GameMode gameMode = GameMode.SURVIVAL;
    private int level, foodLevel = 20;
    private float exp;
    private Location respawnLocation;

    public Player(String name, Location location) {
        super(EntityType.PLAYER, location);
        this.name = name;
        id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override public String getName() { return name; }
    public boolean isOnline() { return Bukkit.getPlayerExact(name) == this; }
    public PlayerInventory getInventory() { return inventory; }
    public ItemStack getItemOnCursor() { return cursor; }
    public void setItemOnCursor(ItemStack item) { cursor = item; }
    public GameMode getGameMode() { return gameMode; }
    public void setGameMode(GameMode mode) { gameMode = mode; }
    public int getLevel() { return level; }
    public void setLevel(int level) { this.level = level; }
    public float getExp() { return exp; }
    public void setExp(float exp) { this.exp = exp; }
    public int getFoodLevel() { return foodLevel; }
    public void setFoodLevel(int food) { foodLevel = food; }
    /**
     * Every attribute but max health gives null here, unlike Bukkit, where a player has others
     * too.
     */
    public AttributeInstance getAttribute(Attribute a) { return a == Attribute.MAX_HEALTH ? maxHealth : null; }
    public Location getRespawnLocation() { return respawnLocation == null ? null : respawnLocation.clone(); }
    /**
     * The force flag is ignored; Bukkit without force keeps the location only where a bed or
     * anchor stands.
     */
    public void setRespawnLocation(Location l, boolean force) { respawnLocation = l == null ? null : l.clone(); }
    /**
     * Does nothing here, while Bukkit plays the sound to the player.
     */
    public void playSound(Location l, Sound s, float volume, float pitch) {}

    private void show(String text) { Bukkit.getServer().print("[" + name + "] " + text); }

    @Override public void sendMessage(String message) { show(message); }
    @Override public void sendMessage(Component message) { show(Server.plain(message)); }
    @Override public void sendActionBar(Component message) { show(Server.plain(message)); }

    @Override public void showTitle(Title title) {
        show((Server.plain(title.title()) + " " + Server.plain(title.subtitle())).trim());
    }

    /** Dies, then respawns at once where the respawn event says, with full health. */
    @Override protected void die() {
        dead = true;
        // Inventory, level and experience stay here, while the game drops them by default unless
        // keepInventory is on.
        Bukkit.getPluginManager().callEvent(new PlayerDeathEvent(this));
        Location to = respawnLocation != null ? respawnLocation.clone() : Bukkit.getWorlds().get(0).getSpawnLocation();
        PlayerRespawnEvent event = new PlayerRespawnEvent(this, to, PlayerRespawnEvent.RespawnReason.DEATH);
        Bukkit.getPluginManager().callEvent(event);
        teleport(event.getRespawnLocation());
        setFireTicks(0);
        dead = false;
        setHealth(maxHealth.getValue());
    }
}
