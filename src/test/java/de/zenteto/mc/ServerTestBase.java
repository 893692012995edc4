/*
 * Gives each test a fresh Server over a temporary folder with overworld, nether and End, loads
 * ZentetoMC through its plugin.yml and lets Steve join. The helpers send console commands, advance
 * ticks, search recorded chat lines, read blocks and data files and edit the live config.
 */
package de.zenteto.mc;

import java.io.File;
import java.nio.file.Path;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** Boots the stand-in server with its three worlds, loads the plug-in through its plugin.yml, lets Steve join. */
abstract class ServerTestBase {
    /**
     * The folder is new per test; calling boot again within one test keeps it, so data files
     * survive the restart.
     */
    @TempDir Path dir;
    Server server;
    ZentetoMC plugin;
    World world;
    Player steve;

    @BeforeEach
    void boot() throws Exception {
        server = new Server(dir.toFile());
        world = server.createWorld(new WorldCreator("world"));
        server.createWorld(new WorldCreator("world_nether").environment(World.Environment.NETHER));
        server.createWorld(new WorldCreator("world_the_end").environment(World.Environment.THE_END));
        plugin = (ZentetoMC) server.loadPlugin(getClass().getClassLoader());
        steve = server.join("Steve");
    }

    /**
     * Sent as the console, so replies show with a [CONSOLE] prefix.
     */
    void run(String command) { server.dispatchCommand(server.getConsoleSender(), command); }

    void tick(int n) { for (int i = 0; i < n; i++) server.tick(); }

    boolean shown(String text) { return server.shown.stream().anyMatch(l -> l.contains(text)); }

    Material type(int x, int y, int z) { return world.getBlockAt(x, y, z).getType(); }

    File data(String name) { return new File(plugin.getDataFolder(), name); }

    void set(String path, Object value) { plugin.getConfig().set(path, value); }
}
