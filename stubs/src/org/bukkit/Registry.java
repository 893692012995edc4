// Stand-in for the Paper API: registries of game content by key.
package org.bukkit;

import org.bukkit.enchantments.Enchantment;

public interface Registry<T> {
    Registry<Enchantment> ENCHANTMENT = Enchantment::byKey;

    T get(NamespacedKey key);
}
