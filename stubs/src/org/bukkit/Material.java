// Stand-in for the Paper API: the materials the plug-in and the flat terrain use, with their block traits.
package org.bukkit;

import java.util.Locale;

import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.MultipleFacing;
import org.bukkit.block.data.type.Door;
import org.bukkit.block.data.type.WallSign;

public enum Material {
    // Traits: b = block, s = solid, o = occluding, t = has a block entity; none = an item only.
    AIR("b"), STONE("bso"), DIRT("bso"), GRASS_BLOCK("bso"), BEDROCK("bso"), COBBLESTONE("bso"), OBSIDIAN("bso"),
    OAK_PLANKS("bso"), OAK_LOG("bso"), SAND("bso"), GLASS("bs"), TNT("bso"), MAGMA_BLOCK("bso"), SEA_LANTERN("bso"),
    IRON_ORE("bso"), DEEPSLATE_IRON_ORE("bso"), IRON_BLOCK("bso"), GOLD_ORE("bso"), DEEPSLATE_GOLD_ORE("bso"),
    GOLD_BLOCK("bso"), DIAMOND_ORE("bso"), DEEPSLATE_DIAMOND_ORE("bso"), DIAMOND_BLOCK("bso"), EMERALD_ORE("bso"),
    DEEPSLATE_EMERALD_ORE("bso"), EMERALD_BLOCK("bso"), WHITE_TERRACOTTA("bso"), BROWN_TERRACOTTA("bso"),
    ORANGE_TERRACOTTA("bso"), YELLOW_TERRACOTTA("bso"), STRIPPED_BIRCH_WOOD("bso"), CUT_SANDSTONE("bso"),
    SMOOTH_SANDSTONE("bso"), IRON_BARS("bs"), CACTUS("bs"), BARRIER("bs"), END_PORTAL_FRAME("bs"),
    DARK_OAK_DOOR("bs"), CHEST("bst"), FURNACE("bsot"), CAMPFIRE("bst"), RED_BED("bst"), DARK_OAK_WALL_SIGN("bt"),
    WATER("b"), LAVA("b"), BUBBLE_COLUMN("b"), SEAGRASS("b"), TALL_SEAGRASS("b"), KELP("b"), KELP_PLANT("b"),
    SHORT_GRASS("b"), TALL_GRASS("b"), TORCH("b"), LADDER("b"), COBWEB("b"), FIRE("b"), POWDER_SNOW("b"),
    IRON_INGOT, GOLD_INGOT, DIAMOND, EMERALD, NETHERITE_HELMET, NETHERITE_CHESTPLATE, NETHERITE_LEGGINGS,
    NETHERITE_BOOTS, NETHERITE_SWORD, NETHERITE_PICKAXE, NETHERITE_AXE, NETHERITE_SHOVEL, SHIELD, BOW, CROSSBOW,
    TRIDENT, ARROW, ELYTRA, FIREWORK_ROCKET, ENDER_EYE, ENDER_PEARL, WATER_BUCKET, FLINT_AND_STEEL, BLAZE_ROD,
    ENCHANTED_GOLDEN_APPLE, GOLDEN_APPLE, GOLDEN_CARROT, TOTEM_OF_UNDYING, POTION, SPLASH_POTION;

    private final String traits;

    Material() { this(""); }
    Material(String traits) { this.traits = traits; }

    public boolean isBlock() { return traits.contains("b"); }
    public boolean isSolid() { return traits.contains("s"); }
    public boolean isOccluding() { return traits.contains("o"); }
    public boolean isAir() { return this == AIR; }
    /**
     * No constant here starts with LEGACY_, so this is always false; Paper's enum does hold legacy
     * constants.
     */
    public boolean isLegacy() { return name().startsWith("LEGACY_"); }
    /** Stand-in only: whether the block keeps a block entity (a TileState). */
    public boolean hasBlockEntity() { return traits.contains("t"); }
    public NamespacedKey getKey() { return NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT)); }

    /**
     * Only iron bars, doors and wall signs get a typed subclass here, so a chest or furnace yields
     * plain BlockData, unlike Paper, where such data also implements Directional.
     */
    public BlockData createBlockData() {
        if (this == IRON_BARS) return new MultipleFacing(this);
        if (name().endsWith("_DOOR")) return new Door(this);
        if (name().endsWith("_WALL_SIGN")) return new WallSign(this);
        return new BlockData(this);
    }

    /** Any case, with or without "minecraft:", spaces for underscores; null when unknown. */
    public static Material matchMaterial(String name) {
        String n = name.trim().toUpperCase(Locale.ROOT);
        if (n.startsWith("MINECRAFT:")) n = n.substring(10);
        try {
            return valueOf(n.replaceAll("\\s+", "_").replaceAll("\\W", ""));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
