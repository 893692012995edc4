// Stand-in for the Paper API: a world kept in memory; unset blocks come from a flat terrain.
package org.bukkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Consumer;

import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.event.block.TNTPrimeEvent;
import org.bukkit.inventory.ItemStack;

public class World {
    public enum Environment { NORMAL, NETHER, THE_END }

    private static final BlockData AIR = new BlockData(Material.AIR), BEDROCK = new BlockData(Material.BEDROCK),
            STONE = new BlockData(Material.STONE), DIRT = new BlockData(Material.DIRT),
            GRASS = new BlockData(Material.GRASS_BLOCK);

    private final String name;
    private final Environment environment;
    /** Set blocks per chunk key, by index in the chunk. */
    private final Map<Long, Map<Integer, BlockData>> chunks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();

    World(String name, Environment environment) { this.name = name; this.environment = environment; }

    public String getName() { return name; }
    public Environment getEnvironment() { return environment; }
    /**
     * The height range is the same for every environment here, unlike Paper, where Nether and End
     * worlds span 0 to 256.
     */
    public int getMinHeight() { return -64; }
    public int getMaxHeight() { return 320; }
    public Location getSpawnLocation() { return new Location(this, 0, 64, 0); }
    public Block getBlockAt(int x, int y, int z) { return new Block(this, x, y, z); }

    private static long chunkKey(int cx, int cz) { return (long) cx << 32 | (cz & 0xffffffffL); }
    private static int index(int x, int y, int z) { return (y + 64) << 8 | (x & 15) << 4 | (z & 15); }

    /** Stand-in only: the data stored at a position (shared; callers copy it). */
    public BlockData dataAt(int x, int y, int z) {
        Map<Integer, BlockData> c = chunks.get(chunkKey(x >> 4, z >> 4));
        BlockData d = c == null ? null : c.get(index(x, y, z));
        if (d != null) return d;
        if (environment == Environment.THE_END || y < getMinHeight() || y > 63) return AIR;
        return y == getMinHeight() ? BEDROCK : y <= 59 ? STONE : y <= 62 ? DIRT : GRASS;
    }

    /** Stand-in only: stores data at a position; outside the height range nothing changes. */
    public void setDataAt(int x, int y, int z, BlockData data) {
        if (y < getMinHeight() || y >= getMaxHeight()) return;
        chunks.computeIfAbsent(chunkKey(x >> 4, z >> 4), k -> new HashMap<>()).put(index(x, y, z), data);
    }

    public int getHighestBlockYAt(int x, int z) {
        for (int y = getMaxHeight() - 1; y >= getMinHeight(); y--) if (!dataAt(x, y, z).getMaterial().isAir()) return y;
        return getMinHeight() - 1;
    }

    public int getHighestBlockYAt(Location l) { return getHighestBlockYAt(l.getBlockX(), l.getBlockZ()); }
    public Block getHighestBlockAt(int x, int z) { return getBlockAt(x, getHighestBlockYAt(x, z), z); }

    /** The chunks that hold set blocks. */
    public Chunk[] getLoadedChunks() {
        return chunks.keySet().stream().map(k -> new Chunk(this, (int) (k >> 32), (int) (long) k)).toArray(Chunk[]::new);
    }

    BlockState[] tileEntities(int cx, int cz) {
        List<BlockState> states = new ArrayList<>();
        chunks.getOrDefault(chunkKey(cx, cz), Map.of()).forEach((i, d) -> {
            if (d.getMaterial().hasBlockEntity())
                states.add(getBlockAt(cx << 4 | i >> 4 & 15, (i >> 8) - 64, cz << 4 | i & 15).getState());
        });
        return states.toArray(new BlockState[0]);
    }

