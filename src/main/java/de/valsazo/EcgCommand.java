/*
 * Parses the /ecg admin commands. avoid grants a timed bypass through the plugin's AvoidManager
 * and schedules an expiry notice. reset clears the count held by ViolationManager and lifts a name
 * ban. info reports the count, ban state and remaining bypass time. The constructor registers this
 * same object as the tab completer, and ValsaZo then sets it as executor. A player name is
 * accepted only if that player has joined before or is online.
 */
package de.valsazo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.bukkit.BanList;
import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Handles /ecg reset, info and avoid; every subcommand and every completion needs the
 * valsazo.admin permission, and onCommand always returns true so Bukkit never prints its
 * own usage line.
 */
public class EcgCommand implements CommandExecutor, TabCompleter {

    /**
     * Gives access to the violation and avoid managers and to the plugin config, which every
     * subcommand reads through.
     */
    private final ValsaZo plugin;

    public EcgCommand(ValsaZo plugin) {
        this.plugin = plugin;
        // One object serves both roles, so completion is wired here and execution by ValsaZo right
        // after construction.
        plugin.getCommand("ecg").setTabCompleter(this);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {

        if (!sender.hasPermission("valsazo.admin")) {
            sender.sendMessage("§cYou do not have permission to use this command.");
            return true;
        }

        if (args.length < 1) {
            sendHelp(sender);
            return true;
        }

        // Lower-casing makes "AVOID" and "avoid" the same subcommand, which the equals check and
        // the switch below rely on.
        String subCmd = args[0].toLowerCase();

        // ── /ecg avoid <player> <time> ────────────────────────────────────────
        if (subCmd.equals("avoid")) {
            // avoid is handled before the general two-argument check because it needs a third
            // argument, the time.
            if (args.length < 3) {
                sender.sendMessage("§6[ValsaZo] §eUsage: /ecg avoid <player> <time>");
                sender.sendMessage("§7Time format: §e30s §7/ §e10m §7/ §e2h");
                return true;
            }

            String targetName = args[1];
            String timeArg    = args[2];
            OfflinePlayer target = Bukkit.getOfflinePlayer(targetName);

            // getOfflinePlayer yields an object even for names never seen, so the
            // hasPlayedBefore/isOnline test is what rejects unknown names.
            if (target == null || (!target.hasPlayedBefore() && !target.isOnline())) {
                sender.sendMessage("§cPlayer §e" + targetName + " §cnot found.");
                return true;
            }

            // A negative result is treated as an unreadable time; the accepted forms shown to the
            // user are "30s", "10m" and "2h".
            long durationMs = AvoidManager.parseTime(timeArg);
            if (durationMs < 0) {
                sender.sendMessage("§cInvalid time format! Use: §e30s§c, §e10m§c, §e2h");
                return true;
            }

            plugin.getAvoidManager().addAvoid(target.getUniqueId(), durationMs);
            String formatted = AvoidManager.formatTime(durationMs);

            sender.sendMessage("§a[ValsaZo] §e" + target.getName()
                    + " §acan now break any Ender Chest for §e" + formatted + "§a.");

            // The cast to Player is done only while the target is online, so an offline target
            // gets no message now.
            if (target.isOnline()) {
                ((Player) target).sendMessage("§a[ValsaZo] §eYou can now break any Ender Chest for §b" + formatted + "§e.");
            }

            // Auto-Info wenn Zeit abläuft
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                // The check runs when the task fires, so the notice goes out only if the bypass no
                // longer reads as active and the player is online then. The delay divides by 50
                // because one tick is 50 ms, so 10m = 600000 ms becomes 12000 ticks.
                if (!plugin.getAvoidManager().isAvoiding(target.getUniqueId()) && target.isOnline()) {
                    ((Player) target).sendMessage("§c[ValsaZo] §eYour Ender Chest bypass has expired.");
                }
            }, durationMs / 50L); // ms → ticks

            return true;
        }

