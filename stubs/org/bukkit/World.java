// Stand-in for Bukkit's World: a world is known here by its name alone.
package org.bukkit;

public interface World {
    String getName();
}
