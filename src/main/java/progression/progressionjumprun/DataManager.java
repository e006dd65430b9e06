/*
 * Keeps each player's best block count and run count in data.yml, keyed by UUID under records and
 * runs. The file is read once in the constructor. The setters, incrementRuns and both resets
 * change only memory, so nothing reaches disk until save() runs, and a failed save is just logged
 * while memory keeps the changes.
 */
package progression.progressionjumprun;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Verwaltet Rekorde und Anzahl der Runs pro Spieler.
 * Speichert sie in data.yml unter dem Datenordner (records.<uuid>, runs.<uuid>).
 */
public class DataManager {

    private final Main plugin;
    private final File file;
    private final FileConfiguration data;

    public DataManager(Main plugin) {
        this.plugin = plugin;
        this.file   = new File(plugin.getDataFolder(), "data.yml");
        this.data   = YamlConfiguration.loadConfiguration(file);
    }

    // ── Rekorde & Runs ────────────────────────────────────────────

    public int getRecord(UUID uuid)             { return data.getInt("records." + uuid, 0); }
    public void setRecord(UUID uuid, int blocks) { data.set("records." + uuid, blocks); }
    public int getTotalRuns(UUID uuid)          { return data.getInt("runs." + uuid, 0); }
    /**
     * Read, add, write: with no entry yet the count starts at 0, so the first call stores 1.
     */
    public void incrementRuns(UUID uuid)        { data.set("runs." + uuid, getTotalRuns(uuid) + 1); }

    /** Alle Rekorde als Abschnitt (UUID -> Blöcke), oder null wenn es keine gibt. */
    public ConfigurationSection getRecordsSection() {
        return data.getConfigurationSection("records");
    }

    // ── Zurücksetzen ──────────────────────────────────────────────

    public void resetPlayer(UUID uuid) {
        // Setting null removes the key, after which getRecord and getTotalRuns return 0 again.
        data.set("records." + uuid, null);
        data.set("runs." + uuid, null);
    }

    public void resetAll() {
        // Drops both whole sections, so getRecordsSection() then returns null.
        data.set("records", null);
        data.set("runs", null);
    }

    // ── Persistenz ────────────────────────────────────────────────

    public void save() {
        try {
            data.save(file);
        } catch (IOException e) {
            plugin.getLogger().severe("[PJR] Fehler beim Speichern von data.yml: " + e.getMessage());
        }
    }
}
