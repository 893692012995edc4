// Stand-in for the Paper API: a namespaced key such as minecraft:stone.
package org.bukkit;

/**
 * Keys are not checked for allowed characters here, unlike Paper, which rejects invalid ones.
 */
public record NamespacedKey(String getNamespace, String getKey) {
    public static NamespacedKey minecraft(String key) { return new NamespacedKey("minecraft", key); }

    @Override public String toString() { return getNamespace + ":" + getKey; }
}
