// Stand-in for the Paper API: the in-memory server (worlds, players, ticks, commands, plug-in loading).
package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
    private final File folder;
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final PluginManager pluginManager = new PluginManager();
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    /** Every line shown to a player, the console or the log, in order. */
    public final List<String> shown = new ArrayList<>();
    /** Where shown lines are printed as well. */
    public Consumer<String> out = line -> {};

    /** The folder is the server's folder; plug-in data goes to plugins/name in it. */
    public Server(File folder) {
        this.folder = folder;
        Bukkit.setServer(this);
    }

    public BukkitScheduler getScheduler() { return scheduler; }
    public PluginManager getPluginManager() { return pluginManager; }
    public ConsoleCommandSender getConsoleSender() { return console; }
    public List<World> getWorlds() { return new ArrayList<>(worlds.values()); }
    public World getWorld(String name) { return worlds.get(name); }
    public PluginCommand getPluginCommand(String name) { return commands.get(name); }
    /**
     * The name must match case exactly here, unlike Paper, which matches names without regard to
     * case.
     */
    public Player getPlayerExact(String name) { return players.get(name); }
    public Collection<? extends Player> getOnlinePlayers() { return new ArrayList<>(players.values()); }

    public Player getPlayer(UUID id) {
        for (Player p : players.values()) if (p.getUniqueId().equals(id)) return p;
        return null;
    }

    public World createWorld(WorldCreator creator) {
        return worlds.computeIfAbsent(creator.name(), n -> new World(n, creator.environment()));
    }

    /** A player joins at the main world's spawn. */
    public Player join(String name) {
        Player p = new Player(name, getWorlds().get(0).getSpawnLocation());
        players.put(name, p);
        return p;
    }

    /** One server tick: scheduler tasks run, then every entity ages. */
    public void tick() {
        scheduler.tick();
        for (World w : worlds.values()) for (Entity e : w.getEntities()) e.tick();
    }

    public void print(String line) {
        shown.add(line);
        out.accept(line);
    }

    /** Plain text of a component and its children. */
    public static String plain(Component c) {
        StringBuilder sb = new StringBuilder(c instanceof TextComponent t ? t.content() : "");
        for (Component child : c.children()) sb.append(plain(child));
        return sb.toString();
    }

    /** Runs a command line as the given sender; false usage prints the command's usage. */
    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] parts = line.trim().split("\\s+");
        PluginCommand cmd = commands.get(parts[0].toLowerCase());
        if (cmd == null) {
            sender.sendMessage("Unknown command: " + parts[0]);
            return false;
        }
        // Permissions and aliases from plugin.yml are not read, so any sender can run any declared
        // command here, unlike Paper.
        if (!cmd.getExecutor().onCommand(sender, cmd, parts[0], Arrays.copyOfRange(parts, 1, parts.length)))
            for (String usage : cmd.getUsage().replace("<command>", parts[0]).split("\n")) sender.sendMessage(usage);
        return true;
    }

    /** Loads a plug-in as a server does: reads its plugin.yml, makes its main class, calls onEnable. */
    @SuppressWarnings("unchecked")
    public JavaPlugin loadPlugin(ClassLoader loader) throws Exception {
        Map<String, Object> desc;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            desc = new Yaml().load(in);
        }
        String name = String.valueOf(desc.get("name"));
        JavaPlugin plugin = (JavaPlugin) Class.forName(String.valueOf(desc.get("main")), true, loader)
                .getDeclaredConstructor().newInstance();
        plugin.init(name, new File(folder, "plugins/" + name), loader);
        Map<String, Map<String, Object>> cmds = (Map<String, Map<String, Object>>) desc.getOrDefault("commands", Map.of());
        cmds.forEach((cmd, opts) -> commands.put(cmd, new PluginCommand(cmd,
                String.valueOf(opts == null ? "/<command>" : opts.getOrDefault("usage", "/<command>")), plugin)));
        // onLoad is never called here; Paper calls it before onEnable.
        plugin.onEnable();
        return plugin;
    }
}
