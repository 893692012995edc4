/*
 * Runs each feature once from start to finish on a server booted by ServerTestBase. A zmc line
 * goes through the console, tick advances the game clock (20 ticks are one second), and the result
 * is read from blocks, entities, data files and the recorded chat lines. Timing asserts pin when a
 * countdown shows and when its effect lands, so they depend on the tick counts the effects use.
 */
package de.zenteto.mc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.Objects;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.MultipleFacing;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.PotionMeta;
import org.junit.jupiter.api.Test;

/** One short test a job of the plug-in, driven by the zmc command or the event the game fires. */
class JobsTest extends ServerTestBase {

    /**
     * Counts entities of one type in the main world only; the nether assert filters on its own.
     */
    long count(EntityType type) { return world.getEntities().stream().filter(e -> e.getType() == type).count(); }

    @Test
    void startSavesConfigAndRunsTheDeathCounterEverySecond() {
        Player neu = server.join("Neuling");
        assertTrue(data("config.yml").exists());
        // One second of ticks, enough for the death display to refresh at least once.
        tick(20);
        assertTrue(shown("[Neuling] ☠ TODE: 0 ☠"));
    }

    @Test
    void chunkFillTurnsTheGroundIntoTntAndDigOutClearsIt() throws Exception {
        // Standing at (5.5, 10, 5.5) inside chunk 0,0, so the fill must leave the blocks at feet
        // and head height free.
        steve.teleport(new Location(world, 5.5, 10, 5.5));
        // Radius 0 means only the player's own chunk, x and z from 0 to 15, so (16, 63, 0) in the
        // next chunk stays grass.
        run("zmc chunk Steve 0 tnt");
        tick(30);
        assertEquals(Material.TNT, type(0, 63, 0));
        assertEquals(Material.TNT, type(15, 9, 15));
        assertEquals(Material.AIR, type(0, 64, 0));
        assertEquals(Material.STONE, type(5, 10, 5), "feet stay open");
        assertEquals(Material.STONE, type(5, 11, 5), "head stays open");
        // The fill reaches from the surface at 63 down but spares the bedrock at -64; the dig-out
        // below clears that too.
        assertEquals(Material.BEDROCK, type(3, -64, 3), "lowest bedrock stays");
        assertEquals(Material.GRASS_BLOCK, type(16, 63, 0), "next chunk untouched");
        // The filled chunk is written as world name, chunk x and chunk z.
        assertEquals("world:0:0", Files.readString(data("tnt-chunks.txt").toPath()).trim());

        set("chunk-abklingzeit-sekunden", 0);
        run("zmc chunk Steve 0");
        tick(30);
        assertEquals(Material.AIR, type(0, 63, 0));
        assertEquals(Material.AIR, type(3, -64, 3));
        // Digging the chunk out removes its mark from the file.
        assertEquals("", Files.readString(data("tnt-chunks.txt").toPath()).trim());
    }

    @Test
    void chatBlockFillsTheChunkAndNamesTheViewer() {
        // bitte is skipped and steine resolves through the plural alias to STONE.
        run("zmc block Steve Anna bitte steine");
        tick(30);
        assertTrue(shown("[Steve] STONE von Anna"));
        assertEquals(Material.STONE, type(7, 63, 7));
    }

    @Test
    void deleteCountdownClearsTheMaterialAndItsVariants() {
        // Deepslate ore and the iron block count as variants of iron ore and go too; gold ore must
        // stay.
        world.getBlockAt(1, 20, 1).setType(Material.IRON_ORE);
        world.getBlockAt(2, -20, 2).setType(Material.DEEPSLATE_IRON_ORE);
        world.getBlockAt(3, 70, 3).setType(Material.IRON_BLOCK);
        world.getBlockAt(4, 20, 4).setType(Material.GOLD_ORE);
        run("zmc loeschen Steve Anna iron ore");
        assertTrue(shown("[Steve] IRON_ORE von Anna"));
        // After 30 ticks the countdown shows 1 and nothing is cleared yet; by 80 ticks the blocks
        // are gone.
        tick(30);
        assertTrue(shown("IRON_ORE wird gelöscht in 1"));
        assertEquals(Material.IRON_ORE, type(1, 20, 1));
        tick(50);
        assertTrue(shown("IRON_ORE GELÖSCHT"));
        assertEquals(Material.AIR, type(1, 20, 1));
        assertEquals(Material.AIR, type(2, -20, 2));
        assertEquals(Material.AIR, type(3, 70, 3));
        assertEquals(Material.GOLD_ORE, type(4, 20, 4));
    }

