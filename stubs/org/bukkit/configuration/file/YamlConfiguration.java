// Stand-in for Bukkit's YamlConfiguration: loads a YAML file into a FileConfiguration.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

    // A file that is missing or can't be read gives an empty configuration, as in Bukkit.
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            // Malformed YAML throws here; Bukkit logs it and returns an empty configuration.
            config.load("", new Yaml().load(Files.readString(file.toPath())));
        } catch (IOException ignored) {}
        return config;
    }

    // Sets each value under its dotted path, so keys such as 1 are read as text.
    private void load(String path, Object node) {
        if (node instanceof Map<?, ?> map) {
            map.forEach((key, value) -> load(path.isEmpty() ? key.toString() : path + "." + key, value));
        } else if (node != null) {
            set(path, node);
        }
    }
}
