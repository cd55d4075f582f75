// Stand-in for Bukkit's PlayerProfile: the ban list keeps a profile by its player's name.
package org.bukkit.profile;

public interface PlayerProfile {
    String getName();
}
