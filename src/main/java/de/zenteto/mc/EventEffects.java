/*
 * Runs player-triggered world and player effects: a throttled action queue, filling and clearing
 * whole chunks, turning chat text into an allowed block, a jail cell, an item kit, an inventory
 * wipe, a maze event, an End teleport, and starters for further timed tasks. A repeating scheduler
 * task takes at most one queued Runnable per run, but only when the configured spacing since
 * lastActionTime has passed and isLocked reports no cooldown window and no busy player. Chunk fill
 * and chunk clear tasks share busyChunks, so each chunk has at most one running task. Jail blocks
 * recorded in blockedBlockKeys are skipped by chunk clearing, and chunks flagged as TNT chunks are
 * saved to a text file that loadTntChunks reads back.
 */
package de.zenteto.mc;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextColor;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Color;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Registry;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.data.BlockData;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.potion.PotionType;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Warteschlange + alle abgetrennten Events (Tod/Reset/Ende/Kit/Nuke/Blackhole/Backrooms/TNT).
 */
final class EventEffects {
    /**
     * Owning plugin; supplies the config, data folder, logger and the scheduler owner for every
     * task started here.
     */
    final ZentetoMC plugin;
    EventEffects(ZentetoMC plugin) { this.plugin = plugin; }

    // Chunks, die gerade bearbeitet werden
    final Set<Long> busyChunks = new HashSet<>();

    // ===== Aktionen-Warteschlange =====
    private final Deque<Runnable> pendingActions = new ArrayDeque<>();
    /**
     * Time of the last dispatched action in epoch millis; cooldownElapsed measures the spacing
     * from it, and startDeleteCountdown sets it into the future to hold the queue back.
     */
    private long lastActionTime;
    /**
     * UUIDs of players inside a running event; while any entry is present isLocked returns true
     * and nothing is dispatched.
     */
    final Set<UUID> busyPlayers = new HashSet<>();

    // ===== TNT-Chunks (persistent) =====
    private final Set<String> tntChunkKeys = new HashSet<>();
    /**
     * One chunk key per line, in the plugin's data folder.
     */
    private File tntChunksFile() { return new File(plugin.getDataFolder(), "tnt-chunks.txt"); }
    /**
     * Merges the saved keys into the set rather than replacing it, then drops blank lines; any
     * read error is only logged, so the set keeps whatever it already held.
     */
    void loadTntChunks() {
        try {
            // Checked first so that a first start without the file does not log a warning.
            if (tntChunksFile().exists())
                tntChunkKeys.addAll(Files.readAllLines(tntChunksFile().toPath()));
            tntChunkKeys.removeIf(String::isBlank);
        } catch (Exception e) { plugin.getLogger().warning("tnt-chunks.txt: " + e); }
    }
    /**
     * Key format is world:chunkX:chunkZ, e.g. world "world" and chunk (3, -2) give "world:3:-2";
     * the saved file and isTntChunk both depend on exactly this form.
     */
    private static String chunkKey(World w, int cx, int cz) { return w.getName() + ":" + cx + ":" + cz; }
    /**
     * Adds or removes the key and rewrites the whole file only when the set actually changed; a
     * repeated call with the same state does no disk write.
     */
    private void setTntChunk(World w, int cx, int cz, boolean on) {
        boolean changed = on ? tntChunkKeys.add(chunkKey(w, cx, cz))
                : tntChunkKeys.remove(chunkKey(w, cx, cz));
        if (changed) {
            // Writes every key as its own line and replaces the old file contents; line order
            // follows HashSet iteration, so it is arbitrary.
            try { Files.write(tntChunksFile().toPath(), tntChunkKeys); }
            catch (Exception e) { plugin.getLogger().warning("tnt-chunks.txt: " + e); }
        }
    }
    /**
     * Shifting right by 4 is floor division by 16, so negative coordinates land in the right
     * chunk: x = -17 gives -17 >> 4 = -2.
     */
    boolean isTntChunk(Block block) {
        return tntChunkKeys.contains(chunkKey(block.getWorld(), block.getX() >> 4, block.getZ() >> 4));
    }
    
    // Sperrt für X Sekunden (nimmt das Maximum)
private long cooldownUntil;

/**
 * Keeps the later of the current end and now + millis, so a short lock never cuts a longer one
 * short: with 14000 ms left, extending by 5000 changes nothing.
 */
private void extendCooldown(long millis) {
    cooldownUntil = Math.max(cooldownUntil, System.currentTimeMillis() + millis);
}

/**
 * True while the cooldown window is running or while at least one player is in busyPlayers.
 */
private boolean isLocked() {
    if (System.currentTimeMillis() < cooldownUntil) return true;
    if (!busyPlayers.isEmpty()) return true;
    return false;
}
    
    /**
     * Starts a timer after 1 tick that repeats every 2 ticks and dispatches at most one action per
     * run; without this call the queues are never drained.
     */
    void startScheduler() {
        Bukkit.getScheduler().runTaskTimer(plugin, () -> {
    // Both gates are re-read on every run, so a change to the configured spacing takes effect at
    // the next run.
    if (!cooldownElapsed() || isLocked()) return;

    // pendingActions is drained before queuedActions; poll on an empty deque returns null, so an
    // empty pair of queues does nothing.
    Runnable action = !pendingActions.isEmpty() ? pendingActions.poll() : queuedActions.poll();
    if (action != null) {
        // The timestamp is set before the action runs, so an action that writes lastActionTime
        // itself overrides this value.
        lastActionTime = System.currentTimeMillis();
        action.run();
    }
}, 1L, 2L);
    }

    // Spielt einen Sound an einer Position (Kategorie MASTER)
    static void playSoundAt(Location loc, Sound s, float vol, float pitch) {
        // The location must have a world; the sound is played in the MASTER category for players
        // within range.
        loc.getWorld().playSound(loc, s, SoundCategory.MASTER, vol, pitch);
    }
    static void sendBoldMessage(Player p, String text, TextColor color) {
        // Wraps the text as a bold component in the given color and hands it to
        // DeathCounter.showActionBar.
        DeathCounter.showActionBar(p, Component.text(text, color, TextDecoration.BOLD));
    }
    /**
     * Places count points evenly on a horizontal circle at angle 2πi/count; count 4 with radius 2
     * gives offsets (2,0), (0,2), (-2,0), (0,-2); count 0 skips the loop, so nothing is spawned.
     */
    static void spawnRing(Location center, Color color, double radius, int count) {
        Particle.DustOptions dust = new Particle.DustOptions(color, 2.0f);
        for (int i = 0; i < count; i++) {
            double angle = 2 * Math.PI * i / count;
            Location loc = center.clone().add(Math.cos(angle) * radius, 0, Math.sin(angle) * radius);
            // One particle with zero spread and zero speed, so it sits exactly on the point.
            center.getWorld().spawnParticle(Particle.DUST, loc, 1, 0, 0, 0, 0, dust);
        }
    }

   /**
    * Configured seconds times 1000 (default 5 → 5000 ms); if lastActionTime lies in the future the
    * difference is negative and this stays false until that time plus the spacing has passed.
    */
   private boolean cooldownElapsed() {
    long cd = plugin.getConfig().getLong("chunk-abklingzeit-sekunden", 5) * 1000L;
    return System.currentTimeMillis() - lastActionTime >= cd;
}
    
    /**
     * Captures the UUID instead of the Player, so the action is skipped when that player has left
     * by the time it runs; amount becomes the chunk radius of playEffect (0 → own chunk, 1 → 3×3
     * chunks).
     */
    void queueEffect(Player player, Material material, int amount) {
    UUID uuid = player.getUniqueId();
    pendingActions.add(() -> {
        Player p = Bukkit.getPlayer(uuid);
        if (p != null) playEffect(p, material, amount);
    });
}

// Chat-Block-Warteschlange (max. konfiguriert); wenn 0 → sofort
    private final Deque<Runnable> queuedActions = new ArrayDeque<>();

  /**
   * With warteschlange at 0 or below (the default), runs only if nothing is pending and the
   * throttle allows it, and otherwise drops the request; with a positive value the request is
   * queued and the oldest entries are trimmed.
   */
  void runOrQueue(Player player, Material trigger, Runnable action) {
    int maxQueue = plugin.getConfig().getInt("chat-bloecke.warteschlange", 0);
    if (maxQueue <= 0) {
        // Same gate as the scheduler, plus an empty pendingActions, so direct requests never jump
        // ahead of queued effects.
        if (pendingActions.isEmpty() && cooldownElapsed() && !isLocked()) {
            lastActionTime = System.currentTimeMillis();
            // Radius 0: the visual effect covers only the trigger player's chunk, and it runs
            // before the action.
            playEffect(player, trigger, 0);
            action.run();
        }
        return;
    }
    // The UUID is looked up again when the action runs; an offline player causes a silent skip.
    UUID uuid = player.getUniqueId();
    queuedActions.add(() -> {
        Player p = Bukkit.getPlayer(uuid);
        if (p == null) return;
        playEffect(p, trigger, 0);
        action.run();
    });
    // The cap is at least 1; poll removes from the head, so the oldest requests go first: cap 4
    // with 6 queued drops the first 2.
    int cap = Math.max(1, plugin.getConfig().getInt("chat-bloecke.warteschlange", 4));
    while (queuedActions.size() > cap) queuedActions.poll();
}

