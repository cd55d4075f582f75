// Stand-in for Bukkit's JavaPlugin, set up by the stand-in Server from plugin.yml.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class JavaPlugin {

    private Server server;
    private File   dataFolder;
    private Logger logger;
    private FileConfiguration config;
    private final Map<String, Command> commands = new HashMap<>();

    // Called by the server before onEnable.
    public void init(Server server, String name, File dataFolder, Set<String> commandNames) {
        this.server = server;
        this.dataFolder = dataFolder;
        commandNames.forEach(command -> commands.put(command, new Command()));
        logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            public void publish(LogRecord record) {
                server.show("console", "[" + record.getLevel() + "] [" + name + "] " + record.getMessage());
            }
            public void flush() {}
            public void close() {}
        });
    }

    public void onEnable()  {}
    public void onDisable() {}

    // Copies config.yml from the plug-in's jar unless the data folder has one already.
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) return;
        dataFolder.mkdirs();
        try (InputStream in = getClass().getResourceAsStream("/config.yml")) {
            Files.copy(in, file.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public FileConfiguration getConfig() {
        // Bukkit's getConfig also sets the jar's config.yml as defaults, so a key missing from the
        // file falls back to it; here the getter's own default applies.
        if (config == null) config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
        return config;
    }

    public File getDataFolder()             { return dataFolder; }
    public Logger getLogger()               { return logger; }
    public Command getCommand(String name)  { return commands.get(name); }
    public Server getServer()               { return server; }
}
