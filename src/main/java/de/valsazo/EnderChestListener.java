package de.valsazo;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;

/**
 * Records who placed each Ender Chest and counts a violation when a player breaks someone else's;
 * other blocks are left alone.
 */
public class EnderChestListener implements Listener {

    private final ValsaZo plugin;

    public EnderChestListener(ValsaZo plugin) {
        this.plugin = plugin;
    }

    /**
     * Only the placer of an Ender Chest is recorded, keyed by the block's location; other
     * placements are ignored.
     */
    @EventHandler
    public void onPlace(BlockPlaceEvent event) {
        if (event.getBlock().getType() != Material.ENDER_CHEST) return;
        plugin.getPlacementTracker().registerPlacement(event.getBlock().getLocation(),
                event.getPlayer().getUniqueId());
    }

    /**
     * The bypass is checked before the owner lookup, so during a bypass the lookup is skipped. The
     * record is cleared afterwards even when owners break their own chest.
     */
    @EventHandler
    public void onBreak(BlockBreakEvent event) {
        if (event.getBlock().getType() != Material.ENDER_CHEST) return;

        Player   player   = event.getPlayer();
        Location location = event.getBlock().getLocation();

        // An active bypass counts nothing; addViolation warns, bans, kicks and broadcasts itself.
        if (!plugin.getAvoidManager().isAvoiding(player.getUniqueId())
                && plugin.getPlacementTracker().isOwnedByOther(location, player.getUniqueId())) {
            plugin.getViolationManager().addViolation(player);
        }
        // The break goes through either way, so the chest and its placement are gone.
        plugin.getPlacementTracker().removePlacement(location);
    }
}