    // Löschmodus-Countdown: Vorwarnung (Standard 2 Sek.) mit erlaubtem Effekt, dann Chunk löschen
    void startDeleteCountdown(Player player, Material item, String what, Runnable effect) {
        // Returns silently under the same conditions that block direct requests in runOrQueue.
        if (!pendingActions.isEmpty() || !cooldownElapsed() || isLocked()) return;
        int seconds = Math.max(0, plugin.getConfig().getInt("loesch-modus.countdown-sekunden", 2));
        // Worked example with 2 countdown seconds and the default 5 s spacing: lastActionTime =
        // now + 2000, so cooldownElapsed is false until now + 7000.
        lastActionTime = System.currentTimeMillis() + seconds * 1000L; // blockieren bis nach Löschung
        World w = player.getWorld();
        // The target chunk is fixed at trigger time; moving afterwards does not change what gets
        // cleared.
        int chunkX = player.getLocation().getBlockX() >> 4;
        int chunkZ = player.getLocation().getBlockZ() >> 4;
        // alle Varianten des Blocks mitlöschen (Deepslate-Erze, _block-Form, …)
        // →  IRON_ORE löscht auch DEEPSLATE_IRON_ORE und IRON_BLOCK (nicht reversibel).
        Set<Material> clearSet = new HashSet<>(); clearSet.add(item);
        // Every current, non-air block material that shares the base name joins the set, e.g.
        // DEEPSLATE_IRON_ORE gives base "iron", which also matches IRON_ORE and IRON_BLOCK.
        String base = baseMaterialName(item);
        for (Material mat : Material.values()) {
            if (mat.isBlock() && !mat.isLegacy() && !mat.isAir() && baseMaterialName(mat).equals(base))
                clearSet.add(mat);
        }
        if (item == Material.WATER) {                                   // Wasser faßt Wasserpflanzen mit
            clearSet.add(Material.SEAGRASS); clearSet.add(Material.TALL_SEAGRASS);
            clearSet.add(Material.KELP); clearSet.add(Material.KELP_PLANT);
            clearSet.add(Material.BUBBLE_COLUMN);
        }
        if (item == Material.GRASS_BLOCK) {
            clearSet.add(Material.SHORT_GRASS); clearSet.add(Material.TALL_GRASS);
        }
        UUID triggerId = player.getUniqueId();
        Color ringColor = Color.fromRGB(0xFF2222);

        // The allowed effect runs once, right away, before the first countdown tick.
        effect.run(); // erlaubter Chat-Block-Effekt sofort
        new BukkitRunnable() {
            // The first run at tick 0 shows the full count; with 2 seconds it shows 2 at tick 0
            // and 1 at tick 20, and clears at tick 40; with 0 seconds it clears on the first run.
            private int remaining = seconds;
            @Override public void run() {
                Player p = Bukkit.getPlayer(triggerId);
                // If the trigger player left, the countdown stops and nothing is cleared, while
                // lastActionTime stays pushed forward.
                if (p == null) { cancel(); return; }
                if (remaining <= 0) {
                    cancel();
                    playSoundAt(p.getLocation(), Sound.ENTITY_GENERIC_EXPLODE, 0.6f, 1.6f);
                    playSoundAt(p.getLocation(), Sound.BLOCK_END_PORTAL_FRAME_FILL, 1.0f, 0.6f);
                    DeathCounter.showActionBar(p, Component.text("✖ " + what + " GELÖSCHT", NamedTextColor.RED, TextDecoration.BOLD));
                    // Clears the captured world and chunk, not the player's current ones.
                    clearChunk(p, w, chunkX, chunkZ, clearSet);
                    return;
                }
                // If the player switched worlds, the outline is drawn at the height of that
                // world's spawn.
                double y = p.getWorld().equals(w) ? p.getLocation().getY() : w.getSpawnLocation().getY();
                spawnChunkOutline(w, chunkX, chunkZ, y, ringColor);
                playSoundAt(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_HAT, 1.0f, remaining == 1 ? 1.4f : 1.0f);
                DeathCounter.showActionBar(p, Component.text("✖ " + what + " wird gelöscht in " + remaining + "…",
                        remaining == 1 ? NamedTextColor.RED : NamedTextColor.YELLOW, TextDecoration.BOLD));
                remaining--;
            }
        }.runTaskTimer(plugin, 0L, 20L);
    }

    /** Name ohne Erz-/Block-Variante: DEEPSLATE_IRON_ORE & IRON_ORE & IRON_BLOCK → "iron". */
    private static String baseMaterialName(Material m) {
        // Trace: "deepslate_iron_ore" → cut 10 chars → "iron_ore" → cut "_ore" → "iron";
        // "iron_block" → "iron"; only one of the two suffixes is removed, and names without them
        // stay as they are.
        String n = m.getKey().getKey();
        // 10 is the length of "deepslate_", so only the prefix is cut.
        if (n.startsWith("deepslate_") && n.endsWith("_ore")) n = n.substring(10);
        if (n.endsWith("_ore")) n = n.substring(0, n.length() - 4);
        else if (n.endsWith("_block")) n = n.substring(0, n.length() - 6);
        return n;
    }

    /** Löst Chat-Text (Aliase, Mehrwort, Singular/Plural) in einen Block auf. null = unbekannt. */
    static Material matchMaterial(String text, ConfigurationSection aliases) {
        // Tries candidates in order (all words joined, then adjacent word pairs, then single
        // words) and returns the first that resolves; null for null, empty, overlong or
        // unresolvable text.
        if (text == null) return null;
        String t = text.trim().toLowerCase(Locale.ROOT);
        // The 80-character limit is checked on the raw trimmed text, before cleanup.
        if (t.isEmpty() || t.length() > 80) return null; // zu lang/leer = kein Block-Wunsch
        // Removes the namespace, turns every character other than a-z, digits, umlauts, ß,
        // underscore and space into a space, and collapses runs of spaces: "Iron-Ore!" becomes
        // "iron ore".
        t = t.replace("minecraft:", "").replaceAll("[^a-z0-9äöüß_ ]", " ")
             .replaceAll("\\s+", " ").trim();
        // Umlauts are transliterated only after the filter, so they survive it: "möhre" becomes
        // "moehre".
        t = t.replace("ä", "ae").replace("ö", "oe").replace("ü", "ue").replace("ß", "ss");
        if (t.isEmpty()) return null;
        String[] p = t.split(" ");
        // Only the first 8 words are kept, which bounds the number of candidates at 8 + 7 + 8 =
        // 23.
        if (p.length > 8) p = Arrays.copyOf(p, 8); // sanitäre Obergrenze
        List<String> candidates = new ArrayList<>();
        // For "bitte iron ore" the candidates are bitte_iron_ore, bitte_iron, iron_ore, bitte,
        // iron, ore, and iron_ore is the first one that resolves.
        candidates.add(String.join("_", p)); // "iron_ore", "oak_planks"
        for (int i = 0; i + 1 < p.length; i++) candidates.add(p[i] + "_" + p[i + 1]); // benachbarte Wortpaare
        candidates.addAll(Arrays.asList(p)); // einzelne Wörter
        for (String c : candidates) {
            // Single-character words are skipped so that stray letters cannot match anything.
            if (c.length() < 2) continue;
            Material r = resolveMaterial(c, aliases);
            if (r != null) return r;
        }
        return null;
    }

    /** Löscht alle Blöcke aus {@code targets} im Chunk, 16 Schichten pro Tick von oben nach unten; Knast-Blöcke bleiben. */
    void clearChunk(Player player, World w, int cx, int cz, Set<Material> targets) {
        // This key formula must stay identical to the one in playEffect, because both share
        // busyChunks. That sharing is what stops one chunk from being filled and cleared at the
        // same time.
        long key = ((long) cx << 32) ^ (cz & 0xffffffffL) ^ ((long) w.getName().hashCode() << 16);
        // add returns false when a fill or clear task already holds this chunk; the request is
        // then dropped without any change.
        if (!busyChunks.add(key)) return;
        // Clearing TNT also removes the chunk's saved TNT flag.
        if (targets.contains(Material.TNT)) setTntChunk(w, cx, cz, false);
        int minY = w.getMinHeight();
        int maxY = w.getMaxHeight();
        // Chunk coordinates times 16 give the block origin of the chunk.
        int bx = cx << 4, bz = cz << 4;
        new BukkitRunnable() {
            // getMaxHeight is one above the highest block, so the scan starts at the top block
            // layer.
            private int y = maxY - 1;
            private int step = 0;
            @Override public void run() {
                // Each run handles layers y down to y-16 inclusive and leaves y one below stop;
                // with maxY 320 the first run covers 319 to 303.
                int stop = Math.max(minY, y - 16);
                while (y >= stop) {
                    for (int x = 0; x < 16; x++)
                        for (int z = 0; z < 16; z++) {
                            Block b = w.getBlockAt(bx + x, y, bz + z);
                            // Jail blocks are left in place; physics is off, so neighbouring
                            // blocks are not updated by the removal.
                            if (targets.contains(b.getType()) && !isBlocked(b)) b.setType(Material.AIR, false);
                        }
                    y--;
                }
                // step is increased after the check, so the sound plays on every second run, and
                // its pitch rises by 0.08 each time: the first sound plays at 0.68.
                if (player.isOnline() && step++ % 2 == 0)
                    playSoundAt(player.getLocation(), Sound.BLOCK_STONE_BREAK, 0.6f, 0.6f + step * 0.08f);
                // The chunk is released as soon as the bottom has been passed, so a new fill or
                // clear can start on the next tick.
                if (y < minY) {
                    busyChunks.remove(key);
                    if (player.isOnline() && player.getWorld().equals(w))
                        spawnChunkOutline(w, cx, cz, player.getLocation().getY(), Color.fromRGB(0xFF2222));
                    cancel();
                }
            }
        }.runTaskTimer(plugin, 0L, 1L);
    }

