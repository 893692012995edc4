// Stand-in for the Paper API: settings kept in a file.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.ConfigurationSection;

public abstract class FileConfiguration extends ConfigurationSection {
    public void setDefaults(ConfigurationSection defaults) { this.defaults = defaults; }

    public abstract void save(File file) throws IOException;
}
