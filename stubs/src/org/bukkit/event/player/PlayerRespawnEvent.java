// Stand-in for the Paper API: a player respawns; handlers may move the respawn location.
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class PlayerRespawnEvent extends Event {
    /** Why the player respawns; the stand-in has no End exit portal, so only after death. */
    public enum RespawnReason { DEATH }

    private final Player player;
    private Location respawnLocation;
    private final RespawnReason reason;

    public PlayerRespawnEvent(Player player, Location respawnLocation, RespawnReason reason) {
        this.player = player;
        this.respawnLocation = respawnLocation;
        this.reason = reason;
    }

    public Player getPlayer() { return player; }
    public Location getRespawnLocation() { return respawnLocation; }
    /**
     * Null is taken here; Bukkit rejects it.
     */
    public void setRespawnLocation(Location l) { respawnLocation = l; }
    public RespawnReason getRespawnReason() { return reason; }
}