    /** Farbe des Chunk-Rahmens je nach Block. */
    static Color effectColor(Material m) {
        // Checks run in order and the first match wins; the name checks are substring tests, so
        // DEEPSLATE_DIAMOND_ORE and DIAMOND_BLOCK get the same color.
        if (m == null) return Color.fromRGB(0x7A2BFF);
        if (m == Material.LAVA) return Color.fromRGB(0xFF6A00);
        if (m == Material.COBWEB) return Color.WHITE;
        if (m == Material.WATER) return Color.fromRGB(0x2E7DFF);
        if (m.name().contains("DIAMOND")) return Color.fromRGB(0x4CF1E8);
        if (m.name().contains("GOLD")) return Color.fromRGB(0xFFD700);
        if (m.name().contains("EMERALD")) return Color.fromRGB(0x17DD62);
        return Color.fromRGB(0x9B5CFF);
    }

    /** Block-Effekt um den Chunk des Spielers (Radius in Chunks); startet je noch nicht bearbeitetem Chunk einen Task. */
    private void playEffect(Player player, Material material, int radius) {
        // Plays sounds at the player, draws outlines and starts one DigShaftTask for each chunk in
        // the square that is not busy; a null material is treated as air.
        World world = player.getWorld();
        Location loc = player.getLocation();
        int cx = loc.getBlockX() >> 4;
        int cz = loc.getBlockZ() >> 4;
        if (material == null) {
            playSoundAt(loc, Sound.BLOCK_END_PORTAL_SPAWN, 0.9f, 0.7f);
            playSoundAt(loc, Sound.ENTITY_ENDERMAN_TELEPORT, 1f, 0.5f);
        } else if (material == Material.LAVA) {
            playSoundAt(loc, Sound.ITEM_BUCKET_EMPTY_LAVA, 1f, 0.6f);
            playSoundAt(loc, Sound.ENTITY_BLAZE_SHOOT, 1f, 0.5f);
        } else if (material == Material.COBWEB) {
            playSoundAt(loc, Sound.ENTITY_SPIDER_AMBIENT, 1.2f, 0.7f);
            playSoundAt(loc, Sound.ENTITY_SPIDER_HURT, 0.8f, 0.6f);
        } else {
            playSoundAt(loc, Sound.BLOCK_BEACON_POWER_SELECT, 1f, 1.4f);
            playSoundAt(loc, Sound.BLOCK_AMETHYST_BLOCK_RESONATE, 1f, 1f);
        }
        // Covers (2·radius+1)² chunks: radius 0 → 1 chunk, radius 1 → 9, radius 2 → 25.
        for (int dx = -radius; dx <= radius; dx++)
            for (int dz = -radius; dz <= radius; dz++) {
                // The outline is drawn even for chunks that are busy and get no new task.
                spawnChunkOutline(world, cx + dx, cz + dz, loc.getY(), effectColor(material));
                int x = cx + dx, z = cz + dz;
                long key = ((long) x << 32) ^ (z & 0xffffffffL) ^ ((long) world.getName().hashCode() << 16);
                // Same key formula as clearChunk; a busy chunk is skipped here, so no second task
                // is started for it.
                if (busyChunks.add(key)) {
                    // The TNT flag is set only for TNT; filling a chunk with any other material
                    // clears a saved flag.
                    setTntChunk(world, x, z, material == Material.TNT);
                    // Null gives air block data and a stone-break sound; otherwise the sound is
                    // the placement sound of the block's sound group.
                    BlockData data = material == null ? Material.AIR.createBlockData() : material.createBlockData();
                    Sound sound = material == null ? Sound.BLOCK_STONE_BREAK : data.getSoundGroup().getPlaceSound();
                    int minY = world.getMinHeight();
                    int maxY = world.getMaxHeight();
                    // The busyChunks key goes to the task along with the chunk's block origin;
                    // nothing in this method removes the key again.
                    new DigShaftTask(this, maxY, minY, player, world, material, x << 4, z << 4, data, sound, key, x, z)
                            .runTaskTimer(plugin, 0L, 1L);
                }
            }
    }

    /** Partikel-Rahmen um einen Chunk, von y-1 bis y+4. */
    static void spawnChunkOutline(World w, int cx, int cz, double y, Color color) {
        Particle.DustOptions dust = new Particle.DustOptions(color, 1.6f);
        int bx = cx << 4, bz = cz << 4;
        // i runs to 16 inclusive so that each edge reaches the neighbouring chunk's border.
        for (int dy = -1; dy <= 4; dy++)
            for (int i = 0; i <= 16; i++) {
                double py = y + dy;
                w.spawnParticle(Particle.DUST, bx + i, py, bz, 1, 0.0, 0.0, 0.0, 0.0, dust);
                w.spawnParticle(Particle.DUST, bx + i, py, bz + 16, 1, 0.0, 0.0, 0.0, 0.0, dust);
                w.spawnParticle(Particle.DUST, bx, py, bz + i, 1, 0.0, 0.0, 0.0, 0.0, dust);
                w.spawnParticle(Particle.DUST, bx + 16, py, bz + i, 1, 0.0, 0.0, 0.0, 0.0, dust);
            }
    }

    private static Material findMaterial(String key) {
        // Material.matchMaterial accepts names such as "iron_ore" or "minecraft:iron_ore",
        // regardless of case.
        Material m = Material.matchMaterial(key);
        // A non-block result falls back to the _block form: "diamond" resolves to the DIAMOND
        // item, so DIAMOND_BLOCK is tried and taken.
        if (m == null || !m.isBlock()) { // "iron" → "iron_block" (Blöcke bevorzugen)
            Material bm = Material.matchMaterial(key + "_block");
            if (bm != null && bm.isBlock()) m = bm;
        }
        // Only current, non-air block materials are returned; anything else becomes null.
        return (m != null && m.isBlock() && !m.isAir() && !m.isLegacy()) ? m : null;
    }

    /**
     * Löst frei benannte Ziele auf einen Block auf (per Name/Alias), mit Bau-Einschränkungen:
     *  - blockentity-sperre: Blöcke mit BlockEntity (Truhen, Öfen …) sind gesperrt,
     *    außer explizit in erlaubt-trotz-blockentity;
     *  - nicht-feste Blöcke (Wasser, Fackeln…) nur bei Eintrag in erlaubt-nicht-fest;
     *  - verboten: harte Liste.
     * Passt ein Kandidat nicht, wird der nächste versucht.
     * @param noTargets Blöcke, die nie als Ergebnis gelten
     * @param noVoid true = "void/luft/air/nichts" wird nie zu AIR aufgelöst
     */
    static Material matchAllowedMaterial(String text, ConfigurationSection build,
                                         Set<Material> noTargets, boolean noVoid) {
        // Same cleanup and candidate order as matchMaterial, but a candidate that resolves and
        // fails allowed() does not end the search; the next candidate is tried.
        if (text == null) return null;
        String t = text.trim().toLowerCase(Locale.ROOT);
        if (t.isEmpty() || t.length() > 80) return null;
        t = t.replace("minecraft:", "").replaceAll("[^a-z0-9äöüß_ ]", " ")
             .replaceAll("\\s+", " ").trim();
        t = t.replace("ä", "ae").replace("ö", "oe").replace("ü", "ue").replace("ß", "ss");
        if (t.isEmpty()) return null;
        // "void/luft/air/nichts" → echtes AIR, wenn void-erlaubt: true
        if (t.equals("void") || t.equals("luft") || t.equals("air") || t.equals("nichts")) {
            // Only an exact match of the whole cleaned text counts as a void word; noVoid, a null
            // section or void-erlaubt being false or unset all give null.
            if (!noVoid && build != null && build.getBoolean("void-erlaubt", false)) return Material.AIR;
            return null;
        }
        String[] p = t.split(" ");
        if (p.length > 8) p = Arrays.copyOf(p, 8);
        List<String> candidates = new ArrayList<>();
        candidates.add(String.join("_", p));
        for (int i = 0; i + 1 < p.length; i++) candidates.add(p[i] + "_" + p[i + 1]);
        candidates.addAll(Arrays.asList(p));
        for (String c : candidates) {
            if (c.length() < 2) continue;
            // The build section serves both as the alias source and as the rule set.
            Material r = resolveMaterial(c, build);
            if (r != null && allowed(r, build, noTargets)) return r;
        }
        return null;
    }