    @Test
    void godKitFillsEmptyArmourSlotsAndTheInventory() {
        // An occupied helmet slot is kept, so the kit's helmet lands in the first inventory slot
        // instead.
        steve.getInventory().setItem(EquipmentSlot.HEAD, new ItemStack(Material.IRON_INGOT));
        run("zmc kit Steve Anna");
        assertTrue(shown("[Steve] ♛ GOD KIT von Anna"));
        ItemStack chest = steve.getInventory().getItem(EquipmentSlot.CHEST);
        assertEquals(Material.NETHERITE_CHESTPLATE, chest.getType());
        assertEquals(4, chest.getEnchantments().get(Enchantment.byKey(org.bukkit.NamespacedKey.minecraft("protection"))));
        assertEquals(Material.IRON_INGOT, steve.getInventory().getItem(EquipmentSlot.HEAD).getType(), "armour is not replaced");
        assertEquals(Material.SHIELD, steve.getInventory().getItemInOffHand().getType());
        ItemStack[] contents = steve.getInventory().getContents();
        assertEquals(Material.NETHERITE_HELMET, contents[0].getType(), "occupied slot's armour goes into the inventory");
        assertTrue(Arrays.stream(contents).anyMatch(i -> i.getItemMeta() instanceof PotionMeta pm
                && pm.getBasePotionType() == org.bukkit.potion.PotionType.LONG_FIRE_RESISTANCE));
        // The kit holds more than the inventory takes, and the rest lies on the ground as item
        // entities.
        assertTrue(count(EntityType.ITEM) > 0, "what does not fit is dropped");
    }

    @Test
    void wipeClearsInventoryArmourAndCursor() {
        steve.getInventory().addItem(new ItemStack(Material.DIAMOND));
        steve.getInventory().setItem(EquipmentSlot.FEET, new ItemStack(Material.NETHERITE_BOOTS));
        // The cursor item counts too, so the wipe must clear it along with contents and armour.
        steve.setItemOnCursor(new ItemStack(Material.ARROW));
        run("zmc wipe Steve Anna");
        assertTrue(Arrays.stream(steve.getInventory().getContents()).allMatch(Objects::isNull));
        assertEquals(null, steve.getInventory().getItem(EquipmentSlot.FEET));
        assertEquals(null, steve.getItemOnCursor());
        assertTrue(shown("[Steve] ✗ INVENTAR WEG – danke Anna"));
    }

    @Test
    void mobSpawnsATaggedMobAtThePlayer() {
        run("zmc mob Steve zombie");
        Entity mob = world.getEntities().stream().filter(e -> e.getType() == EntityType.ZOMBIE).findFirst().orElseThrow();
        assertTrue(mob.getScoreboardTags().contains("tiktok"));
        // Distance 0 means the mob appears exactly at the player's location.
        assertEquals(0, mob.getLocation().distanceSquared(steve.getLocation()));
    }

    @Test
    void jailBuildsAnObsidianBoxWithBarsAndHoldsThePlayer() {
        // A one-second jail around Steve: floor at 63, roof at 67 and open space at 65, with walls
        // two blocks out, obsidian corners and bars in the wall middle.
        run("zmc knast Steve Anna 1");
        assertEquals(Material.OBSIDIAN, type(0, 63, 0));
        assertEquals(Material.OBSIDIAN, type(0, 67, 0));
        assertEquals(Material.AIR, type(0, 65, 0));
        assertEquals(Material.OBSIDIAN, type(2, 65, 2), "no bars in the corners");
        MultipleFacing bars = (MultipleFacing) world.getBlockAt(2, 65, 0).getBlockData();
        // The bars link along the wall (north and south) but not outward, so they form one closed
        // pane.
        assertTrue(bars.hasFace(BlockFace.NORTH) && bars.hasFace(BlockFace.SOUTH));
        assertFalse(bars.hasFace(BlockFace.EAST));
        // Walking away is undone within 6 ticks, which pulls the player back to the cell centre at
        // x 0.5.
        steve.teleport(new Location(world, 9, 64, 9));
        tick(6);
        assertEquals(0.5, steve.getLocation().getX());
        assertTrue(shown("[Steve] ▥ KNAST ▥ noch 1s  ·  von Anna"));
        // Another 20 ticks end the one-second sentence and free the player to dig out.
        tick(20);
        assertTrue(shown("[Steve] AUSBRUCH! Jetzt rausbauen!"));
    }

