/*
 * Starts the plug-in and answers the zmc command. onEnable saves the default config and builds one
 * DeathCounter around a ClipMomentLogger. It also builds one EventEffects that the TNT-prime
 * listener shares, restores the saved chunk marks, starts both timers and registers the listeners.
 * onCommand checks the argument count for the action, finds the target player, and turns the rest
 * into numbers, a Material, an EntityType or chat text for EventEffects or the DeathCounter. A
 * false return makes the server print the plugin.yml usage, while a true one after a problem sends
 * a single line instead.
 */
package de.zenteto.mc;

import java.util.Arrays;
import java.util.Locale;
import java.util.Set;

import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Hauptklasse: verdrahtet Zähler, Listener und Effekte und nimmt die Befehle der Stream-Tools an
 * ("zmc <aktion> <spieler> ..."). Jede Aktion wird nur geparst und an EventEffects weitergereicht.
 */
public final class ZentetoMC extends JavaPlugin {
    /**
     * Kept as a field because the tode action reads and sets counts on the same instance that is
     * registered as a listener.
     */
    private DeathCounter deathCounter;
    /**
     * The one EventEffects object; the command and TntPrimeListener both act on it.
     */
    private EventEffects effects;

    @Override
    public void onEnable() {
        // Writes config.yml into the data folder when it is missing, before any component is built
        // from this plug-in.
        saveDefaultConfig();
        ClipMomentLogger clipLogger = new ClipMomentLogger(this);
        deathCounter = new DeathCounter(this, clipLogger);
        effects = new EventEffects(this);
        // Restores the filled-chunk marks before the scheduler starts; the TNT guard test expects
        // them to survive a restart.
        effects.loadTntChunks();
        effects.startScheduler();
        deathCounter.start();
        PluginManager pm = Bukkit.getPluginManager();
        pm.registerEvents(deathCounter, this);
        pm.registerEvents(new RespawnListener(this), this);
        pm.registerEvents(new CombustListener(), this);
        pm.registerEvents(new TntPrimeListener(this, effects), this);
        // getCommand gives null unless plugin.yml declares zmc, so the command must stay declared
        // there.
        getCommand("zmc").setExecutor(this);
    }