    /** Einzelname → Alias → exakt → ohne Plural-s/-en → Alias ohne -e (steine → stein). */
    private static Material resolveMaterial(String key, ConfigurationSection build) {
        // The alias lives at namen.<key>, e.g. namen.stein, and replaces the key in lower case
        // before any lookup.
        String alias = build == null ? null : build.getString("namen." + key);
        if (alias != null) key = alias.toLowerCase(Locale.ROOT);
        Material m = findMaterial(key);
        // Trace: "diamonds" fails, then "diamond" is tried, and findMaterial turns it into
        // DIAMOND_BLOCK; the -s and -en fallbacks do not consult the aliases.
        if (m == null && key.endsWith("s")) m = findMaterial(key.substring(0, key.length() - 1));
        if (m == null && key.endsWith("en")) m = findMaterial(key.substring(0, key.length() - 2));
        // "steine" ends in neither -s nor -en, so namen.stein is looked up and its value resolved;
        // this fallback needs a section.
        if (m == null && build != null && key.endsWith("e")) { // steine → stein
            String singular = build.getString("namen." + key.substring(0, key.length() - 1));
            if (singular != null) m = findMaterial(singular);
        }
        return m;
    }

    /**
     * Static and shared by all callers, one answer per material, so each block state is built only
     * once for the block-entity check.
     */
    private static final Map<Material, Boolean> tileEntityCache = new HashMap<>();

    /** true = Block ist erlaubt: nicht in noTargets, BlockEntity nur wenn gelistet, nicht-feste Blöcke nur freigegeben, nicht verboten. */
    private static boolean allowed(Material m, ConfigurationSection build, Set<Material> noTargets) {
        // Order: excluded targets, block-entity lock, non-solid check, forbidden list; the first
        // failing rule returns false.
        if (noTargets.contains(m)) return false;
        if (build != null && build.getBoolean("blockentity-sperre", false)) {
            // A material counts as a block entity if its default block state is a TileState; an
            // exception counts as false, and that false is cached too.
            boolean hasTile = tileEntityCache.computeIfAbsent(m, mat -> {
                try {
                    return mat.createBlockData().createBlockState() instanceof
                            org.bukkit.block.TileState;
                } catch (Exception e) { return false; }
            });
            if (hasTile) {
                boolean allowed = false;
                // Names are compared case-insensitively with the enum name, so "chest" matches
                // CHEST; the list is read on each call.
                for (String name : build.getStringList("erlaubt-trotz-blockentity"))
                    if (name.equalsIgnoreCase(m.name())) allowed = true;
                if (!allowed) return false;
            }
        }
        // Non-solid blocks such as water or torches need an entry in erlaubt-nicht-fest; without a
        // section they are always rejected.
        if (!m.isSolid()) { // nicht-feste Deko (Wasser/Fackeln/Blumen …)
            boolean ok = false;
            if (build != null) for (String name : build.getStringList("erlaubt-nicht-fest"))
                if (name.equalsIgnoreCase(m.name())) ok = true;
            if (!ok) return false;
        }
        // With no section the forbidden list is empty.
        for (String name : build != null ? build.getStringList("verboten") : List.<String>of())
            if (name.equalsIgnoreCase(m.name())) return false;
        return true;
    }

    /** Ersetzt Block-Entities durch Stein in geladenen Chunks mit mindestens 2000 davon. */
    int clearTileEntities() {
        // Scans every loaded chunk of every loaded world and returns the number of replaced block
        // entities; a chunk with 2500 counts 2500, one with 1999 is left alone.
        int processed = 0;
        for (World w : Bukkit.getWorlds()) {
            for (Chunk c : w.getLoadedChunks()) {
                BlockState[] tiles = c.getTileEntities();
                // Chunks below 2000 block entities are skipped entirely.
                if (tiles.length < 2000) continue;
                // The array is a snapshot, so replacing blocks does not disturb the loop; physics
                // is off for each replacement.
                for (BlockState bs : tiles) { bs.getBlock().setType(Material.STONE, false); processed++; }
                plugin.getLogger().info("Aufgeraeumt: Chunk " + c.getX() + "," + c.getZ() + " in " + w.getName() + " (" + tiles.length + " Block-Entities)");
            }
        }
        return processed;
    }

    // ===== Knast: geschützte Blöcke (Welt:x:y:z) =====
    final Set<String> blockedBlockKeys = new HashSet<>();

    /**
     * Format world:x:y:z, one key per block.
     */
    private static String blockKey(Block b) {
        return b.getWorld().getName() + ":" + b.getX() + ":" + b.getY() + ":" + b.getZ();
    }

    boolean isBlocked(Block block) {
        // The empty check avoids building a key string while no jail exists.
        return !blockedBlockKeys.isEmpty() && blockedBlockKeys.contains(blockKey(block));
    }

    /**
     * No fade-in, 1300 ms stay, 200 ms fade-out; since the jail re-sends it every 1000 ms, the
     * title stays on screen the whole time.
     */
    static Title makeTitle(Component t, Component s) {
        return Title.title(t, s, Title.Times.times(Duration.ZERO, Duration.ofMillis(1300), Duration.ofMillis(200)));
    }

    /** Baut einen 5×5-Knast mit Eisengittern um den Spieler, hält ihn fest und entlässt ihn nach X Sekunden. */
    void buildJail(Player victim, int seconds, String sender) {
        // Builds around the block at the victim's feet a 5×5×5 box (x and z from -2 to 2, y from
        // -1 to 3) and records every non-air block of it for protection.
        Location base = victim.getLocation().getBlock().getLocation();
        World w = base.getWorld();
        int bx = base.getBlockX(), by = base.getBlockY(), bz = base.getBlockZ();
        List<Block> grid = new ArrayList<>();
        Set<String> keys = new HashSet<>();
        // 125 positions: 27 interior air blocks, 12 iron bars, and 86 obsidian blocks.
        for (int x = -2; x <= 2; x++) for (int z = -2; z <= 2; z++) for (int y = -1; y <= 3; y++) {
            Block b = w.getBlockAt(bx + x, by + y, bz + z);
            boolean edgeX = Math.abs(x) == 2, edgeZ = Math.abs(z) == 2;
            boolean air = !edgeX && !edgeZ && y >= 0 && y <= 2; // Innenraum
            // Bars only in layer y=1 on the faces, never on the four vertical edges; for example
            // x=2, z=0 is a bar, x=2, z=2 is obsidian.
            boolean wall = !(edgeX && edgeZ) && (edgeX || edgeZ) && y == 1; // Gittergürtel ohne Ecken
            if (air) b.setType(Material.AIR, false);
            else { b.setType(wall ? Material.IRON_BARS : Material.OBSIDIAN, false); if (wall) grid.add(b); keys.add(blockKey(b)); }
        }
        // echte Eisengitter mit korrekten Anschlüssen
        org.bukkit.block.BlockFace[] face = {org.bukkit.block.BlockFace.NORTH, org.bukkit.block.BlockFace.EAST,
            org.bukkit.block.BlockFace.SOUTH, org.bukkit.block.BlockFace.WEST};
        // Runs after the whole box is built, so the neighbour types are final when the connections
        // are chosen.
        for (Block b : grid) {
            org.bukkit.block.data.MultipleFacing mf = (org.bukkit.block.data.MultipleFacing) Material.IRON_BARS.createBlockData();
            for (org.bukkit.block.BlockFace f : face) {
                Material nm = b.getRelative(f).getType();
                // A side connects to another bar or to an occluding block such as the obsidian at
                // the corners.
                mf.setFace(f, nm == Material.IRON_BARS || nm.isOccluding());
            }
            b.setBlockData(mf, false);
        }
        // Centre of the base block; the victim's view direction is kept.
        Location center = base.clone().add(0.5, 0.0, 0.5);
        center.setYaw(victim.getLocation().getYaw());
        victim.teleport(center);
        // Zero velocity removes momentum that could carry the victim out right after the teleport.
        victim.setVelocity(new org.bukkit.util.Vector());
        // Added only after building, so while the keys are listed, clearChunk leaves these blocks
        // in place.
        blockedBlockKeys.addAll(keys);
        playSoundAt(center, Sound.BLOCK_IRON_DOOR_CLOSE, 1.4f, 0.6f);
        playSoundAt(center, Sound.BLOCK_CHAIN_PLACE, 1.3f, 0.7f);
        playSoundAt(center, Sound.BLOCK_ANVIL_LAND, 0.9f, 1.1f);
        playSoundAt(center, Sound.ENTITY_IRON_GOLEM_DAMAGE, 1.0f, 0.6f);
        w.spawnParticle(Particle.CLOUD, center.clone().add(0, 1, 0), 70, 1.2, 1.0, 1.2, 0.03);
        w.spawnParticle(Particle.BLOCK, center.clone().add(0, 1, 0), 90, 1.5, 1.2, 1.5, Material.OBSIDIAN.createBlockData());
        Component byLine = Component.text("von ", NamedTextColor.GRAY)
                .append(Component.text(sender, TextColor.color(0x25F4EE), TextDecoration.BOLD));

        new BukkitRunnable() {
            private int elapsed = 0;
            // Time is counted in ticks and advances 5 per run: 10 seconds → 200 ticks → 40 runs; 0
            // or fewer seconds count as 1.
            private int total = Math.max(1, seconds) * 20;
            @Override public void run() {
                // An offline victim ends the jail on this run.
                Player v = victim.isOnline() ? victim : null;
                if (elapsed >= total || v == null || v.isDead()) {
                    // Protection is lifted in every end case: time up, logout or death.
                    blockedBlockKeys.removeAll(keys);
                    if (v != null && !v.isDead()) {
                        v.showTitle(Title.title(
                                Component.text("AUSBRUCH!", NamedTextColor.GREEN, TextDecoration.BOLD),
                                Component.text("Jetzt rausbauen!", NamedTextColor.WHITE),
                                Title.Times.times(Duration.ZERO, Duration.ofMillis(2000), Duration.ofMillis(500))));
                        playSoundAt(v.getLocation(), Sound.BLOCK_IRON_DOOR_OPEN, 1.2f, 1.2f);
                        playSoundAt(v.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 0.7f, 1.5f);
                    }
                    cancel();
                    return;
                }
                // festhalten
                Location vl = v.getLocation();
                // Containment box: more than 1.8 blocks horizontally from the centre, or below
                // by-0.5 or above by+3, pulls the victim back.
                if (!vl.getWorld().equals(w) || Math.abs(vl.getX() - center.getX()) > 1.8
                        || Math.abs(vl.getZ() - center.getZ()) > 1.8 || vl.getY() < by - 0.5 || vl.getY() > by + 3) {
                    v.teleport(center);
                    v.setVelocity(new org.bukkit.util.Vector());
                    playSoundAt(center, Sound.ENTITY_VILLAGER_NO, 1.0f, 0.8f);
                }
                // elapsed goes 0, 5, 10, …, so this is true on every fourth run, once per second.
                if (elapsed % 20 == 0) {
                    // Whole seconds left: total 200 and elapsed 180 give 1.
                    int left = (total - elapsed) / 20;
                    NamedTextColor col = left <= 3 ? NamedTextColor.GOLD : NamedTextColor.RED;
                    v.showTitle(makeTitle(
                            Component.text("▥ KNAST ▥", NamedTextColor.RED, TextDecoration.BOLD),
                            Component.text("noch ", NamedTextColor.WHITE)
                                    .append(Component.text(left + "s", col, TextDecoration.BOLD))
                                    .append(Component.text("  ·  ", NamedTextColor.DARK_GRAY)).append(byLine)));
                    playSoundAt(center, left <= 3 ? Sound.BLOCK_NOTE_BLOCK_PLING : Sound.BLOCK_NOTE_BLOCK_HAT,
                            1.0f, left <= 3 ? 1.6f : 1.0f);
                }
                // Matches the 5-tick period of the timer.
                elapsed += 5;
            }
        }.runTaskTimer(plugin, 0L, 5L);
    }