    @Test
    void nukeExplodesAtTick120AndScattersPrimedTnt() {
        run("zmc nuke Steve 3");
        // After 120 ticks the warning is at 1 and the ground is still whole; the next tick blasts
        // at least down to 55 and leaves 3 primed TNT.
        tick(120);
        assertTrue(shown("[Steve] ☢ NUKE IN 1 – LAUF! ☢"));
        assertEquals(Material.GRASS_BLOCK, type(0, 63, 0));
        tick(1);
        assertEquals(Material.AIR, type(0, 63, 0));
        assertEquals(Material.AIR, type(0, 55, 0));
        assertEquals(3, count(EntityType.TNT));
        // The death file appears only because the blast killed Steve.
        assertTrue(data("tode.yml").exists(), "the blast killed the player");
    }

    @Test
    void nukeFollowsThePlayerIntoAnotherWorldDuringTheWarning() {
        run("zmc nuke Steve 3");
        // Steve leaves for the nether at tick 50, so the blast at tick 121 hits the nether around
        // him and the overworld ground stays.
        tick(50);
        World nether = server.getWorld("world_nether");
        steve.teleport(new Location(nether, 0.5, 64, 0.5));
        tick(71);
        assertEquals(Material.AIR, nether.getBlockAt(0, 63, 0).getType());
        assertEquals(Material.GRASS_BLOCK, type(0, 63, 0));
        assertEquals(3, nether.getEntities().stream().filter(e -> e.getType() == EntityType.TNT).count());
    }

    @Test
    void blackHoleTearsOutBlocksAndClosesWithABlast() {
        // Underground at y 40 there are blocks to tear out; after 10 ticks falling blocks fly and
        // the 2-second timer shows.
        steve.teleport(new Location(world, 0.5, 40, 0.5));
        run("zmc blackhole Steve Anna 2 6");
        tick(10);
        assertTrue(count(EntityType.FALLING_BLOCK) > 0);
        assertTrue(shown("[Steve] ◉ BLACK HOLE  2s  – von Anna"));
        // By 41 ticks the 2-second hole has closed: no falling blocks remain and the block at (0,
        // 46, 18) is gone.
        tick(31);
        assertEquals(0, count(EntityType.FALLING_BLOCK));
        assertEquals(Material.AIR, type(0, 46, 18));
    }

    @Test
    void backroomsBuildAMazeAroundThePlayerAndRestoreIt() {
        // For 30 seconds Steve is put in adventure mode at the block centre, with wood walls, a
        // terracotta ceiling at 68 and one of three floor colours at 63.
        run("zmc backrooms Steve 30 3");
        assertEquals(GameMode.ADVENTURE, steve.getGameMode());
        assertEquals(new Location(world, 0.5, 64, 0.5).toString(), steve.getLocation().toString());
        assertEquals(Material.STRIPPED_BIRCH_WOOD, type(-6, 64, -6));
        assertEquals(Material.WHITE_TERRACOTTA, type(-6, 68, -6));
        assertTrue(Arrays.asList(Material.YELLOW_TERRACOTTA, Material.ORANGE_TERRACOTTA, Material.BROWN_TERRACOTTA)
                .contains(type(0, 63, 0)));
        assertTrue(shown("BACKROOMS – finde die TÜR!"));
        // Escaping restores survival mode and every block the maze replaced.
        escapeThroughTheDoor(steve);
        assertTrue(shown("[Steve] ENTKOMMEN! ✔"));
        assertEquals(GameMode.SURVIVAL, steve.getGameMode());
        assertEquals(Material.GRASS_BLOCK, type(0, 63, 0));
        assertEquals(Material.AIR, type(-6, 64, -6));
    }

    /** Finds the maze's door and steps into it. */
    void escapeThroughTheDoor(Player p) {
        // Scans a 41 by 41 square at y 64 and teleports onto each door block found, ending on the
        // last; seven ticks let the escape be noticed.
        for (int x = -20; x <= 20; x++)
            for (int z = -20; z <= 20; z++)
                if (type(x, 64, z) == Material.DARK_OAK_DOOR) p.teleport(new Location(world, x + 0.5, 64, z + 0.5));
        tick(7);
    }

    @Test
    void endTeleportsOntoAnObsidianPlatform() {
        // The player lands at x 100.5 above an obsidian platform at (100, 48, 0); the greeting
        // follows within 11 ticks.
        run("zmc end Steve Anna");
        assertEquals("world_the_end", steve.getWorld().getName());
        assertEquals(Material.OBSIDIAN, steve.getWorld().getBlockAt(100, 48, 0).getType());
        assertEquals(100.5, steve.getLocation().getX());
        tick(11);
        assertTrue(shown("[Steve] ✦ WILLKOMMEN IM END – Anna"));
    }

