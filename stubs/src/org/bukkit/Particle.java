// Stand-in for the Paper API: particle kinds (drawing them is the client's part).
package org.bukkit;

public enum Particle {
    BLOCK, CAMPFIRE_SIGNAL_SMOKE, CLOUD, DUST, END_ROD, EXPLOSION, EXPLOSION_EMITTER, FLAME, FLASH,
    HAPPY_VILLAGER, LARGE_SMOKE, PORTAL, REVERSE_PORTAL, SONIC_BOOM, SOUL_FIRE_FLAME, SQUID_INK,
    TOTEM_OF_UNDYING, WHITE_ASH;

    public static class DustOptions {
        /**
         * Colour and size are dropped here, unlike Paper, which keeps and returns them.
         */
        public DustOptions(Color color, float size) {}
    }
}