    /**
     * Arguments alternate key and level, e.g. "protection", 4; a trailing odd element is ignored,
     * and each key must be a String and each level an Integer.
     */
    private static ItemStack enchantedItem(Material material, Object... enches) {
        ItemStack it = new ItemStack(material);
        for (int i = 0; i + 1 < enches.length; i += 2) {
            // Keys are looked up in the minecraft namespace of the enchantment registry.
            Enchantment en = Registry.ENCHANTMENT.get(NamespacedKey.minecraft((String) enches[i]));
            // An unknown key is skipped; unsafe adding allows levels and combinations that
            // ordinary enchanting rejects.
            if (en != null) it.addUnsafeEnchantment(en, (Integer) enches[i + 1]);
        }
        return it;
    }

    private static ItemStack potionItem(Material material, PotionType type) {
        ItemStack it = new ItemStack(material);
        // The type is set only if the meta is a PotionMeta, otherwise the plain item is returned.
        if (it.getItemMeta() instanceof PotionMeta pm) {
            pm.setBasePotionType(type);
            it.setItemMeta(pm);
        }
        return it;
    }

    // GOD_KIT: Top-Ausrüstung + schlagkräftiges Arsenal + Totems
    void giveGodKit(Player p, String sender) {
        // Armor goes into empty armor slots and the shield into an empty off hand; everything
        // else, including armor for occupied slots, is added to the inventory in one call, and
        // items that do not fit are dropped at the player.
        PlayerInventory inv = p.getInventory();
        // Rüstung — leerer Slot wird angelegt; sonst kommt die Gottrüstung ins Inventar
        ItemStack[] g = {
            enchantedItem(Material.NETHERITE_HELMET, "protection", 4, "unbreaking", 3, "mending", 1, "respiration", 3, "aqua_affinity", 1),
            enchantedItem(Material.NETHERITE_CHESTPLATE, "protection", 4, "unbreaking", 3, "mending", 1),
            enchantedItem(Material.NETHERITE_LEGGINGS, "protection", 4, "unbreaking", 3, "mending", 1, "swift_sneak", 3),
            enchantedItem(Material.NETHERITE_BOOTS, "protection", 4, "unbreaking", 3, "mending", 1, "feather_falling", 4, "depth_strider", 3, "soul_speed", 3)
        };
        org.bukkit.inventory.EquipmentSlot[] slots = {
            org.bukkit.inventory.EquipmentSlot.HEAD, org.bukkit.inventory.EquipmentSlot.CHEST,
            org.bukkit.inventory.EquipmentSlot.LEGS, org.bukkit.inventory.EquipmentSlot.FEET };
        List<ItemStack> extra = new ArrayList<>();
        // Index i pairs g[i] with slots[i]: helmet-head, chestplate-chest, leggings-legs,
        // boots-feet.
        for (int i = 0; i < 4; i++) {
            ItemStack existing = inv.getItem(slots[i]);
            if (existing == null || existing.getType().isAir()) inv.setItem(slots[i], g[i]); // leer → direkt anlegen
            else extra.add(g[i]); // belegt → ins Inventar
        }
        ItemStack shield = enchantedItem(Material.SHIELD, "unbreaking", 3, "mending", 1);
                // Schild: Offhand belegt? → ins Inventar
        ItemStack offHand = inv.getItemInOffHand();
        // An occupied off hand keeps its item; the shield then joins the rest of the items.
        if (offHand == null || offHand.getType().isAir()) inv.setItemInOffHand(shield); else extra.add(shield);

        // Nahkampf-Arsenal
        extra.add(enchantedItem(Material.NETHERITE_SWORD, "sharpness", 5, "unbreaking", 3, "mending", 1, "fire_aspect", 2, "looting", 3, "sweeping_edge", 3, "knockback", 2));
        extra.add(enchantedItem(Material.NETHERITE_PICKAXE, "efficiency", 5, "unbreaking", 3, "mending", 1, "fortune", 3));
        extra.add(enchantedItem(Material.NETHERITE_AXE, "sharpness", 5, "efficiency", 5, "unbreaking", 3, "mending", 1));
        extra.add(enchantedItem(Material.NETHERITE_SHOVEL, "efficiency", 5, "unbreaking", 3, "mending", 1));
        // Fernkampf
        extra.add(enchantedItem(Material.BOW, "power", 5, "punch", 2, "flame", 1, "infinity", 1, "unbreaking", 3));
        extra.add(enchantedItem(Material.CROSSBOW, "quick_charge", 3, "multishot", 1, "unbreaking", 3, "mending", 1));
        extra.add(enchantedItem(Material.TRIDENT, "loyalty", 3, "impaling", 5, "channeling", 1, "unbreaking", 3, "mending", 1));
        extra.add(new ItemStack(Material.ARROW, 64));
        // Utility + Bewegung
        extra.add(enchantedItem(Material.ELYTRA, "unbreaking", 3, "mending", 1));
        extra.add(new ItemStack(Material.FIREWORK_ROCKET, 64));
        extra.add(new ItemStack(Material.ENDER_EYE, 16));
        extra.add(new ItemStack(Material.ENDER_PEARL, 16));
        extra.add(new ItemStack(Material.ENDER_PEARL, 16));
        // 5 Betten als Einzel-Stacks
        for (int i = 0; i < 5; i++) extra.add(new ItemStack(Material.RED_BED, 1));
        extra.add(new ItemStack(Material.OBSIDIAN, 64));
        extra.add(new ItemStack(Material.COBBLESTONE, 64));
        extra.add(new ItemStack(Material.COBBLESTONE, 64));
        extra.add(new ItemStack(Material.WATER_BUCKET, 1));
        extra.add(new ItemStack(Material.FLINT_AND_STEEL, 1));
        extra.add(new ItemStack(Material.TORCH, 64));
        extra.add(new ItemStack(Material.LADDER, 64));
        extra.add(new ItemStack(Material.BLAZE_ROD, 16));
        // Heilung / Buffs / Überleben
        extra.add(new ItemStack(Material.ENCHANTED_GOLDEN_APPLE, 16));
        extra.add(new ItemStack(Material.GOLDEN_APPLE, 64));
        extra.add(new ItemStack(Material.GOLDEN_CARROT, 64));
        extra.add(new ItemStack(Material.TOTEM_OF_UNDYING, 1));
        extra.add(new ItemStack(Material.TOTEM_OF_UNDYING, 1));
        extra.add(new ItemStack(Material.TOTEM_OF_UNDYING, 1));
        // Tränke: Feuerschutz, Langsamer Fall, Stärke, Schnelligkeit
        extra.add(potionItem(Material.POTION, PotionType.LONG_FIRE_RESISTANCE));
        extra.add(potionItem(Material.POTION, PotionType.LONG_FIRE_RESISTANCE));
        extra.add(potionItem(Material.POTION, PotionType.LONG_SLOW_FALLING));
        extra.add(potionItem(Material.POTION, PotionType.STRONG_STRENGTH));
        extra.add(potionItem(Material.POTION, PotionType.STRONG_SWIFTNESS));
        // Wurftränke: Heilung, Regeneration
        extra.add(potionItem(Material.SPLASH_POTION, PotionType.STRONG_HEALING));
        extra.add(potionItem(Material.SPLASH_POTION, PotionType.STRONG_HEALING));
        extra.add(potionItem(Material.SPLASH_POTION, PotionType.STRONG_REGENERATION));
        // Rest ins Inventar; passt nichts mehr, wird der Überschuss am Spieler abgeworfen
        for (ItemStack overflow : inv.addItem(extra.toArray(new ItemStack[0])).values())
            p.getWorld().dropItemNaturally(p.getLocation(), overflow);

        Location loc = p.getLocation();
        playSoundAt(loc, Sound.UI_TOAST_CHALLENGE_COMPLETE, 1f, 1f);
        playSoundAt(loc, Sound.ITEM_ARMOR_EQUIP_NETHERITE, 1f, 1f);
        playSoundAt(loc, Sound.ITEM_TOTEM_USE, 0.6f, 1.3f);
        p.getWorld().spawnParticle(Particle.TOTEM_OF_UNDYING, loc.clone().add(0, 1, 0), 120, 0.6, 1.0, 0.6, 0.4);
        // An OrbitParticleTask for this player is started and repeats every tick.
        new OrbitParticleTask(p).runTaskTimer(plugin, 0L, 1L);
        sendBoldMessage(p, "♛ GOD KIT von " + sender, NamedTextColor.GOLD);
    }

