/*
 * Counts each player's Ender Chest violations, keeps them in violations.yml and bans at the
 * configured limit. addViolation raises the count and saves. It then either sends the numbered
 * warning from config or clears the count and calls banPlayer. banPlayer warns, adds a permanent
 * profile ban, kicks and may broadcast. Every change to the counts is written to disk at once.
 */
package de.valsazo;

import java.io.File;
import java.io.IOException;
import java.time.Instant;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.BanList;
import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.profile.PlayerProfile;

public class ViolationManager {

    private final ValsaZo plugin;
    private final File dataFile;
    private final Map<UUID, Integer> violations = new HashMap<>();

    public ViolationManager(ValsaZo plugin) {
        this.plugin = plugin;
        this.dataFile = new File(plugin.getDataFolder(), "violations.yml");
        loadData();
    }

    /**
     * Returns true only when this violation caused a ban.
     */
    public boolean addViolation(Player player) {
        UUID uuid = player.getUniqueId();
        int current = violations.getOrDefault(uuid, 0) + 1;
        violations.put(uuid, current);
        saveData();

        int maxViolations = plugin.getConfig().getInt("max-violations", 3);

        // With max-violations 3, the first two calls warn and the third reaches 3, so the player
        // is banned.
        if (current >= maxViolations) {
            violations.remove(uuid); // Reset noch vor dem Ban
            saveData();
            banPlayer(player);
            return true;
        }

        // The key is numbered by the new count, so the first violation reads warning-messages.1; a
        // missing key falls back to the generic text.
        String warnMsg = plugin.getConfig().getString("warning-messages." + current,
                "&cWarning " + current + "/" + maxViolations + ": You broke someone else's Ender Chest!");
        player.sendMessage(colorize(warnMsg));
        return false;
    }

    private void banPlayer(Player player) {
        String banMessage = plugin.getConfig().getString("ban-message",
                "You have been permanently banned!\nReason: Ender Chest theft");

        // Kurze Nachricht direkt vor dem Kick
        String lastWarn = plugin.getConfig().getString("warning-messages." + plugin.getConfig().getInt("max-violations", 3),
                "&4BANNED: &cYou have been permanently banned for Ender Chest theft!");
        // Uses the warning key numbered by max-violations, so the last configured warning doubles
        // as the ban notice and is sent before the kick.
        player.sendMessage(colorize(lastWarn));

        // Ban via PlayerProfile
        BanList<PlayerProfile> profileBanList = Bukkit.getBanList(BanList.Type.PROFILE);
        // "ValsaZo" is recorded as the source of the ban entry.
        profileBanList.addBan(
                player.getPlayerProfile(),
                colorize(banMessage),
                (Instant) null,  // null = permanenter Ban
                "ValsaZo"
        );

        player.kickPlayer(colorize(banMessage));
        plugin.getLogger().warning(player.getName() + " was banned for Ender Chest theft!");

        if (plugin.getConfig().getBoolean("broadcast-on-ban", true)) {
            String broadcastMsg = plugin.getConfig().getString("broadcast-message",
                    "&4[ValsaZo] &c{player} &4has been permanently banned for Ender Chest theft!");
            // {player} is replaced before colorizing, so a name cannot add colour codes through
            // this message.
            Bukkit.broadcastMessage(colorize(broadcastMsg.replace("{player}", player.getName())));
        }
    }

    public int getViolations(UUID uuid) {
        return violations.getOrDefault(uuid, 0);
    }

    public void resetViolations(UUID uuid) {
        violations.remove(uuid);
        saveData();
    }

    /**
     * Every "&" becomes "§", including any meant literally.
     */
    private String colorize(String msg) {
        return msg.replace("&", "§");
    }

    public void loadData() {
        if (!dataFile.exists()) {
            try {
                plugin.getDataFolder().mkdirs();
                dataFile.createNewFile();
            } catch (IOException e) {
                plugin.getLogger().severe("Could not create violations.yml: " + e.getMessage());
            }
        }
        FileConfiguration config = YamlConfiguration.loadConfiguration(dataFile);
        violations.clear();

        if (config.contains("violations")) {
            // Keys that are not valid UUIDs are skipped silently.
            for (String key : config.getConfigurationSection("violations").getKeys(false)) {
                try {
                    violations.put(UUID.fromString(key), config.getInt("violations." + key));
                } catch (IllegalArgumentException ignored) {}
            }
        }
        plugin.getLogger().info("ViolationManager: " + violations.size() + " player records loaded.");
    }

    public void saveData() {
        // Built fresh from the map, so players removed by a reset or a ban disappear from the
        // file.
        FileConfiguration config = new YamlConfiguration();
        for (Map.Entry<UUID, Integer> entry : violations.entrySet()) {
            config.set("violations." + entry.getKey().toString(), entry.getValue());
        }
        try {
            config.save(dataFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Could not save violations.yml: " + e.getMessage());
        }
    }
}
