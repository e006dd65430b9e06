/*
 * Keeps a set of registered block positions as "world,x,y,z" strings. plates.yml is read in the
 * constructor and rewritten in full whenever addPlate or removePlate actually changes the set, so
 * duplicate adds and absent removes cause no write.
 */
package progression.progressionjumprun;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Verwaltet die registrierten Jump Run Platten.
 * Speichert sie bei jeder Änderung in plates.yml ("welt,x,y,z").
 */
public class PlateManager {

    private final Main plugin;
    private final File file;
    private final Set<String> plates = new LinkedHashSet<>();

    public PlateManager(Main plugin) {
        this.plugin = plugin;
        this.file   = new File(plugin.getDataFolder(), "plates.yml");
        // The LinkedHashSet keeps file order and drops duplicate entries; a missing file or list
        // gives an empty set.
        plates.addAll(YamlConfiguration.loadConfiguration(file).getStringList("plates"));
    }

    // ── Platten ───────────────────────────────────────────────────

    public void addPlate(Location loc) {
        if (plates.add(key(loc))) save();
    }

    public void removePlate(Location loc) {
        if (plates.remove(key(loc))) save();
    }

    public boolean isPlate(Location loc) {
        return plates.contains(key(loc));
    }

    private String key(Location loc) {
        // Floored block coordinates make every point in a block share one key, e.g. x = -0.5 and x
        // = -0.9 both give -1.
        return loc.getWorld().getName() + "," + loc.getBlockX() + "," + loc.getBlockY() + "," + loc.getBlockZ();
    }

    // ── Persistenz ────────────────────────────────────────────────

    private void save() {
        FileConfiguration data = new YamlConfiguration();
        data.set("plates", new ArrayList<>(plates));
        try {
            data.save(file);
        } catch (IOException e) {
            plugin.getLogger().severe("[PJR] Fehler beim Speichern von plates.yml: " + e.getMessage());
        }
    }
}