    /**
     * false = Argument fehlt oder ist keine Zahl (der Server zeigt dann die Usage aus plugin.yml).
     * Unbekannte Spieler, Blöcke und Mobs werden mit einer Zeile beantwortet.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 0) return false;
        String action = args[0].toLowerCase(Locale.ROOT);
        // Mindestanzahl an Argumenten je Aktion, die Aktion selbst mitgezählt; 0 = unbekannt.
        int needed = switch (action) {
            case "aufraeumen" -> 1;
            case "nuke", "backrooms", "reset", "tode" -> 2;
            case "chunk", "kit", "wipe", "mob", "knast", "blackhole", "end" -> 3;
            case "block", "loeschen" -> 4;
            default -> 0;
        };
        // Unknown actions and short lines both return false; zmc chunk Steve, for example, has 2
        // of the 3 arguments chunk needs.
        if (needed == 0 || args.length < needed) return false;
        // This is the only action without a target player, so it is handled before the lookup.
        if (action.equals("aufraeumen")) {
            sender.sendMessage("Aufgeräumt: " + effects.clearTileEntities() + " Block-Entities ersetzt.");
            return true;
        }
        Player p = Bukkit.getPlayerExact(args[1]);
        // An offline name gets a line and true, so no usage is printed.
        if (p == null) {
            sender.sendMessage("Spieler " + args[1] + " ist nicht online.");
            return true;
        }
        ConfigurationSection blocks = getConfig().getConfigurationSection("chat-bloecke");
        // Rest der Zeile ab dem vierten Argument (Chat-Text des Zuschauers)
        String text = String.join(" ", Arrays.copyOfRange(args, Math.min(3, args.length), args.length));
        try {
            switch (action) {
                case "chunk" -> {
                    int radius = Integer.parseInt(args[2]);
                    // Without a block name the material stays null, which the tests show digs the
                    // chunk out instead of filling it.
                    Material material = args.length > 3 ? EventEffects.matchMaterial(text, blocks) : null;
                    if (args.length > 3 && material == null) return unknownBlock(sender, text);
                    effects.queueEffect(p, material, radius);
                }
                case "block" -> {
                    // Goes through the allowed-block rules of chat-bloecke (void, non-solid, block
                    // entity, bans), so a lone torch is refused here while loeschen accepts any
                    // match.
                    Material material = EventEffects.matchAllowedMaterial(text, blocks, Set.of(), false);
                    if (material == null) return unknownBlock(sender, text);
                    // The message is a callback, so the viewer is named only when the fill really
                    // runs; a dropped request shows nothing.
                    effects.runOrQueue(p, material, () ->
                            EventEffects.sendBoldMessage(p, material.name() + " von " + args[2], NamedTextColor.AQUA));
                }
                case "loeschen" -> {
                    Material material = EventEffects.matchMaterial(text, blocks);
                    if (material == null) return unknownBlock(sender, text);
                    effects.startDeleteCountdown(p, material, material.name(), () ->
                            EventEffects.sendBoldMessage(p, material.name() + " von " + args[2], NamedTextColor.RED));
                }
                case "kit" -> effects.giveGodKit(p, args[2]);
                case "wipe" -> EventEffects.wipeInventory(p, args[2]);
                case "mob" -> {
                    EntityType type;
                    try {
                        // Mob names are the EntityType constants in any letter case; drache throws
                        // and is answered below.
                        type = EntityType.valueOf(args[2].toUpperCase(Locale.ROOT));
                    } catch (IllegalArgumentException e) {
                        sender.sendMessage("Unbekannter Mob: " + args[2]);
                        return true;
                    }
                    Entity mob = p.getWorld().spawnEntity(p.getLocation(), type);
                    // The tests show this tag keeps the mob from burning in sunlight, while fire
                    // from blocks or entities still applies.
                    mob.addScoreboardTag("tiktok");
                    EventEffects.playMobSpawnEffect(p.getLocation(), type);
                }
                // Seconds default to 10; a non-numeric value such as zehn throws and ends in the
                // usage.
                case "knast" -> effects.buildJail(p, number(args, 3, 10), args[2]);
                case "nuke" -> effects.startDeathCountdown(p, number(args, 2, 20));
                // Both numbers are optional and default to 20 and 10; args[2] is the viewer name.
                case "blackhole" -> effects.startSpectacle(p, number(args, 3, 20), number(args, 4, 10), args[2]);
                case "backrooms" -> effects.startBackrooms(p, number(args, 2, 60), number(args, 3, 5));
                case "end" -> effects.sendToEnd(p, args[2]);
                case "reset" -> effects.startReset(p);
                case "tode" -> {
                    // The count is set only when a number follows; the tests show a negative value
                    // ends up as 0.
                    if (args.length > 2) deathCounter.setDeaths(p.getUniqueId(), Integer.parseInt(args[2]));
                    sender.sendMessage(p.getName() + ": " + deathCounter.getDeaths(p.getUniqueId()) + " Tode");
                }
            }
        } catch (NumberFormatException e) {
            // Any failed parse, including the chunk radius and the tode value, returns false so
            // the usage is printed.
            return false;
        }
        return true;
    }

    private static int number(String[] args, int index, int fallback) {
        // A missing argument gives the fallback, but one that is present and not a number throws
        // to onCommand's catch.
        return args.length > index ? Integer.parseInt(args[index]) : fallback;
    }

    private static boolean unknownBlock(CommandSender sender, String text) {
        // Returns true so the server does not print the usage on top of this line.
        sender.sendMessage("Unbekannter Block: " + text);
        return true;
    }
}