        // reset and info need a player name; any other first word with fewer than two arguments
        // also gets the help text here.
        if (args.length < 2) {
            sendHelp(sender);
            return true;
        }

        String targetName = args[1];
        OfflinePlayer target = Bukkit.getOfflinePlayer(targetName);

        // Same lookup rule as for avoid: a name that never joined and is not online is refused.
        if (target == null || (!target.hasPlayedBefore() && !target.isOnline())) {
            sender.sendMessage("§cPlayer §e" + targetName + " §cnot found.");
            return true;
        }

        UUID uuid = target.getUniqueId();

        // An unknown subcommand reaches default only after the name resolved, so "/ecg foo Steve"
        // shows help while "/ecg foo Nobody" reports the player as not found.
        switch (subCmd) {
            case "reset" -> {
                // The count is cleared whether or not the player is banned; the pardon and its
                // message happen only when the name ban list holds an entry.
                plugin.getViolationManager().resetViolations(uuid);
                if (Bukkit.getBanList(BanList.Type.NAME).isBanned(target.getName())) {
                    Bukkit.getBanList(BanList.Type.NAME).pardon(target.getName());
                    sender.sendMessage("§a[ValsaZo] Ban for §e" + targetName + " §ahas been lifted.");
                }
                sender.sendMessage("§a[ValsaZo] Violations for §e" + targetName + " §ahave been reset.");
            }

            case "info" -> {
                int violations  = plugin.getViolationManager().getViolations(uuid);
                // The fallback of 3 matches the one ViolationManager uses, so the shown limit
                // agrees with the one that triggers a ban.
                int maxViolations = plugin.getConfig().getInt("max-violations", 3);
                boolean isBanned  = Bukkit.getBanList(BanList.Type.NAME).isBanned(target.getName());
                boolean isAvoiding = plugin.getAvoidManager().isAvoiding(uuid);
                // Fetched even when no bypass is active, but only shown in the "Yes" branch.
                long remaining    = plugin.getAvoidManager().getRemainingMs(uuid);

                sender.sendMessage("§6[ValsaZo] §eInfo for §b" + targetName + "§e:");
                sender.sendMessage("  §7Violations: §c" + violations + "§7/§c" + maxViolations);
                sender.sendMessage("  §7Banned: " + (isBanned ? "§cYes" : "§aNo"));
                sender.sendMessage("  §7Bypass active: " + (isAvoiding
                        ? "§aYes §7(§e" + AvoidManager.formatTime(remaining) + " §7remaining)"
                        : "§cNo"));
            }

            default -> sendHelp(sender);
        }

        return true;
    }

    private void sendHelp(CommandSender sender) {
        sender.sendMessage("§6[ValsaZo] §eCommands:");
        sender.sendMessage("  §7/ecg reset <player> §8- §fReset violations & unban");
        sender.sendMessage("  §7/ecg info <player> §8- §fShow violation info");
        sender.sendMessage("  §7/ecg avoid <player> <time> §8- §fAllow breaking any Ender Chest temporarily");
        sender.sendMessage("  §7Time format: §e30s §7/ §e10m §7/ §e2h");
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Without the permission nothing is suggested, matching the refusal in onCommand.
        if (!sender.hasPermission("valsazo.admin")) return new ArrayList<>();

        if (args.length == 1) {
            return Arrays.asList("reset", "info", "avoid");
        }
        // Online player names are suggested as the second word for every subcommand, including
        // unknown ones.
        if (args.length == 2) {
            List<String> players = new ArrayList<>();
            Bukkit.getOnlinePlayers().forEach(p -> players.add(p.getName()));
            return players;
        }
        // Time suggestions appear only after avoid; equalsIgnoreCase matches the lower-cased
        // dispatch in onCommand.
        if (args.length == 3 && args[0].equalsIgnoreCase("avoid")) {
            return Arrays.asList("30s", "1m", "5m", "10m", "30m", "1h");
        }
        return new ArrayList<>();
    }
}
