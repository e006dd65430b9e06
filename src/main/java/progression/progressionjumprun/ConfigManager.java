/*
 * Reads plug-in settings and chat messages from config.yml, and each getter returns its built-in
 * default when the key is missing or holds another type. The configuration object is cached in a
 * field and refreshed only by reload(), so file edits take effect after reload() runs.
 */
package progression.progressionjumprun;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * Liest die Einstellungen und Nachrichten aus config.yml.
 */
public class ConfigManager {

    private final Main plugin;
    private FileConfiguration config;

    public ConfigManager(Main plugin) {
        this.plugin = plugin;
        this.config = plugin.getConfig();
    }

    /** Lädt config.yml neu. */
    public void reload() {
        plugin.reloadConfig();
        // Fetch again because reloadConfig() puts a new configuration object in place, and the old
        // reference would keep serving stale values.
        config = plugin.getConfig();
    }

    // ── Einstellungen ─────────────────────────────────────────────

    public boolean isEconomyEnabled()   { return config.getBoolean("economy", true); }
    public boolean isCountdownEnabled() { return config.getBoolean("countdown", true); }
    public int getStartHeight()         { return config.getInt("start-height", 10); }
    public int getMaxJumpDistance()     { return config.getInt("max-jump-distance", 3); }
    public int getMaxHeightDiff()       { return config.getInt("max-height-diff", 1); }
    public int getFallRespawnOffset()   { return config.getInt("fall-respawn-offset", 2); }
    public int getBlockInterval()       { return config.getInt("block-interval", 10); }
    public int getCoinsPerInterval()    { return config.getInt("coins-per-interval", 1); }
    public int getCoinsOnRecord()       { return config.getInt("coins-on-record", 5); }

    // ── Nachrichten ───────────────────────────────────────────────

    /**
     * Gibt messages.<key> mit übersetzten '&'-Farbcodes zurück.
     * replacements paarweise: Platzhalter, Wert (z.B. "{blocks}", "12").
     */
    public String getMessage(String key, String... replacements) {
        // A missing message comes back as its own key, so the gap shows in chat.
        String msg = config.getString("messages." + key, key);
        // Pairs apply in order, and each replace hits every occurrence; an odd trailing
        // placeholder is skipped, e.g. ("{a}","1","{b}") only replaces {a}.
        for (int i = 0; i + 1 < replacements.length; i += 2) {
            msg = msg.replace(replacements[i], replacements[i + 1]);
        }
        // Runs after substitution, so '&' codes inside values are coloured too.
        return ChatColor.translateAlternateColorCodes('&', msg);
    }
}
