// Stand-in for the Paper API: a section of settings; paths use dots; missing values fall back to defaults.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {
    protected Map<String, Object> map;
    protected ConfigurationSection defaults;

    public ConfigurationSection() { this(new LinkedHashMap<>(), null); }

    protected ConfigurationSection(Map<String, Object> map, ConfigurationSection defaults) {
        this.map = map;
        this.defaults = defaults;
    }

    /**
     * A nested section comes back as a raw Map here, unlike Paper, which returns a
     * ConfigurationSection.
     */
    @SuppressWarnings("unchecked")
    public Object get(String path) {
        Object v = map;
        for (String part : path.split("\\.")) v = v instanceof Map ? ((Map<String, Object>) v).get(part) : null;
        return v == null && defaults != null ? defaults.get(path) : v;
    }

    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] parts = path.split("\\.");
        Map<String, Object> m = map;
        for (int i = 0; i < parts.length - 1; i++)
            m = (Map<String, Object>) m.compute(parts[i], (k, v) -> v instanceof Map ? v : new LinkedHashMap<>());
        if (value == null) m.remove(parts[parts.length - 1]); else m.put(parts[parts.length - 1], value);
    }

    /**
     * deep is ignored and only top-level keys are returned, unlike Paper, where true also lists
     * nested paths.
     */
    public Set<String> getKeys(boolean deep) { return new LinkedHashSet<>(map.keySet()); }
    public boolean getBoolean(String path, boolean def) { return get(path) instanceof Boolean b ? b : def; }
    public int getInt(String path) { return getInt(path, 0); }
    public int getInt(String path, int def) { return get(path) instanceof Number n ? n.intValue() : def; }
    public long getLong(String path, long def) { return get(path) instanceof Number n ? n.longValue() : def; }

    public String getString(String path) {
        Object v = get(path);
        return v == null || v instanceof Map ? null : String.valueOf(v);
    }

    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        if (get(path) instanceof List<?> l) for (Object o : l) list.add(String.valueOf(o));
        return list;
    }

    @SuppressWarnings("unchecked")
    public ConfigurationSection getConfigurationSection(String path) {
        Object v = get(path);
        if (!(v instanceof Map)) return null;
        return new ConfigurationSection((Map<String, Object>) v, defaults == null ? null : defaults.getConfigurationSection(path));
    }
}