    // Particles, sounds and lightning belong to the client and renderer: they do nothing here.
    public <T> void spawnParticle(Particle p, Location l, int count, T data) {}
    public void spawnParticle(Particle p, Location l, int count, double ox, double oy, double oz) {}
    public <T> void spawnParticle(Particle p, Location l, int count, double ox, double oy, double oz, T data) {}
    public void spawnParticle(Particle p, Location l, int count, double ox, double oy, double oz, double extra) {}
    public <T> void spawnParticle(Particle p, Location l, int count, double ox, double oy, double oz, double extra, T data) {}
    public <T> void spawnParticle(Particle p, double x, double y, double z, int count, double ox, double oy, double oz,
                                  double extra, T data) {}
    public void playSound(Location l, Sound s, SoundCategory c, float volume, float pitch) {}
    public void strikeLightningEffect(Location l) {}

    /** Living entities and players in this world. */
    public List<Entity> getEntities() {
        List<Entity> all = new ArrayList<>(entities);
        for (Entity p : Bukkit.getOnlinePlayers()) if (p.getWorld() == this) all.add(p);
        return all;
    }

    /** Stand-in only: the list of non-player entities. */
    public List<Entity> entityList() { return entities; }

    public Collection<Entity> getNearbyEntities(Location c, double dx, double dy, double dz) {
        List<Entity> near = new ArrayList<>();
        for (Entity e : getEntities()) {
            Location l = e.getLocation();
            if (Math.abs(l.getX() - c.getX()) <= dx && Math.abs(l.getY() - c.getY()) <= dy
                    && Math.abs(l.getZ() - c.getZ()) <= dz) near.add(e);
        }
        return near;
    }

    public <T extends Entity> T spawn(Location l, Class<T> type, Consumer<? super T> setup) {
        try {
            T e = type.getConstructor(Location.class).newInstance(l);
            setup.accept(e);
            entities.add(e);
            return e;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot spawn " + type, e);
        }
    }

    public Entity spawnEntity(Location l, EntityType type) {
        Entity e = type.isAlive() ? new LivingEntity(type, l) : new Entity(type, l);
        entities.add(e);
        return e;
    }

    public Item dropItemNaturally(Location l, ItemStack stack) {
        return spawn(l, Item.class, i -> i.setItemStack(stack));
    }

    /**
     * Blocks within power become air (bedrock, obsidian, barrier and end portal frames stay); TNT fires
     * TNTPrimeEvent and, unless cancelled, turns into primed TNT. Living entities within twice the power
     * take damage that falls off with distance.
     */
    public boolean createExplosion(Location c, float power, boolean setFire, boolean breakBlocks) {
        // setFire is ignored and broken blocks drop nothing here, unlike Paper, which can light
        // fires and drop items; blast resistance is not weighed beyond the listed kinds that never
        // break.
        int r = (int) Math.ceil(power), bx = c.getBlockX(), by = c.getBlockY(), bz = c.getBlockZ();
        for (int x = -r; breakBlocks && x <= r; x++)
            for (int y = -r; y <= r; y++)
                for (int z = -r; z <= r; z++) {
                    if (x * x + y * y + z * z > power * power) continue;
                    Block b = getBlockAt(bx + x, by + y, bz + z);
                    Material m = b.getType();
                    if (m.isAir() || m == Material.BEDROCK || m == Material.OBSIDIAN || m == Material.BARRIER
                            || m == Material.END_PORTAL_FRAME) continue;
                    if (m == Material.TNT) {
                        TNTPrimeEvent event = new TNTPrimeEvent(b);
                        Bukkit.getPluginManager().callEvent(event);
                        if (event.isCancelled()) continue;
                        spawn(b.getLocation().add(0.5, 0, 0.5), TNTPrimed.class,
                                t -> t.setFuseTicks(10 + ThreadLocalRandom.current().nextInt(20)));
                    }
                    b.setType(Material.AIR, false);
                }
        double reach = 2 * power;
        for (Entity e : getNearbyEntities(c, reach, reach, reach)) {
            double impact = 1 - Math.sqrt(e.getLocation().distanceSquared(c)) / reach;
            if (impact > 0 && e instanceof LivingEntity le) le.damage((impact * impact + impact) / 2 * 7 * reach + 1);
        }
        return true;
    }
}