    // WIPE: Spieler-Inventar + Cursor-Item löschen (dramatisch)
    static void wipeInventory(Player p, String sender) {
        Location loc = p.getLocation();
        p.getInventory().clear(); // Hotbar + Rucksack + Rüstung + Offhand
        // The cursor item is separate from the player inventory, so it has to be cleared on its
        // own.
        p.setItemOnCursor(null);
        playSoundAt(loc, Sound.ENTITY_ITEM_BREAK, 1f, 0.5f);
        playSoundAt(loc, Sound.ENTITY_WITHER_SHOOT, 0.8f, 0.6f);
        playSoundAt(loc, Sound.BLOCK_FIRE_EXTINGUISH, 1f, 0.8f);
        playSoundAt(loc, Sound.ENTITY_ENDERMAN_SCREAM, 0.6f, 1.4f);
        p.getWorld().spawnParticle(Particle.LARGE_SMOKE, loc.clone().add(0, 1, 0), 60, 0.5, 0.8, 0.5, 0.05);
        p.getWorld().spawnParticle(Particle.FLAME, loc.clone().add(0, 1, 0), 40, 0.4, 0.8, 0.4, 0.03);
        sendBoldMessage(p, "✗ INVENTAR WEG – danke " + sender, NamedTextColor.RED);
    }

    // Mob-Auftauch-Effekt
    static void playMobSpawnEffect(Location loc, EntityType type) {
        // Only particles and sounds at the location; no entity is spawned here, and creepers get
        // an extra sound.
        loc.getWorld().spawnParticle(Particle.SOUL_FIRE_FLAME, loc.clone().add(0, 0.5, 0), 25, 0.3, 0.6, 0.3, 0.03);
        loc.getWorld().spawnParticle(Particle.LARGE_SMOKE, loc.clone().add(0, 0.5, 0), 10, 0.3, 0.3, 0.3, 0.02);
        playSoundAt(loc, Sound.ENTITY_EVOKER_PREPARE_SUMMON, 0.8f, 1.2f);
        if (type == EntityType.CREEPER) playSoundAt(loc, Sound.ENTITY_CREEPER_PRIMED, 1f, 0.8f);
    }

    // DEATH: globaler Countdown, synchroner Tod
    void startDeathCountdown(Player p, int tntCount) {
        // Locks for 14 s whatever the TNT count is.
        extendCooldown(14 * 1000L);
        // The world is captured at the time of the call and passed on with the UUID and TNT count.
        World world = p.getWorld();
        UUID id = p.getUniqueId();
        playSoundAt(p.getLocation(), Sound.ENTITY_WITHER_SPAWN, 2f, 0.6f);
        // Starts a NukeTask timer at once, repeating every tick.
        new NukeTask(id, world, tntCount).runTaskTimer(plugin, 0L, 1L);
    }

