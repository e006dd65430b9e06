/*
 * Supplies the text design and timing settings for the records hologram from statshologram.yml in
 * the plugin data folder. load makes sure the file exists by copying the bundled resource or by
 * writing built-in defaults. It then reads the file with the bundled copy as fallback defaults.
 * The getters translate '&' colour codes and fill placeholders each time a line is requested.
 */
package progression.progressionjumprun;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Lädt und verwaltet statshologram.yml
 */
public class HologramConfig {

    private final Main plugin;
    private File file;
    private FileConfiguration config;

    public HologramConfig(Main plugin) {
        this.plugin = plugin;
        load();
    }

    public void load() {
        file = new File(plugin.getDataFolder(), "statshologram.yml");
        if (!file.exists()) {
            if (plugin.getResource("statshologram.yml") != null)
                plugin.saveResource("statshologram.yml", false);
            else
                createDefault();
        }
        // Values missing from the user file fall back first to the bundled resource, then to the
        // literal fallback passed in each getter.
        config = YamlConfiguration.loadConfiguration(file);
        InputStream defStream = plugin.getResource("statshologram.yml");
        if (defStream != null) {
            config.setDefaults(YamlConfiguration.loadConfiguration(
                    new InputStreamReader(defStream)));
        }
    }

    private void createDefault() {
        try {
            plugin.getDataFolder().mkdirs();
            // The empty new file is loaded, filled and saved, so an editable template exists on
            // disk.
            file.createNewFile();
            FileConfiguration def = YamlConfiguration.loadConfiguration(file);
            def.set("update-interval", 30);
            def.set("top-count", 15);
            def.set("design.title",     "&6&l🏆 Jump Run Rekorde 🏆");
            def.set("design.separator", "&8&m--------------------");
            def.set("design.entry",     "&e#{rank} &f{player} &7– &a{blocks} &7Blöcke");
            def.set("design.entry-1",   "&6&l🥇 &f{player} &7– &a{blocks} &7Blöcke");
            def.set("design.entry-2",   "&7&l🥈 &f{player} &7– &a{blocks} &7Blöcke");
            def.set("design.entry-3",   "&c&l🥉 &f{player} &7– &a{blocks} &7Blöcke");
            def.set("design.footer",    "&8Letzte Aktualisierung: &7{time}");
            def.save(file);
        } catch (IOException e) {
            plugin.getLogger().severe("[PJR] Fehler beim Erstellen von statshologram.yml: " + e.getMessage());
        }
    }

    private String color(String s) {
        return ChatColor.translateAlternateColorCodes('&', s);
    }

    /**
     * Interval is in seconds; HologramManager multiplies it by 20, so the default 30 gives 600
     * ticks.
     */
    public int getUpdateInterval() { return config.getInt("update-interval", 30); }
    public int getTopCount()       { return config.getInt("top-count", 15); }

    public String getTitle() {
        return color(config.getString("design.title", "&6&lTop Rekorde"));
    }
    public String getSeparator() {
        return color(config.getString("design.separator", "&8&m--------------------"));
    }
    public String getFooter() {
        // Taken at call time, so each rebuild shows when it ran, as hours:minutes:seconds in
        // server local time.
        String time = LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss"));
        return color(config.getString("design.footer", "&8{time}").replace("{time}", time));
    }
    /**
     * Formatiert einen Eintrag der Rangliste; Platz 1-3 haben eigene Vorlagen.
     */
    public String formatEntry(int rank, String playerName, int blocks) {
        String template;
        // A rank template is used only when its key is set and non-empty; rank 2 uses
        // design.entry-2, while rank 4, or rank 2 with an empty entry-2, uses design.entry.
        if (rank == 1 && !config.getString("design.entry-1", "").isEmpty())
            template = config.getString("design.entry-1");
        else if (rank == 2 && !config.getString("design.entry-2", "").isEmpty())
            template = config.getString("design.entry-2");
        else if (rank == 3 && !config.getString("design.entry-3", "").isEmpty())
            template = config.getString("design.entry-3");
        else
            template = config.getString("design.entry", "&e#{rank} &f{player} &7– &a{blocks} &7Blöcke");

        // Placeholders are filled before colour translation: rank 4, player abc and 120 blocks
        // under the default entry give "&e#4 &fabc &7– &a120 &7Blöcke", whose & codes then become
        // colours.
        return color(template
                .replace("{rank}",   String.valueOf(rank))
                .replace("{player}", playerName)
                .replace("{blocks}", String.valueOf(blocks)));
    }
}
