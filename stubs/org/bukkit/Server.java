// Stand-in for a Minecraft server running Bukkit, not the real one: it loads the plug-in that
// plugin.yml names and plays the server's part from a console that reads the actions in README.md.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Bukkit's Server is an interface the platform implements; this class also runs the console loop
 * and holds the players and ban list.
 */
public class Server {

    final Map<String, Player> players = new LinkedHashMap<>();
    final BanList<Object>     bans    = new BanList<>();

    private final File        folder;
    private final PrintStream out;
    // The server's main thread: commands, events and scheduled tasks all run on it, one at a time.
    private final ScheduledExecutorService main = Executors.newSingleThreadScheduledExecutor();
    private final List<Listener> listeners = new ArrayList<>();
    private final CommandSender  console   = new CommandSender() {
        public void sendMessage(String message)   { show("console", message); }
        public boolean hasPermission(String name) { return true; }
    };
    private JavaPlugin plugin;

    public Server(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
        Bukkit.server = this;
    }

    public static void main(String[] args) throws Exception {
        new Server(new File("."), System.out).run(new BufferedReader(new InputStreamReader(System.in)));
    }

    // Enables the plug-in, carries out each line until "stop" or the end of input, then disables it.
    @SuppressWarnings("unchecked")
    public void run(BufferedReader in) throws Exception {
        Map<String, Object> descriptor = new Yaml().load(Server.class.getResourceAsStream("/plugin.yml"));
        String name = (String) descriptor.get("name");
        plugin = (JavaPlugin) Class.forName((String) descriptor.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(folder, "plugins/" + name),
                ((Map<String, Object>) descriptor.get("commands")).keySet());
        await(main.submit(plugin::onEnable));

        for (String line = in.readLine(); line != null && !line.equals("stop"); line = in.readLine()) {
            String action = line;
            if (action.startsWith("wait ")) Thread.sleep((long) (Double.parseDouble(action.substring(5)) * 1000));
            else if (!action.isBlank()) await(main.submit(() -> act(action)));
        }
        await(main.submit(plugin::onDisable));
        main.shutdownNow();
    }

    private void await(Future<?> task) throws InterruptedException {
        try {
            task.get();
        } catch (ExecutionException e) {
            show("console", "Error: " + e.getCause());
        }
    }

    private Object act(String line) throws Exception {
        String[] a = line.trim().split("\\s+");
        switch (a[0]) {
            case "join" -> {
                Player player = players.computeIfAbsent(a[1], name -> new Player(this, name));
                if (bans.isBanned(a[1])) {
                    show(a[1], "Disconnected: " + bans.reasons.get(a[1]));
                } else {
                    player.online = player.played = true;
                    show("console", a[1] + " joined the game.");
                }
            }
            case "quit" -> online(a[1]).online = false;
            case "op" -> players.computeIfAbsent(a[1], name -> new Player(this, name)).op = true;
            case "place", "break" -> {
                Block block = new Block(Material.valueOf(a[2]), new Location(() -> a[3],
                        Integer.parseInt(a[4]), Integer.parseInt(a[5]), Integer.parseInt(a[6])));
                Object event = a[0].equals("place") ? new BlockPlaceEvent(block, online(a[1]))
                                                    : new BlockBreakEvent(block, online(a[1]));
                for (Listener listener : listeners) {
                    for (Method method : listener.getClass().getMethods()) {
                        // Bukkit runs handlers in priority order and can skip cancelled events;
                        // here every public annotated method whose first parameter fits runs,
                        // listener by listener in registration order.
                        if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event)) {
                            method.invoke(listener, event);
                        }
                    }
                }
            }
            case "cmd", "tab" -> {
                CommandSender sender = a[1].equals("console") ? console : online(a[1]);
                // LINE is taken as typed, so a trailing space asks to complete an empty word.
                String[] words = line.split(" ", 3)[2].split(" ", -1);
                Command command = Objects.requireNonNull(plugin.getCommand(words[0]), "Unknown command " + words[0]);
                String[] args = Arrays.copyOfRange(words, 1, words.length);
                if (a[0].equals("cmd")) command.execute(sender, words[0], args);
                else sender.sendMessage("Tab: " + String.join(", ", command.tabComplete(sender, words[0], args)));
            }
            default -> show("console", "Unknown action: " + line);
        }
        return null;
    }

    private Player online(String name) {
        Player player = players.get(name);
        if (player == null || !player.isOnline()) throw new IllegalArgumentException(name + " is not online");
        return player;
    }

    // Prints what WHO sees, a line each, without the colour codes.
    public synchronized void show(String who, String text) {
        for (String line : text.replaceAll("§.", "").split("\n")) out.println("[" + who + "] " + line);
    }

    // The stand-in server is its own plugin manager and scheduler.
    public Server getPluginManager() { return this; }

    /**
     * The plugin argument is ignored, where Bukkit ties each listener to its plug-in.
     */
    public void registerEvents(Listener listener, JavaPlugin plugin) { listeners.add(listener); }

    /**
     * Bukkit's runTaskLater returns a BukkitTask that can cancel the run; this returns nothing and
     * counts each tick as exactly 50 ms, where real ticks can run late.
     */
    public void runTaskLater(JavaPlugin plugin, Runnable task, long ticks) {
        main.schedule(task, ticks * 50, TimeUnit.MILLISECONDS);
    }
}
