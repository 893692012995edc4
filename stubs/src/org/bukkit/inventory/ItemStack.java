// Stand-in for the Paper API: a stack of items with enchantments and item meta.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.PotionMeta;

public class ItemStack {
    private final Material type;
    private final int amount;
    private final Map<Enchantment, Integer> enchantments = new HashMap<>();
    private ItemMeta meta;

    public ItemStack(Material type) { this(type, 1); }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
        meta = type == Material.POTION || type == Material.SPLASH_POTION ? new PotionMeta() : new ItemMeta();
    }

    public Material getType() { return type; }
    public int getAmount() { return amount; }
    /**
     * A live map here; Bukkit returns an immutable copy.
     */
    public Map<Enchantment, Integer> getEnchantments() { return enchantments; }
    /** Any level on any item. */
    public void addUnsafeEnchantment(Enchantment e, int level) { enchantments.put(e, level); }
    public ItemMeta getItemMeta() { return meta.clone(); }
    public boolean setItemMeta(ItemMeta meta) { this.meta = meta.clone(); return true; }
}
