/*
 * Pins the rules the actions rest on: block-name matching and the allow rules in chat-bloecke,
 * cooldown and lock timing, and the block-request queue. It also covers jail protection, the
 * backrooms timeout, the choice of respawn point, the TNT guard switch, which fires spare tagged
 * mobs, death-count storage, the shape of clip lines and the replies to bad commands. Each test
 * changes the config in memory, through set or the section object, and the change takes effect
 * with no reload.
 */
package de.zenteto.mc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityCombustByBlockEvent;
import org.bukkit.event.entity.EntityCombustByEntityEvent;
import org.bukkit.event.entity.EntityCombustEvent;
import org.junit.jupiter.api.Test;

/** The rules, branches and error paths the jobs rest on. */
class RulesTest extends ServerTestBase {

    @Test
    void blockNamesResolveByAliasPluralAndWords() {
        ConfigurationSection b = plugin.getConfig().getConfigurationSection("chat-bloecke");
        // Stein is an alias, steine reaches it through the trailing e, diamonds and minecraft:iron
        // map to block forms, and a sentence is searched word by word.
        assertEquals(Material.STONE, EventEffects.matchMaterial("Stein", b));
        assertEquals(Material.STONE, EventEffects.matchMaterial("steine", b), "-e looks up the alias");
        assertEquals(Material.DIAMOND_BLOCK, EventEffects.matchMaterial("diamonds", b));
        assertEquals(Material.IRON_BLOCK, EventEffects.matchMaterial("minecraft:iron", b));
        assertEquals(Material.OAK_PLANKS, EventEffects.matchMaterial("bitte oak planks!", b));
        assertNull(EventEffects.matchMaterial("hallo du", b));
        assertNull(EventEffects.matchMaterial("x".repeat(81), b));
    }

    @Test
    void allowedBlocksFollowVoidSolidBlockEntityAndBanRules() {
        ConfigurationSection b = plugin.getConfig().getConfigurationSection("chat-bloecke");
        // With defaults, air and non-solid torches are refused, a later word still matches as in
        // torch stone, chests pass, and the passed ban set refuses stone.
        assertNull(EventEffects.matchAllowedMaterial("luft", b, Set.of(), false));
        assertNull(EventEffects.matchAllowedMaterial("torch", b, Set.of(), false));
        assertEquals(Material.STONE, EventEffects.matchAllowedMaterial("torch stone", b, Set.of(), false));
        assertEquals(Material.CHEST, EventEffects.matchAllowedMaterial("chest", b, Set.of(), false));
        assertNull(EventEffects.matchAllowedMaterial("stone", b, Set.of(Material.STONE), false));
        // Turning on void, a non-solid allow list, the block-entity ban and a ban list flips each
        // of those answers.
        b.set("void-erlaubt", true);
        b.set("erlaubt-nicht-fest", List.of("torch"));
        b.set("blockentity-sperre", true);
        b.set("verboten", List.of("tnt"));
        assertEquals(Material.AIR, EventEffects.matchAllowedMaterial("Nichts", b, Set.of(), false));
        // With the last argument true, void is refused even though void-erlaubt is on.
        assertNull(EventEffects.matchAllowedMaterial("void", b, Set.of(), true));
        assertEquals(Material.TORCH, EventEffects.matchAllowedMaterial("torch", b, Set.of(), false));
        assertNull(EventEffects.matchAllowedMaterial("chest", b, Set.of(), false));
        assertNull(EventEffects.matchAllowedMaterial("tnt", b, Set.of(), false));
        // The exception list, matched by material name, lets the chest past the block-entity ban
        // again.
        b.set("erlaubt-trotz-blockentity", List.of("CHEST"));
        assertEquals(Material.CHEST, EventEffects.matchAllowedMaterial("chest", b, Set.of(), false));
    }

    @Test
    void actionsWaitForTheCooldownAndTheDeathLock() {
        run("zmc chunk Steve 0 stone");
        // The second fill arrives inside the 5-second default cooldown, so 40 ticks later only
        // stone is there.
        run("zmc chunk Steve 0 dirt");
        tick(40);
        assertEquals(Material.STONE, type(0, 63, 0), "second fill waits for the 5 s cooldown");
        set("chunk-abklingzeit-sekunden", 0);
        tick(40);
        assertEquals(Material.DIRT, type(0, 63, 0));

        // A nuke locks further actions for 14 s, so the sand fill is held back even with the
        // cooldown at 0.
        run("zmc nuke Steve 0");
        run("zmc chunk Steve 0 sand");
        tick(40);
        assertEquals(Material.DIRT, type(0, 63, 0), "locked for 14 s by the nuke");
    }

