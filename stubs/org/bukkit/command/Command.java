// Stand-in for Bukkit's PluginCommand: a command from plugin.yml, handed to the plug-in's executor
// and tab completer.
package org.bukkit.command;

import java.util.List;

public class Command {

    private CommandExecutor executor;
    private TabCompleter    completer;

    public void setExecutor(CommandExecutor executor)  { this.executor = executor; }
    public void setTabCompleter(TabCompleter completer) { this.completer = completer; }

    /**
     * A false result is ignored; Bukkit then sends the usage from plugin.yml.
     */
    public void execute(CommandSender sender, String label, String[] args) {
        executor.onCommand(sender, this, label, args);
    }

    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        return completer.onTabComplete(sender, this, alias, args);
    }
}
