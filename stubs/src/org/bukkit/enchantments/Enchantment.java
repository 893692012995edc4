// Stand-in for the Paper API: enchantments, known by the game's keys.
package org.bukkit.enchantments;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;

public final class Enchantment {
    private static final Map<NamespacedKey, Enchantment> BY_KEY = new HashMap<>();

    static {
        // Only these keys resolve, and each enchantment holds just its key, with none of Paper's
        // level or target methods.
        for (String k : ("aqua_affinity bane_of_arthropods binding_curse blast_protection breach channeling density"
                + " depth_strider efficiency feather_falling fire_aspect fire_protection flame fortune frost_walker"
                + " impaling infinity knockback looting loyalty luck_of_the_sea lure mending multishot piercing power"
                + " projectile_protection protection punch quick_charge respiration riptide sharpness silk_touch smite"
                + " soul_speed sweeping_edge swift_sneak thorns unbreaking vanishing_curse wind_burst").split(" "))
            BY_KEY.put(NamespacedKey.minecraft(k), new Enchantment(NamespacedKey.minecraft(k)));
    }

    private final NamespacedKey key;

    private Enchantment(NamespacedKey key) { this.key = key; }

    public NamespacedKey getKey() { return key; }

    /** Stand-in only: the lookup behind Registry.ENCHANTMENT; null for an unknown key. */
    public static Enchantment byKey(NamespacedKey key) { return BY_KEY.get(key); }
}
