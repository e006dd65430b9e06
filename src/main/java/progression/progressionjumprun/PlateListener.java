/*
 * Keeps the set of jump run plates in step with the world and starts a run when a player treads on
 * one. Placing a light weighted pressure plate with custom model data 9001 registers its block
 * location with the plate manager. Breaking any block unregisters its location. A physical
 * interaction on a registered location hands the player and the plate to the run manager.
 */
package progression.progressionjumprun;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Registriert Jump Run Platten beim Platzieren, entfernt sie beim Abbauen
 * und startet den Lauf, wenn ein Spieler eine Platte betritt.
 */
public class PlateListener implements Listener {

    private final Main plugin;

    public PlateListener(Main plugin) {
        this.plugin = plugin;
    }

    // ── Platzieren / Abbauen ──────────────────────────────────────

    @EventHandler(ignoreCancelled = true)
    public void onPlace(BlockPlaceEvent event) {
        ItemStack item = event.getItemInHand();
        if (item.getType() != Material.LIGHT_WEIGHTED_PRESSURE_PLATE) return;

        // Nur die Platte aus /pjr give plate (Custom Model Data 9001)
        ItemMeta meta = item.getItemMeta();
        if (!meta.hasCustomModelData() || meta.getCustomModelData() != 9001) return;

        plugin.getPlateManager().addPlate(event.getBlock().getLocation());
    }

    /**
     * With ignoreCancelled, a place or break that another listener has cancelled never reaches
     * these handlers, so the registry only changes when the block really changes.
     */
    @EventHandler(ignoreCancelled = true)
    public void onBreak(BlockBreakEvent event) {
        plugin.getPlateManager().removePlate(event.getBlock().getLocation());
    }

    // ── Betreten ──────────────────────────────────────────────────

    @EventHandler
    public void onStep(PlayerInteractEvent event) {
        // Treading on a pressure plate arrives as a PHYSICAL interaction, so clicks are ignored
        // here.
        if (event.getAction() != Action.PHYSICAL) return;

        Location plate = event.getClickedBlock().getLocation();
        Player player = event.getPlayer();
        if (!plugin.getPlateManager().isPlate(plate)) return;
        // Without this check, stepping on a plate again during a run would start a second one.
        if (plugin.getRunManager().isInRun(player.getUniqueId())) return;

        plugin.getRunManager().startRun(player, plate);
    }
}
