/*
 * Appends one '|'-joined line per clip moment to clip-momente.txt in the plugin data folder,
 * unless the config flag clip-momente.aktiv is false (default true). Each line holds a local
 * timestamp, two numeric codes, a title and a detail.
 */
package de.zenteto.mc;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

final class ClipMomentLogger {

    private static final DateTimeFormatter timestampFormatter = DateTimeFormatter
            .ofPattern("yyyy-MM-dd HH:mm:ss");

    private final ZentetoMC plugin;

    ClipMomentLogger(ZentetoMC plugin) {
        this.plugin = plugin;
    }

    void logClip(int code, int subCode, String title, String detail) {
        if (!plugin.getConfig().getBoolean("clip-momente.aktiv", true)) {
            return;
        }

        // For logClip(7, 6, "TOD Nr. 3", "") the line ends in "|7|6|TOD Nr. 3|" and the line
        // separator, leaving an empty detail field.
        String entry = LocalDateTime.now().format(timestampFormatter)
                + "|" + code
                + "|" + subCode
                + "|" + sanitize(title)
                + "|" + sanitize(detail)
                + System.lineSeparator();

        try {
            // CREATE makes only the file, not missing folders, so the folder is created first; a
            // failed write is only logged.
            plugin.getDataFolder().mkdirs();
            Files.writeString(new File(plugin.getDataFolder(), "clip-momente.txt").toPath(), entry,
                    StandardCharsets.UTF_8, StandardOpenOption.CREATE,
                    StandardOpenOption.APPEND);
        } catch (IOException exception) {
            plugin.getLogger().warning("clip-momente.txt: " + exception.getMessage());
        }
    }

    /**
     * Maps null to an empty field and replaces '|' and line breaks, so free text cannot add fields
     * or split an entry.
     */
    private static String sanitize(String value) {
        if (value == null)
            return "";
        return value.replace('|', '/')
                .replace('\n', ' ')
                .replace('\r', ' ')
                .strip();
    }
}