    @Test
    void resetMovesThePlayerToANewWorldAndResetsThem() {
        steve.getInventory().addItem(new ItemStack(Material.DIAMOND));
        steve.setLevel(30);
        run("zmc reset Steve");
        // After 41 ticks the countdown reads 1 and Steve is still in world; 20 more move him to a
        // reset_ world at y 64 with level and inventory cleared.
        tick(41);
        assertTrue(shown("[Steve] ⟲ RESET WORLD in 1…"));
        assertEquals("world", steve.getWorld().getName());
        tick(20);
        assertTrue(steve.getWorld().getName().startsWith("reset_"));
        assertEquals(64, steve.getLocation().getY());
        assertEquals(0, steve.getLevel());
        assertTrue(Arrays.stream(steve.getInventory().getContents()).allMatch(Objects::isNull));
    }

    @Test
    void deathIsCountedSavedAndLoggedAsAClipMoment() throws Exception {
        set("zufalls-spawn.aktiv", false);
        Player p = server.join("Toter");
        // One death writes uuid: 1 to tode.yml and appends a clip line ending in TOD Nr. 1 and an
        // empty last field.
        p.setHealth(0);
        assertEquals(p.getUniqueId() + ": 1", Files.readString(data("tode.yml").toPath()).trim());
        assertTrue(Files.readString(data("clip-momente.txt").toPath()).trim().endsWith("|7|6|TOD Nr. 1|"));
        // Without a number tode only reports, and the console sender is why the reply carries
        // [CONSOLE].
        run("zmc tode Toter");
        assertTrue(shown("[CONSOLE] Toter: 1 Tode"));
        // The set value of 4 shows on the player's death display within one second.
        run("zmc tode Toter 4");
        tick(20);
        assertTrue(shown("[Toter] ☠ TODE: 4 ☠"));
    }

    @Test
    void respawnPicksDrySafeGroundWithinTheRadius() {
        set("zufalls-spawn.radius", 40);
        steve.damage(100);
        Location l = steve.getLocation();
        assertEquals("world", l.getWorld().getName());
        assertTrue(Math.abs(l.getX()) <= 40.5 && Math.abs(l.getZ()) <= 40.5);
        assertEquals(64, l.getY());
        // A non-zero fraction shows the spawn is a block centre, not a corner.
        assertNotEquals(0.0, l.getX() - Math.floor(l.getX()), "centred on a block");
        tick(5);
        assertTrue(shown("[Steve] Neuer Spawn: " + l.getBlockX() + " / " + l.getBlockZ()));
    }

    @Test
    void tntGuardKeepsTntOfAFilledChunkFromPriming() throws Exception {
        run("zmc chunk Steve 0 tnt");
        tick(30);
        // An explosion inside a TNT-filled chunk leaves the TNT in place and primes none.
        world.createExplosion(new Location(world, 8, 40, 8), 3, false, true);
        assertEquals(Material.TNT, type(8, 41, 8));
        assertEquals(0, count(EntityType.TNT));

        // The second boot reuses the same data folder, so the saved mark also guards TNT placed by
        // hand after the restart.
        boot(); // the mark outlives a restart
        world.getBlockAt(8, 63, 8).setType(Material.TNT);
        world.createExplosion(new Location(world, 8, 64, 8), 3, false, true);
        assertEquals(Material.TNT, type(8, 63, 8));
    }

    @Test
    void sunlightDoesNotBurnTaggedMobs() {
        run("zmc mob Steve zombie");
        Entity tagged = world.getEntities().stream().filter(e -> e.getType() == EntityType.ZOMBIE).findFirst().orElseThrow();
        // The untagged zombie is the control that does catch fire in daylight.
        Entity plain = world.spawnEntity(steve.getLocation(), EntityType.ZOMBIE);
        tick(20);
        assertEquals(0, tagged.getFireTicks());
        assertTrue(plain.getFireTicks() > 0);
    }

    @Test
    void cleanUpTurnsCrowdedBlockEntitiesIntoStone() {
        // 16 by 16 by 8 makes 2048 chests filling chunk (1, 1); the lone chest at (40, 70, 40) is
        // not crowded and stays.
        for (int x = 16; x < 32; x++)
            for (int z = 16; z < 32; z++)
                for (int y = 0; y < 8; y++) world.getBlockAt(x, y, z).setType(Material.CHEST);
        world.getBlockAt(40, 70, 40).setType(Material.CHEST);
        run("zmc aufraeumen");
        assertTrue(shown("[CONSOLE] Aufgeräumt: 2048 Block-Entities ersetzt."));
        assertEquals(Material.STONE, type(20, 5, 20));
        assertEquals(Material.CHEST, type(40, 70, 40));
    }
}
