/*
 * Remembers which player placed each Ender Chest, keyed by world name and block coordinates, both
 * in memory and in placements.yml. The constructor loads the file. registerPlacement and
 * removePlacement only change the map, and the file is rewritten by saveData, which ValsaZo calls
 * from onDisable. getOwner and isOwnedByOther read that same map.
 */
package de.valsazo;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class PlacementTracker {

    private final ValsaZo plugin;
    private final File dataFile;
    private FileConfiguration dataConfig;

    /**
     * Maps keys of the form "world,10,64,-5" to the UUID of the player who placed the chest there.
     */
    private final Map<String, UUID> placedChests = new HashMap<>();

    public PlacementTracker(ValsaZo plugin) {
        this.plugin = plugin;
        this.dataFile = new File(plugin.getDataFolder(), "placements.yml");
        loadData();
    }

    public void registerPlacement(Location location, UUID playerUUID) {
        placedChests.put(locationToKey(location), playerUUID);
        // Kein direktes Speichern – onDisable() speichert alles auf einmal
    }

    public UUID getOwner(Location location) {
        return placedChests.get(locationToKey(location));
    }

    public void removePlacement(Location location) {
        placedChests.remove(locationToKey(location));
        // Kein direktes Speichern – onDisable() speichert den finalen Stand
    }

    /**
     * No record counts as someone else's: a chest without an entry returns true for every breaker,
     * and only the recorded owner gets false.
     */
    public boolean isOwnedByOther(Location location, UUID breakerUUID) {
        UUID owner = getOwner(location);
        if (owner == null) return true;
        return !owner.equals(breakerUUID);
    }

    /**
     * Block coordinates make every Location inside one block share a key; x = 10.7 gives 10 and x
     * = -0.3 gives -1.
     */
    private String locationToKey(Location loc) {
        return loc.getWorld().getName() + ","
                + loc.getBlockX() + ","
                + loc.getBlockY() + ","
                + loc.getBlockZ();
    }

    /**
     * The map is cleared before reading, so calling this again replaces memory with the file
     * contents.
     */
    public void loadData() {
        if (!dataFile.exists()) {
            try {
                plugin.getDataFolder().mkdirs();
                dataFile.createNewFile();
            } catch (IOException e) {
                plugin.getLogger().severe("Could not create placements.yml: " + e.getMessage());
            }
        }
        dataConfig = YamlConfiguration.loadConfiguration(dataFile);
        placedChests.clear();

        if (dataConfig.contains("placements")) {
            // Each child of "placements" is one chest; values that do not parse as a UUID are
            // skipped silently.
            for (String key : dataConfig.getConfigurationSection("placements").getKeys(false)) {
                String uuidStr = dataConfig.getString("placements." + key);
                if (uuidStr != null) {
                    // For example "world_nether_10_64_-5" loads back as "world_nether,10,64,-5".
                    try {
                        // The saved keys use "_" in place of ","; only the three before the
                        // coordinates turn back, so a world name with "_" keeps its own.
                        placedChests.put(key.replaceAll("_(-?\\d+)_(-?\\d+)_(-?\\d+)$", ",$1,$2,$3"),
                                UUID.fromString(uuidStr));
                    } catch (IllegalArgumentException ignored) {}
                }
            }
        }
        plugin.getLogger().info("PlacementTracker: " + placedChests.size() + " Ender Chests loaded.");
    }

    public void saveData() {
        // A fresh configuration is built on every save, so removed chests do not linger in the
        // file.
        dataConfig = new YamlConfiguration();
        for (Map.Entry<String, UUID> entry : placedChests.entrySet()) {
            // loadData turns only the last three underscores back into commas.
            String safeKey = entry.getKey().replace(",", "_");
            dataConfig.set("placements." + safeKey, entry.getValue().toString());
        }
        try {
            dataConfig.save(dataFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Could not save placements.yml: " + e.getMessage());
        }
    }
}
