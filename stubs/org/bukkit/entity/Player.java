// Stand-in for Bukkit's Player: a player on the stand-in Server, which prints what it is sent under
// its name.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.profile.PlayerProfile;

public class Player implements OfflinePlayer, CommandSender {

    private final Server server;
    private final String name;
    private final UUID   uuid;
    // Set by the console's join, quit and op.
    public boolean online, played, op;

    public Player(Server server, String name) {
        this.server = server;
        this.name = name;
        // An offline-mode server derives the UUID from the name, so it is the same after a restart.
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public String getName()                   { return name; }
    public UUID getUniqueId()                 { return uuid; }
    public boolean hasPlayedBefore()          { return played; }
    public boolean isOnline()                 { return online; }
    /**
     * Every permission follows op alone; Bukkit also applies permission defaults.
     */
    public boolean hasPermission(String name) { return op; }
    public PlayerProfile getPlayerProfile()   { return () -> name; }
    public void sendMessage(String message)   { server.show(name, message); }

    public void kickPlayer(String message) {
        server.show(name, "Kicked: " + message);
        online = false;
    }
}
