/*
 * Plugin entry point. On enable it writes the default config, builds the placement tracker and
 * violation manager (each loading its YAML file) and a new AvoidManager, then registers
 * EnderChestListener and the /ecg executor. On disable it saves both data files. The managers are
 * reached through this instance's getters.
 */
package de.valsazo;

import org.bukkit.plugin.java.JavaPlugin;

public class ValsaZo extends JavaPlugin {

    /**
     * Set in onEnable and null before that.
     */
    private static ValsaZo instance;
    private ViolationManager  violationManager;
    private PlacementTracker  placementTracker;
    private AvoidManager      avoidManager;

    @Override
    public void onEnable() {
        instance = this;
        // Runs before the managers are built so their getConfig reads see the default values.
        saveDefaultConfig();

        placementTracker  = new PlacementTracker(this);
        violationManager  = new ViolationManager(this);
        avoidManager      = new AvoidManager();

        getServer().getPluginManager().registerEvents(new EnderChestListener(this), this);
        getCommand("ecg").setExecutor(new EcgCommand(this));

        getLogger().info("ValsaZo enabled! Max violations: "
                + getConfig().getInt("max-violations", 3));
    }

    @Override
    public void onDisable() {
        // The null checks cover an enable that failed before these managers were built.
        if (placementTracker != null) placementTracker.saveData();
        if (violationManager != null) violationManager.saveData();
        getLogger().info("ValsaZo disabled.");
    }

    public static ValsaZo getInstance() { return instance; }
    public ViolationManager getViolationManager() { return violationManager; }
    public PlacementTracker getPlacementTracker() { return placementTracker; }
    public AvoidManager     getAvoidManager()     { return avoidManager; }
}