    // SPECTACLE: Schwarzes Loch 18 Blöcke vor dem Spieler, 5 Blöcke höher
void startSpectacle(Player caster, int seconds, int radius, String sender) {
    // Locks the queue for the duration plus 3 seconds: 10 seconds → 13000 ms.
    extendCooldown((seconds + 3) * 1000L);
    // Fester Ort zum Zeitpunkt des Castings: bewegt sich nicht mit.
    Location eye = caster.getEyeLocation();
    // getEyeLocation gives a new Location, so add changes only that copy; facing +X from an eye at
    // (0, 65, 0) gives a centre at (18, 70, 0).
    final Location center = eye.add(caster.getLocation().getDirection().setY(0).normalize().multiply(18))
            .add(0, 5, 0);
    final World world = center.getWorld();
    final UUID controller = caster.getUniqueId();
    // Duration in ticks: 10 seconds → 200.
    final int ticks = seconds * 20;
    // Starts empty and is handed to BlackHoleTask as a shared list.
    final List<FallingBlock> fallingBlocks = new ArrayList<>();
    final Particle.DustOptions outerDust = new Particle.DustOptions(Color.fromRGB(0x7A00FF), 2.2f);
    final Particle.DustOptions middleDust = new Particle.DustOptions(Color.fromRGB(0xFF7A00), 1.8f);
    final Particle.DustOptions innerDust = new Particle.DustOptions(Color.fromRGB(0x050008), 3.0f);
    playSoundAt(center, Sound.ENTITY_WARDEN_SONIC_CHARGE, 3f, 0.5f);
    playSoundAt(center, Sound.ENTITY_WITHER_SPAWN, 2f, 0.4f);
    playSoundAt(center, Sound.BLOCK_END_PORTAL_SPAWN, 2f, 0.5f);
    // Starts the BlackHoleTask immediately, repeating every tick.
    new BlackHoleTask(ticks, fallingBlocks, world, center, radius,
            controller, innerDust, middleDust, outerDust, sender).runTaskTimer(plugin, 0L, 1L);
}

// ===== BACKROOMS: winziges zufälliges Labyrinth, Start in der Mitte, Tür an der Außenwand =====
void startBackrooms(Player p, int seconds, int maze) {
    extendCooldown((seconds + 3) * 1000L);
    // add returns false if the player is already busy; a second maze is then not built.
    if (!busyPlayers.add(p.getUniqueId())) return;
    World w = p.getWorld();
    Location origin = p.getLocation();
    // maze 5 gives size 5·4+1 = 21 and half 10, so the area spans from player x-10 to x+10; the
    // floor is normally one block below the feet, clamped so that the floor and the ceiling 5
    // above it stay inside the world.
    final int cell = 4, size = maze * cell + 1, half = size / 2;
    final int x0 = origin.getBlockX() - half, z0 = origin.getBlockZ() - half;
    // Boden y0, 4 Blöcke Raumhöhe, Decke y0+5
    final int y0 = Math.max(w.getMinHeight() + 1,
            Math.min(origin.getBlockY() - 1, w.getMaxHeight() - 4 - 3));

    // Every block of the size×size×6 box is saved before building, 2646 states for maze 5, and
    // restore puts all of them back.
    List<BlockState> snapshot = new ArrayList<>();
    for (int x = 0; x < size; x++)
        for (int z = 0; z < size; z++)
            for (int dy = 0; dy <= 5; dy++)
                snapshot.add(w.getBlockAt(x0 + x, y0 + dy, z0 + z).getState());

    // ===== Labyrinth (Recursive Backtracker auf groben Zellen, 3 Blöcke breite Gänge) =====
    boolean[][] pass = new boolean[size][size];
    // Maze cells, not blocks: a maze×maze grid of visited flags.
    boolean[][] seen = new boolean[maze][maze];
    java.util.concurrent.ThreadLocalRandom rnd = java.util.concurrent.ThreadLocalRandom.current();
    Deque<int[]> stack = new ArrayDeque<>();
    // The start cell is the middle cell, 2 for maze 5, and the player spawns there.
    int start = maze / 2;
    stack.push(new int[]{start, start});
    seen[start][start] = true;
    int[][] dirs = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
    // Depth-first search: open a wall to a random unvisited neighbour and move there; with no
    // unvisited neighbour, step back; it ends when all cells have been reached.
    while (!stack.isEmpty()) {
        int[] c = stack.peek();
        List<int[]> opts = new ArrayList<>();
        for (int[] d : dirs) {
            int nx = c[0] + d[0], nz = c[1] + d[1];
            if (nx >= 0 && nz >= 0 && nx < maze && nz < maze && !seen[nx][nz])
                opts.add(new int[]{nx, nz, d[0], d[1]});
        }
        // A dead end pops the cell, so the search continues from the previous cell.
        if (opts.isEmpty()) { stack.pop(); continue; }
        int[] n = opts.get(rnd.nextInt(opts.size()));
        seen[n[0]][n[1]] = true;
        // Cell c covers blocks c·4+1 to c·4+3; the wall to cell c+1 is at c·4+4, the wall to c-1
        // at c·4: cell 0 covers 1..3 with its wall at 4.
        int gx = c[0] * cell + 1, gz = c[1] * cell + 1; // Ecke der Zelle im Blockgitter
        // Opens the 3-block-wide wall segment toward the chosen neighbour, across the full width
        // of the cell.
        if (n[2] != 0) { int wx = n[2] > 0 ? gx + cell - 1 : gx - 1; for (int k = 0; k < 3; k++) pass[wx][gz + k] = true; }
        else { int wz = n[3] > 0 ? gz + cell - 1 : gz - 1; for (int k = 0; k < 3; k++) pass[gx + k][wz] = true; }
        stack.push(new int[]{n[0], n[1]});
    }
    // Zellen selbst begehbar machen
    for (int cx = 0; cx < maze; cx++)
        for (int cz = 0; cz < maze; cz++) {
            int gx = cx * cell + 1, gz = cz * cell + 1;
            for (int a = 0; a < 3; a++) for (int b = 0; b < 3; b++) pass[gx + a][gz + b] = true;
        }
    // zusätzliche Durchgänge, damit es Schleifen gibt
    for (int cx = 0; cx < maze; cx++)
        for (int cz = 0; cz < maze; cz++) {
            // Only walls toward the +x and +z neighbours are opened, so the outer wall is never
            // broken.
            int gx = cx * cell + 1, gz = cz * cell + 1;
            // Each inner wall opens with a 38% chance, which adds loops to the tree-shaped maze.
            if (cx < maze - 1 && rnd.nextDouble() < 0.38)
                for (int k = 0; k < 3; k++) pass[gx + cell - 1][gz + k] = true;
            if (cz < maze - 1 && rnd.nextDouble() < 0.38)
                for (int k = 0; k < 3; k++) pass[gx + k][gz + cell - 1] = true;
        }

    // ===== Tür an zufälliger Außenseite, bei großen Labyrinthen nicht direkt neben der Mitte =====
    int side = rnd.nextInt(4);
    // For maze larger than 4 the door cell is redrawn until it is at least 2 cells from the start
    // column or row; smaller mazes allow any cell.
    int doorCell = rnd.nextInt(maze);
    while (maze > 4 && Math.abs(doorCell - start) < 2) doorCell = rnd.nextInt(maze);
    // The middle block of the cell's interior: cell 3 gives 3·4+2 = 14.
    int doorOff = doorCell * cell + 2; // mittig vor einer Zelle
    int doorX, doorZ;
    org.bukkit.block.BlockFace doorFacing;
    // Sides 0 and 1 are the min-x and max-x walls, sides 2 and 3 the min-z and max-z walls; the
    // facing points into the maze.
    switch (side) {
        case 0 -> { doorX = 0; doorZ = doorOff; doorFacing = org.bukkit.block.BlockFace.EAST; }
        case 1 -> { doorX = size - 1; doorZ = doorOff; doorFacing = org.bukkit.block.BlockFace.WEST; }
        case 2 -> { doorX = doorOff; doorZ = 0; doorFacing = org.bukkit.block.BlockFace.SOUTH; }
        default -> { doorX = doorOff; doorZ = size - 1; doorFacing = org.bukkit.block.BlockFace.NORTH; }
    }

    // ===== bauen =====
    List<Block> lights = new ArrayList<>();
    // Builds every column: floor at y0, ceiling at y0+5, and four layers in between.
    for (int x = 0; x < size; x++)
        for (int z = 0; z < size; z++) {
            double r = rnd.nextDouble();
            // 7% brown, 5% orange, 88% yellow floor blocks.
            Material carpet = r < 0.07 ? Material.BROWN_TERRACOTTA : r < 0.12 ? Material.ORANGE_TERRACOTTA : Material.YELLOW_TERRACOTTA;
            w.getBlockAt(x0 + x, y0, z0 + z).setType(carpet, false);
            // Lanterns in pairs of two along z, every 6 blocks in x and z.
            boolean light = x % 6 == 3 && (z % 6 == 2 || z % 6 == 3);
            Block ceil = w.getBlockAt(x0 + x, y0 + 5, z0 + z);
            ceil.setType(light ? Material.SEA_LANTERN : Material.WHITE_TERRACOTTA, false);
            if (light) lights.add(ceil);
            // The outer ring always becomes wall, even if marked walkable; the door is placed
            // afterwards and replaces part of it.
            boolean outer = x == 0 || z == 0 || x == size - 1 || z == size - 1;
            for (int dy = 1; dy <= 4; dy++) {
                Block b = w.getBlockAt(x0 + x, y0 + dy, z0 + z);
                // Walkable columns get air in all four layers; walls get wood at the bottom and
                // sandstone above, 8% of it cut sandstone.
                if (!outer && pass[x][z]) b.setType(Material.AIR, false);
                else if (dy == 1) b.setType(Material.STRIPPED_BIRCH_WOOD, false); // Holzstreifen-Sockel
                else b.setType(rnd.nextDouble() < 0.08 ? Material.CUT_SANDSTONE : Material.SMOOTH_SANDSTONE, false);
            }
        }
    // Tür (Schwarzeiche) + Schild
    Block door = w.getBlockAt(x0 + doorX, y0 + 1, z0 + doorZ);
    Block doorTop = door.getRelative(org.bukkit.block.BlockFace.UP);
    // Both door halves are set explicitly with the same facing, since placement without physics
    // does not add the upper half by itself.
    org.bukkit.block.data.type.Door dBot = (org.bukkit.block.data.type.Door) Material.DARK_OAK_DOOR.createBlockData();
    dBot.setFacing(doorFacing); dBot.setHalf(org.bukkit.block.data.Bisected.Half.BOTTOM);
    org.bukkit.block.data.type.Door dTop = (org.bukkit.block.data.type.Door) Material.DARK_OAK_DOOR.createBlockData();
    dTop.setFacing(doorFacing); dTop.setHalf(org.bukkit.block.data.Bisected.Half.TOP);
    // Bottom half at y0+1, top half at y0+2.
    door.setBlockData(dBot, false);
    doorTop.setBlockData(dTop, false);
    // One block above the door and one block toward the inside, at y0+3 above the interior cell in
    // front of the door.
    Block doorSign = doorTop.getRelative(org.bukkit.block.BlockFace.UP).getRelative(doorFacing);
    // The sign is placed only if that block is air.
    if (doorSign.getType().isAir()) {
        org.bukkit.block.data.type.WallSign wsData = (org.bukkit.block.data.type.WallSign) Material.DARK_OAK_WALL_SIGN.createBlockData();
        wsData.setFacing(doorFacing);
        doorSign.setBlockData(wsData, false);
        if (doorSign.getState() instanceof org.bukkit.block.Sign s) {
            org.bukkit.block.sign.SignSide front = s.getSide(org.bukkit.block.sign.Side.FRONT);
            front.line(1, Component.text("EXIT", NamedTextColor.RED, TextDecoration.BOLD));
            front.line(2, Component.text("→ →", NamedTextColor.DARK_RED));
            front.setGlowingText(true); // leuchtender Text
            // Force true writes the state even if the type differs; physics false avoids neighbour
            // updates that could drop the sign.
            s.update(true, false); // ohne Physik-Update
        }
    }
    // The centre of the door's lower block; it is the goal of the distance check.
    Location doorLoc = door.getLocation().add(0.5, 0, 0.5);

    // Survival → Abenteuer (nicht abbaubar, nichts kaputt); danach zurück
    GameMode og = p.getGameMode();
    // Only SURVIVAL is changed to ADVENTURE; other modes stay as they are.
    if (og == GameMode.SURVIVAL) p.setGameMode(GameMode.ADVENTURE);
    // The centre of the start cell's interior: x0 + start·4 + 1 is the cell corner, +1.5 is its
    // middle block's centre; pitch is reset to 0.
    Location spawn = new Location(w, x0 + start * cell + 2.5, y0 + 1, z0 + start * cell + 2.5, origin.getYaw(), 0f);
    p.teleport(spawn);
    playSoundAt(spawn, Sound.BLOCK_BEACON_DEACTIVATE, 1.5f, 0.5f);
    playSoundAt(spawn, Sound.AMBIENT_CAVE, 1.5f, 0.7f);
    DeathCounter.showActionBar(p, Component.text("BACKROOMS – finde die TÜR! " + seconds + "s", NamedTextColor.YELLOW, TextDecoration.BOLD));

    // Puts back the saved blocks, frees the player's busy slot and returns a SURVIVAL player who
    // is still in ADVENTURE to SURVIVAL.
    Runnable restore = () -> {
        for (BlockState st : snapshot) st.update(true, false);
        busyPlayers.remove(p.getUniqueId());
        if (p.isOnline() && p.getGameMode() == GameMode.ADVENTURE && og == GameMode.SURVIVAL)
            p.setGameMode(og);
    };
    // Starts after 5 ticks and runs every tick; elapsed counts ticks.
    new BukkitRunnable() {
        private int elapsed = 0;
        private final int total = seconds * 20;
        @Override public void run() {
            // Logout: the area is restored, but the player is not teleported.
            if (!p.isOnline()) { restore.run(); cancel(); return; }
            Location l = p.getLocation();
            // A squared distance below 1.6 means within about 1.26 blocks of the door centre.
            if (l.getWorld().equals(w) && l.distanceSquared(doorLoc) < 1.6) {
                playSoundAt(l, Sound.UI_TOAST_CHALLENGE_COMPLETE, 1f, 1.2f);
                playSoundAt(l, Sound.BLOCK_IRON_DOOR_OPEN, 1f, 1f);
                w.spawnParticle(Particle.TOTEM_OF_UNDYING, l.clone().add(0, 1, 0), 80, 0.5, 1.0, 0.5, 0.3);
                DeathCounter.showActionBar(p, Component.text("ENTKOMMEN! ✔", NamedTextColor.GREEN, TextDecoration.BOLD));
                restore.run();
                p.teleport(origin);
                cancel();
                return;
            }
            // Timeout: restore, teleport back to the starting point, then set health to 0.
            if (elapsed >= total) {
                playSoundAt(l, Sound.ENTITY_WARDEN_ROAR, 1.5f, 0.8f);
                DeathCounter.showActionBar(p, Component.text("ZU SPÄT…", NamedTextColor.DARK_RED, TextDecoration.BOLD));
                restore.run();
                p.teleport(origin);
                // Happens after the teleport, so the death takes place at the starting point.
                p.setHealth(0);
                cancel();
                return;
            }
            // leichter Staub in der Luft
            if (elapsed % 8 == 0)
                w.spawnParticle(Particle.WHITE_ASH, l.clone().add(0, 1.5, 0), 25, 5.0, 1.5, 5.0, 0.0);
            // zufällige Deckenlampe flackert kurz aus
            if (elapsed % 7 == 0 && !lights.isEmpty() && rnd.nextDouble() < 0.5) {
                // With every 7th tick and a 50% chance, a lantern flickers on average about every
                // 14 ticks.
                Block b = lights.get(rnd.nextInt(lights.size()));
                // Only a lantern that is still lit is switched off.
                if (b.getType() == Material.SEA_LANTERN) {
                    b.setType(Material.WHITE_TERRACOTTA, false);
                    playSoundAt(b.getLocation(), Sound.BLOCK_LEVER_CLICK, 0.4f, 1.8f);
                    // Turned back on after 2 to 7 ticks, but only while the player is still in
                    // busyPlayers, so a lantern is not set again after restore has already reset
                    // the area.
                    Bukkit.getScheduler().runTaskLater(plugin, () -> {
                        if (b.getType() == Material.WHITE_TERRACOTTA && busyPlayers.contains(p.getUniqueId()))
                            b.setType(Material.SEA_LANTERN, false);
                    }, 2 + rnd.nextInt(6));
                }
            }
            // Leuchtfeuer-Brummen
            if (elapsed % 50 == 0)
                playSoundAt(l, Sound.BLOCK_BEACON_AMBIENT, 0.9f, 1.7f);
            // gespenstischer, zufälliger Backrooms-Ton
            if (elapsed % 160 == 80)
                playSoundAt(l.clone().add(rnd.nextInt(-12, 13), 0, rnd.nextInt(-12, 13)),
                        Sound.AMBIENT_CAVE, 1.2f, 0.6f);
            // 10 Sek. vor Ende: Warden-Geräusch
            if (elapsed == total - 200)
                playSoundAt(l.clone().add(8, 0, 8), Sound.ENTITY_WARDEN_AMBIENT, 1.5f, 0.6f);
            // Sekundentakt: Timer + Ticken
            if (elapsed % 20 == 0) {
                // Whole seconds left; red at 5 or fewer, gold at 10 or fewer, yellow otherwise.
                int left = (total - elapsed) / 20;
                NamedTextColor c = left <= 5 ? NamedTextColor.RED : left <= 10 ? NamedTextColor.GOLD : NamedTextColor.YELLOW;
                DeathCounter.showActionBar(p, Component.text("BACKROOMS – finde die TÜR!  " + left + "s", c, TextDecoration.BOLD));
                playSoundAt(l, Sound.BLOCK_NOTE_BLOCK_HAT, left <= 5 ? 1.2f : 0.5f, left <= 5 ? 1.6f : 1f);
                // Every 60 ticks, i.e. every third second, an extra low hum is played.
                if (elapsed % 60 == 0)
                    playSoundAt(l, Sound.BLOCK_BEACON_AMBIENT, 0.8f, 0.6f);
            }
            // Türleuchten
            if (elapsed % 10 == 0)
                w.spawnParticle(Particle.HAPPY_VILLAGER, doorLoc.clone().add(0, 1, 0), 6, 0.3, 0.6, 0.3, 0);
            // Counted at the end of the run, so the first run sees elapsed 0 and shows the full
            // time.
            elapsed++;
        }
    }.runTaskTimer(plugin, 5L, 1L);
}