    @Test
    void aPlayerInTheBackroomsLocksActionsUntilRestoredAndCannotBeSentTwice() throws Exception {
        Player alex = server.join("Alex");
        alex.teleport(new Location(world, 100, 64, 100));
        // Alex stands far from chunk 0,0, and the second call from inside the maze is refused and
        // leaves Alex in place.
        run("zmc backrooms Alex 1 3");
        Location inside = new Location(world, 97.5, 64, 97.5);
        alex.teleport(inside);
        run("zmc backrooms Alex 1 3");
        assertEquals(inside.toString(), alex.getLocation().toString());
        set("chunk-abklingzeit-sekunden", 0);
        run("zmc chunk Steve 0 sand");
        // Real waiting, since the timed lock counts wall-clock seconds; the tick asserts then show
        // the lock still holds while Alex is inside.
        Thread.sleep(4100); // the backrooms' own 1 + 3 s lock runs out
        tick(20);
        assertEquals(Material.GRASS_BLOCK, type(0, 63, 0), "still locked while Alex is inside");
        // By 60 ticks the 1-second backrooms have ended, the lock lifts and the waiting sand fill
        // runs.
        tick(40);
        assertEquals(Material.SAND, type(0, 63, 0));
    }

    @Test
    void chatBlockQueueKeepsTheNewestAndImmediateModeDropsWhileLocked() {
        set("chunk-abklingzeit-sekunden", Long.MAX_VALUE / 1000);
        run("zmc block Steve A stone");
        tick(10);
        assertFalse(shown("STONE von A"), "immediate mode drops a locked request");

        set("chat-bloecke.warteschlange", 2);
        run("zmc block Steve B stone");
        run("zmc block Steve C dirt");
        run("zmc block Steve D sand");
        tick(10);
        assertFalse(shown(" von "));
        set("chunk-abklingzeit-sekunden", 0);
        tick(10);
        assertFalse(shown("STONE von"));
        assertTrue(shown("[Steve] DIRT von C") && shown("[Steve] SAND von D"));
    }

    @Test
    void jailBlocksAreLeftAloneByAChunkDigOut() {
        // A 10-second jail stands in chunk 0,0 while it is dug out; its obsidian and bars survive
        // while the rest goes.
        run("zmc knast Steve Anna 10");
        run("zmc chunk Steve 0");
        tick(30);
        assertEquals(Material.OBSIDIAN, type(0, 63, 0));
        assertEquals(Material.IRON_BARS, type(2, 65, 0));
        assertEquals(Material.AIR, type(8, 63, 8));
        set("chunk-abklingzeit-sekunden", 0);
        // Deleting obsidian also spares the jail blocks.
        run("zmc loeschen Steve Anna obsidian");
        tick(70);
        assertTrue(shown("OBSIDIAN GELÖSCHT"));
        assertEquals(Material.OBSIDIAN, type(0, 63, 0));
    }

    @Test
    void backroomsTimeoutKillsThePlayerAtTheOrigin() {
        set("zufalls-spawn.aktiv", false);
        steve.teleport(new Location(world, 5.5, 64, 5.5));
        run("zmc backrooms Steve 1 3");
        tick(30);
        assertTrue(shown("[Steve] ZU SPÄT…"));
        assertTrue(data("tode.yml").exists());
        assertEquals(Material.GRASS_BLOCK, type(5, 63, 5));
    }

    @Test
    void respawnLeavesTheEndAndRejectsLiquidGround() {
        // A respawn point in the End is replaced by the overworld; radius 0 gives the origin block
        // centre at x 0.5.
        steve.setRespawnLocation(server.getWorld("world_the_end").getSpawnLocation(), true);
        set("zufalls-spawn.radius", 0);
        steve.setHealth(0);
        assertEquals("world", steve.getWorld().getName());
        assertEquals(0.5, steve.getLocation().getX());

        steve.setRespawnLocation(null, true);
        // Water on the only candidate block leaves no dry ground, so the plain respawn at x 0.0 is
        // kept.
        world.getBlockAt(0, 64, 0).setType(Material.WATER);
        steve.setHealth(0);
        assertEquals(0.0, steve.getLocation().getX(), "no dry ground: the normal respawn stays");
    }

