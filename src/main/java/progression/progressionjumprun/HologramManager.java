/*
 * Keeps leaderboard holograms showing the top block records, drawn through an external hologram
 * API. Each hologram has a local ID in managedIds and an API ID of "pjr_" plus that ID. Positions
 * are persisted under holograms.<id> in stats_holograms.yml. The constructor loads that file,
 * redraws every stored hologram and starts a repeating task that redraws them all. Each redraw
 * reads the records section from the data manager, ranks it and formats lines through
 * HologramConfig.
 */
package progression.progressionjumprun;

import de.progression.progressionapi.hologram.Hologram;
import de.progression.progressionapi.hologram.HologramApi;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

/**
 * Verwaltet Statistik-Hologramme.
 * Speichert sie in stats_holograms.yml unter dem Datenordner.
 * ID-Format in der API: "pjr_<name>"
 */
public class HologramManager {

    private final Main plugin;
    private HologramApi api;
    /**
     * Local IDs without the pjr_ prefix; drives updateAll and blocks duplicate creation.
     */
    private final Set<String> managedIds = new HashSet<>();

    private File dataFile;
    private FileConfiguration data;
    private BukkitTask updateTask;

    public HologramManager(Main plugin, HologramApi api) {
        this.plugin = plugin;
        this.api    = api;
        loadData();
        // Data must be loaded before restore reads it; restore only redraws holograms the API
        // already has under the prefixed ID, and the stored coordinates are not used to recreate
        // them.
        restoreHolograms();
        startAutoUpdate();
    }

    // ── Persistenz ────────────────────────────────────────────────

    private void loadData() {
        dataFile = new File(plugin.getDataFolder(), "stats_holograms.yml");
        if (!dataFile.exists()) {
            try { dataFile.createNewFile(); } catch (IOException ignored) {}
        }
        data = YamlConfiguration.loadConfiguration(dataFile);
    }

    private void saveData() {
        try { data.save(dataFile); } catch (IOException ignored) {}
    }

    private void restoreHolograms() {
        if (!data.contains("holograms")) return;
        for (String id : data.getConfigurationSection("holograms").getKeys(false)) {
            managedIds.add(id);
            rebuildHologram(id);
        }
    }

    // ── Erstellen / Löschen ───────────────────────────────────────

    /** Erstellt ein neues Statistik-Hologramm an Position loc. */
    public boolean createHologram(String id, Location loc) {
        if (managedIds.contains(id)) return false;

        // Hologramm über die API erstellen
        try {
            // If the API rejects the ID as taken, an existing hologram with that ID is adopted;
            // creation fails only when none exists.
            api.createHologram("pjr_" + id, loc);
        } catch (IllegalArgumentException e) {
            // ID schon vergeben – wir verwalten es nun selbst
            Hologram existing = api.getHologram("pjr_" + id).orElse(null);
            if (existing == null) return false;
        }

        managedIds.add(id);
        data.set("holograms." + id + ".world", loc.getWorld().getName());
        data.set("holograms." + id + ".x",     loc.getX());
        data.set("holograms." + id + ".y",     loc.getY());
        data.set("holograms." + id + ".z",     loc.getZ());
        saveData();
        // Filled at once instead of waiting for the next timer run.
        rebuildHologram(id);
        return true;
    }

    /** Löscht ein Hologramm. */
    public boolean removeHologram(String id) {
        // Removing from the set first makes unknown IDs return false without touching the API or
        // the file.
        if (!managedIds.remove(id)) return false;
        api.deleteHologram("pjr_" + id);
        data.set("holograms." + id, null);
        saveData();
        return true;
    }

    // ── Inhalt aktualisieren ──────────────────────────────────────

    private void rebuildHologram(String id) {
        Hologram holo = api.getHologram("pjr_" + id).orElse(null);
        // Missing or deleted holograms are skipped silently, so stale IDs in managedIds raise no
        // errors.
        if (holo == null || holo.isDeleted()) return;

        // Lines are rebuilt from scratch each time: title, separator, entries, separator, footer.
        holo.clearLines();

        HologramConfig cfg = plugin.getHologramConfig();

        // Header
        holo.appendTextLine(cfg.getTitle());
        holo.appendTextLine(cfg.getSeparator());

        // Einträge
        List<Map.Entry<UUID, Integer>> top = getTopPlayers(cfg.getTopCount());
        if (top.isEmpty()) {
            holo.appendTextLine("§7Noch keine Einträge.");
        } else {
            int rank = 1;
            for (Map.Entry<UUID, Integer> entry : top) {
                String name = Bukkit.getOfflinePlayer(entry.getKey()).getName();
                // Players the server has no name for get a placeholder name.
                if (name == null) name = "Unbekannt";
                holo.appendTextLine(cfg.formatEntry(rank, name, entry.getValue()));
                rank++;
            }
        }

        // Footer
        holo.appendTextLine(cfg.getSeparator());
        holo.appendTextLine(cfg.getFooter());
    }

    /** Aktualisiert alle Hologramme sofort. */
    public void updateAll() {
        for (String id : managedIds) rebuildHologram(id);
    }

    // ── Auto-Update ───────────────────────────────────────────────

    private void startAutoUpdate() {
        // Seconds to ticks at 20 ticks per second; the first run also waits one full interval.
        int ticks = plugin.getHologramConfig().getUpdateInterval() * 20;
        updateTask = new BukkitRunnable() {
            @Override public void run() { updateAll(); }
        }.runTaskTimer(plugin, ticks, ticks);
    }

    // ── Statistiken auslesen ──────────────────────────────────────

    /** Liest alle Spieler sortiert nach Blöcken (absteigend). */
    private List<Map.Entry<UUID, Integer>> getTopPlayers(int limit) {
        Map<UUID, Integer> records = new HashMap<>();

        ConfigurationSection section =
                plugin.getDataManager().getRecordsSection();
        if (section == null) return new ArrayList<>();

        for (String key : section.getKeys(false)) {
            try {
                UUID uuid   = UUID.fromString(key);
                int  blocks = section.getInt(key);
                // Non-UUID keys and records of zero or less are skipped. Records {a: 50, b: 120,
                // c: 0} with limit 15 give [b=120, a=50]; equal values come out in no fixed order.
                if (blocks > 0) records.put(uuid, blocks);
            } catch (IllegalArgumentException ignored) {}
        }

        return records.entrySet().stream()
                .sorted(Map.Entry.<UUID, Integer>comparingByValue().reversed())
                .limit(limit)
                .toList();
    }

    public Set<String> getHologramIds() {
        // Read-only view of the live set, so callers see later additions and removals.
        return Collections.unmodifiableSet(managedIds);
    }

    // ── Cleanup ───────────────────────────────────────────────────

    public void cleanup() {
        // Stops only the timer; the holograms are not deleted from the API.
        if (updateTask != null) updateTask.cancel();
    }
}