    // END: teleportiert Spieler sicher auf eine Obsidian-Plattform im End
void sendToEnd(Player p, String sender) {
    // Locks the queue for 5 seconds, even if no End world is found.
    extendCooldown(5 * 1000);
    World end = null;
    // Takes the first loaded world with the THE_END environment.
    for (World w : Bukkit.getWorlds()) if (w.getEnvironment() == World.Environment.THE_END) { end = w; break; }
    if (end == null) { plugin.getLogger().warning("Keine End-Welt gefunden"); return; }
    Location src = p.getLocation();
    playSoundAt(src, Sound.BLOCK_END_PORTAL_SPAWN, 1f, 1f);
    src.getWorld().spawnParticle(Particle.PORTAL, src.clone().add(0, 1, 0), 200, 0.5, 1.0, 0.5, 1.0);

    // Plattform vor Ankunft vorbereiten — verhindert instant-fall-Death
    for (int x = 98; x <= 102; x++)
        for (int z = -2; z <= 2; z++) {
            // A 5×5 obsidian floor at y 48 (x 98 to 102, z -2 to 2) with three layers of air above
            // it, prepared before the teleport.
            end.getBlockAt(x, 48, z).setType(Material.OBSIDIAN, false);
            for (int y = 49; y <= 51; y++)
                end.getBlockAt(x, y, z).setType(Material.AIR, false);
        }

    // Centre of the platform on top of the floor, yaw 90.
    Location dest = new Location(end, 100.5, 49, 0.5, 90f, 0f);
    p.teleport(dest);

    // The arrival effects run 10 ticks later, and only if the player is still online.
    Bukkit.getScheduler().runTaskLater(plugin, () -> {
        if (!p.isOnline()) return;
        playSoundAt(p.getLocation(), Sound.ENTITY_ENDER_DRAGON_GROWL, 1f, 1f);
        p.getWorld().spawnParticle(Particle.REVERSE_PORTAL, p.getLocation().add(0, 1, 0), 150, 0.6, 1.0, 0.6, 0.1);
        sendBoldMessage(p, "✦ WILLKOMMEN IM END – " + sender, NamedTextColor.LIGHT_PURPLE);
    }, 10L);
}

    // RESET: Welt-Reset
    void startReset(Player p) {
        // Locks the queue for 7 seconds.
        extendCooldown(7 * 1000);
        // The current millis make the name differ from names made in earlier milliseconds.
        String newWorldName = "reset_" + System.currentTimeMillis();
        playSoundAt(p.getLocation(), Sound.ENTITY_WITHER_DEATH, 1f, 0.8f);
        // Starts a WorldResetTask at once, repeating every 20 ticks.
        new WorldResetTask(p, newWorldName).runTaskTimer(plugin, 0L, 20L);
    }
}
