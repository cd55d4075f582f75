// Stand-in for Bukkit's static entry point: it answers from the running stand-in Server.
package org.bukkit;

import java.util.Collection;

import org.bukkit.entity.Player;

public final class Bukkit {

    static Server server;

    @SuppressWarnings("unchecked")
    public static <T extends BanList<?>> T getBanList(BanList.Type type) {
        return (T) server.bans;
    }

    // A name that never joined gets a player who has not played before, as on the real server.
    public static OfflinePlayer getOfflinePlayer(String name) {
        return server.players.getOrDefault(name, new Player(server, name));
    }

    public static Collection<? extends Player> getOnlinePlayers() {
        return server.players.values().stream().filter(Player::isOnline).toList();
    }

    public static void broadcastMessage(String message) {
        getOnlinePlayers().forEach(player -> player.sendMessage(message));
        server.show("console", message);
    }

    // The stand-in server is its own scheduler.
    public static Server getScheduler() { return server; }
}
