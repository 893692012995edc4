// Stand-in for the Paper API: potion types.
package org.bukkit.potion;

public enum PotionType {
    WATER, LONG_FIRE_RESISTANCE, LONG_SLOW_FALLING, STRONG_STRENGTH, STRONG_SWIFTNESS, STRONG_HEALING,
    STRONG_REGENERATION
}
