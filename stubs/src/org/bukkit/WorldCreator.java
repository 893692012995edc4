// Stand-in for the Paper API: loads or creates a world by name.
package org.bukkit;

public class WorldCreator {
    private final String name;
    private World.Environment environment = World.Environment.NORMAL;

    public WorldCreator(String name) { this.name = name; }

    public String name() { return name; }
    public World.Environment environment() { return environment; }
    public WorldCreator environment(World.Environment env) { environment = env; return this; }
    public World createWorld() { return Bukkit.getServer().createWorld(this); }
}
