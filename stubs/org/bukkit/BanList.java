// Stand-in for Bukkit's BanList: the server's one list of banned player names and their reasons.
package org.bukkit;

import java.time.Instant;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.profile.PlayerProfile;

public class BanList<T> {

    // As on the real server, NAME is an older by-name view of the same PROFILE list.
    public enum Type { NAME, PROFILE }

    final Map<String, String> reasons = new HashMap<>();

    // Bans without an end, the only kind ValsaZo asks for.
    public void addBan(T target, String reason, Instant expires, String source) {
        // EXPIRES and SOURCE are dropped here, unlike Bukkit.
        reasons.put(((PlayerProfile) target).getName(), reason);
    }

    public boolean isBanned(String name) { return reasons.containsKey(name); }
    public void pardon(String name)      { reasons.remove(name); }
}