    @Test
    void tntGuardIsOffWithTntBloeckeZuenden() {
        set("tnt-bloecke-zuenden", true);
        run("zmc chunk Steve 0 tnt");
        tick(30);
        world.createExplosion(new Location(world, 8, 40, 8), 3, false, true);
        assertEquals(Material.AIR, type(8, 41, 8));
        assertTrue(world.getEntities().stream().anyMatch(e -> e.getType() == EntityType.TNT));
    }

    @Test
    void fireFromABlockOrAnEntityStillBurnsTaggedMobs() {
        run("zmc mob Steve skeleton");
        Entity mob = world.getEntities().stream().filter(e -> e.getType() == EntityType.SKELETON).findFirst().orElseThrow();
        EntityCombustEvent byBlock = new EntityCombustByBlockEvent(world.getBlockAt(0, 63, 0), mob, 8);
        EntityCombustEvent byEntity = new EntityCombustByEntityEvent(steve, mob, 8);
        server.getPluginManager().callEvent(byBlock);
        server.getPluginManager().callEvent(byEntity);
        // Only sunlight is cancelled for tagged mobs; burning by a block or an entity goes
        // through.
        assertFalse(byBlock.isCancelled() || byEntity.isCancelled());
    }

    @Test
    void deathCountsReloadDroppingBadKeysAndNeverGoNegative() throws Exception {
        // kaputt is not a UUID and is dropped on load; setting -2 stores 0, and the rewrite keeps
        // only Steve's line.
        Files.writeString(data("tode.yml").toPath(), steve.getUniqueId() + ": 3\nkaputt: 9\n");
        boot();
        run("zmc tode Steve");
        assertTrue(shown("[CONSOLE] Steve: 3 Tode"));
        run("zmc tode Steve -2");
        assertTrue(shown("[CONSOLE] Steve: 0 Tode"));
        assertEquals(steve.getUniqueId() + ": 0", Files.readString(data("tode.yml").toPath()).trim());
    }

    @Test
    void clipLinesKeepFiveFieldsAndCanBeSwitchedOff() throws Exception {
        ClipMomentLogger clips = new ClipMomentLogger(plugin);
        // The pipe inside the text becomes a slash and the newline goes, so the line keeps 5
        // fields; split with -1 keeps the empty field from the null.
        clips.logClip(7, 6, "TOD | Nr. 1\n", null);
        String line = Files.readString(data("clip-momente.txt").toPath()).trim();
        assertEquals(5, line.split("\\|", -1).length);
        assertTrue(line.endsWith("|7|6|TOD / Nr. 1|"));
        set("clip-momente.aktiv", false);
        set("tode-zaehler.aktiv", false);
        Player p = server.join("Stiller");
        p.setHealth(0);
        tick(20);
        assertEquals(1, Files.readAllLines(data("clip-momente.txt").toPath()).size());
        assertFalse(shown("[Stiller] ☠ TODE"));
    }

    @Test
    void commandMistakesAnswerWithALineAndChangeNothing() {
        run("zmc kit Bob Anna");
        assertTrue(shown("[CONSOLE] Spieler Bob ist nicht online."));
        run("zmc block Steve Anna quatsch");
        assertTrue(shown("[CONSOLE] Unbekannter Block: quatsch"));
        run("zmc mob Steve drache");
        assertTrue(shown("[CONSOLE] Unbekannter Mob: drache"));
        run("zmc knast Steve Anna zehn");
        assertTrue(shown("[CONSOLE] /zmc knast <spieler> <absender> [sekunden]"));
        assertEquals(Material.GRASS_BLOCK, type(0, 63, 0));
        run("zmc chunk Steve");
        run("zmc");
        // Each of the three false returns (knast with zehn, chunk without a radius, bare zmc)
        // prints the usage, whose 11 lines start with /zmc.
        assertEquals(3 * 11, server.shown.stream().filter(l -> l.startsWith("[CONSOLE] /zmc")).count());
        tick(10);
        // None of the failed commands changed the chunk, even after ticks.
        assertEquals(Material.GRASS_BLOCK, type(0, 63, 0));
    }
}
