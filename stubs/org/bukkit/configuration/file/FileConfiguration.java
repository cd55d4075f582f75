// Stand-in for Bukkit's configuration API: nested maps read and written by dotted paths, kept as
// YAML by SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {

    private final Map<String, Object> map;

    public FileConfiguration() { this(new LinkedHashMap<>()); }

    private FileConfiguration(Map<String, Object> map) { this.map = map; }

    private Object get(String path) {
        Object node = map;
        for (String key : path.split("\\.")) node = node instanceof Map<?, ?> m ? m.get(key) : null;
        return node;
    }

    public boolean contains(String path) { return get(path) != null; }

    @SuppressWarnings("unchecked")
    public FileConfiguration getConfigurationSection(String path) {
        return get(path) instanceof Map<?, ?> m ? new FileConfiguration((Map<String, Object>) m) : null;
    }

    /**
     * The deep flag is ignored: only top-level keys come back, where Bukkit with true also lists
     * every nested path.
     */
    public Set<String> getKeys(boolean deep) { return map.keySet(); }

    public String getString(String path) { return getString(path, null); }

    public String getString(String path, String def) {
        Object value = get(path);
        return value != null ? value.toString() : def;
    }

    public int getInt(String path) { return getInt(path, 0); }

    public int getInt(String path, int def) { return get(path) instanceof Number n ? n.intValue() : def; }

    public boolean getBoolean(String path, boolean def) { return get(path) instanceof Boolean b ? b : def; }

    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] keys = path.split("\\.");
        Map<String, Object> node = map;
        for (int i = 0; i < keys.length - 1; i++) {
            node = (Map<String, Object>) node.computeIfAbsent(keys[i], key -> new LinkedHashMap<>());
        }
        node.put(keys[keys.length - 1], value);
    }

    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        // Bukkit's save first creates missing parent folders; this write fails if the folder does
        // not exist.
        Files.writeString(file.toPath(), new Yaml(options).dump(map));
    }
}
