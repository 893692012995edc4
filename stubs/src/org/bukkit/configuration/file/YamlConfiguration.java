// Stand-in for the Paper API: settings in a YAML file, read and written by SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration c = new YamlConfiguration();
        try (InputStream in = Files.newInputStream(file.toPath())) {
            c.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (Exception e) {
            // A missing file is reported here too, while Bukkit passes over it silently.
            System.err.println("Cannot load " + file + ": " + e);
        }
        return c;
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration c = new YamlConfiguration();
        c.load(reader);
        return c;
    }

    @SuppressWarnings("unchecked")
    private void load(Reader reader) {
        Object root = new Yaml().load(reader);
        // A top level that is not a map silently gives an empty configuration here; Bukkit logs it
        // as an error.
        map = root instanceof Map ? (Map<String, Object>) stringKeys(root) : new LinkedHashMap<>();
    }

    /** Keys such as 1 or true become strings, so every path is a string path. */
    private static Object stringKeys(Object o) {
        if (!(o instanceof Map<?, ?> m)) return o;
        Map<String, Object> copy = new LinkedHashMap<>();
        m.forEach((k, v) -> copy.put(String.valueOf(k), stringKeys(v)));
        return copy;
    }

    @Override public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        Files.writeString(file.toPath(), new Yaml(options).dump(map), StandardCharsets.UTF_8);
    }
}
