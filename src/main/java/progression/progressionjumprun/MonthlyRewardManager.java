/*
 * Runs a monthly reward cycle for the three players with the highest block records. A timer checks
 * once a minute whether the calendar month differs from the month stored in the state file. On a
 * change it ranks the records from the data manager and pays online winners at once. It queues the
 * place keys of offline winners in the state file, broadcasts the configured messages and can
 * reset all records. Queued places are paid out when checkPendingRewards is called for that
 * player, using the reward definitions current at that moment.
 */
package progression.progressionjumprun;

import java.io.File;
import java.io.IOException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

/**
 * Verwaltet monatliche Belohnungen für die Top 3 JumpRun-Spieler.
 *
 * Konfiguration: monthly.yml (enthält alle Belohnungstypen)
 * Zustand:       monthly_state.yml (zuletzt ausgeführter Monat, offline pending)
 */
public class MonthlyRewardManager {

    private final Main plugin;

    /**
     * config holds the reward definitions and broadcast options and is replaced on every reload.
     * state holds last-auto-run and the pending.<uuid> lists and is only loaded at construction.
     */
    private File configFile;
    private FileConfiguration config;
    private File stateFile;
    private FileConfiguration state;

    /**
     * Handle of the repeating check, kept so cleanup can cancel it.
     */
    private BukkitTask autoTask;

    /**
     * Config and state must be loaded before the timer starts, because its runs read state and may
     * call distributeRewards, which reads config.
     */
    public MonthlyRewardManager(Main plugin) {
        this.plugin = plugin;
        loadConfig();
        loadState();
        scheduleAutoReward();
    }

    // ========================
    // CONFIG & STATE
    // ========================

    private void loadConfig() {
        configFile = new File(plugin.getDataFolder(), "monthly.yml");
        // The bundled default is copied only when no monthly.yml exists yet, so an edited file is
        // never overwritten.
        if (!configFile.exists()) {
            plugin.saveResource("monthly.yml", false);
        }
        config = YamlConfiguration.loadConfiguration(configFile);
    }

    /**
     * Rereads only monthly.yml. The state file and the running timer stay as they are, so pending
     * rewards and the last-run marker survive a reload.
     */
    public void reload() {
        loadConfig();
    }

    private void loadState() {
        stateFile = new File(plugin.getDataFolder(), "monthly_state.yml");
        if (!stateFile.exists()) {
            // A failure to create the file is swallowed, and the state then starts empty in
            // memory.
            try { stateFile.createNewFile(); } catch (IOException ignored) {}
        }
        state = YamlConfiguration.loadConfiguration(stateFile);
    }

    private void saveState() {
        try {
            state.save(stateFile);
        } catch (IOException e) {
            // On failure the in-memory state still applies until restart, but the change is not on
            // disk.
            plugin.getLogger().severe("[PJR] Fehler beim Speichern von monthly_state.yml!");
        }
    }

    // ========================
    // AUTO-SCHEDULER
    // ========================

    private void scheduleAutoReward() {
        // Prüft jede Minute (20 Ticks * 60 = 1200 Ticks)
        autoTask = new BukkitRunnable() {
            @Override
            public void run() {
                // The key is the year, "-" and the month value without zero padding, so month 3
                // gives "<year>-3". It only has to differ between months, not sort.
                LocalDateTime now = LocalDateTime.now();
                // Belohnung am 1. des Monats um 00:00, nachgeholt beim ersten Check danach (Server aus / Lag)
                String monthKey = now.getYear() + "-" + now.getMonthValue();
                String lastRun = state.getString("last-auto-run", "");
                // A differing key means the month changed since the last recorded run. Because
                // this runs every minute, downtime or a missed tick pays on the first check after
                // the change. Several skipped months still produce only one payout.
                if (!lastRun.equals(monthKey)) {
                    // Erster Start: erst ab dem nächsten Monatswechsel belohnen
                    if (!lastRun.isEmpty()) {
                        plugin.getLogger().info("[PJR] Automatische monatliche Belohnung wird ausgeführt...");
                        distributeRewards(null);
                    }
                    // The marker is saved right after the payout, so a restart later in the same
                    // month does not pay that month again.
                    state.set("last-auto-run", monthKey);
                    saveState();
                }
            }
        }.runTaskTimer(plugin, 1200L, 1200L);
    }

    // ========================
    // BELOHNUNGEN AUSSCHÜTTEN
    // ========================

    /**
     * Schüttet Belohnungen an die Top 3 aus und kündigt es an.
     * @param initiator Wer den Befehl ausgeführt hat (null = automatisch)
     */
    public void distributeRewards(CommandSender initiator) {
        // At most three players with positive records. Equal block counts have no defined order,
        // because they come from HashMap iteration.
        List<Map.Entry<UUID, Integer>> top = getTopPlayers(3);

        // With no records nothing is rewarded, broadcast or reset, and only a manual initiator is
        // told so.
        if (top.isEmpty()) {
            if (initiator != null) {
                initiator.sendMessage("§c[PJR] Keine Rekorde vorhanden – keine Belohnungen.");
            }
            return;
        }

        // Leaderboard-Infos für Broadcast
        String p1name = top.size() > 0 ? getName(top.get(0).getKey()) : "-";
        // With fewer than three ranked players the missing places get placeholders. With two
        // record holders, {player3} becomes "-" and {blocks3} becomes "0".
        String p2name = top.size() > 1 ? getName(top.get(1).getKey()) : "-";
        String p3name = top.size() > 2 ? getName(top.get(2).getKey()) : "-";
        int b1 = top.size() > 0 ? top.get(0).getValue() : 0;
        int b2 = top.size() > 1 ? top.get(1).getValue() : 0;
        int b3 = top.size() > 2 ? top.get(2).getValue() : 0;

        // Belohnungen ausschütten
        for (int i = 0; i < Math.min(top.size(), 3); i++) {
            // Index i maps to the rewards key place-1 to place-3, so the highest record gets
            // place-1.
            UUID uuid = top.get(i).getKey();
            String place = "place-" + (i + 1);
            rewardPlayer(uuid, place);
        }

        // Ankündigung
        if (config.getBoolean("broadcast.enabled", true)) {
            // Each line gets all six placeholders replaced and & codes translated. A missing or
            // empty list broadcasts nothing.
            List<String> msgs = config.getStringList("broadcast.messages");
            for (String msg : msgs) {
                String formatted = color(msg
                        .replace("{player1}", p1name).replace("{blocks1}", String.valueOf(b1))
                        .replace("{player2}", p2name).replace("{blocks2}", String.valueOf(b2))
                        .replace("{player3}", p3name).replace("{blocks3}", String.valueOf(b3))
                );
                Bukkit.broadcastMessage(formatted);
            }
        }

        // Rekorde zurücksetzen
        if (config.getBoolean("reset-records-after-reward", true)) {
            // This runs last, after ranking, rewards and broadcast, because resetAll clears the
            // records that getTopPlayers ranked. Holograms are refreshed so they drop the old
            // ranking.
            plugin.getDataManager().resetAll();
            if (plugin.getHologramManager() != null) {
                plugin.getHologramManager().updateAll();
            }
            plugin.getLogger().info("[PJR] Monatliche Rekorde zurückgesetzt.");
        }

        if (initiator != null) {
            initiator.sendMessage("§a[PJR] §fMonatliche Belohnungen wurden ausgeschüttet!");
        }
    }

    /**
     * Gibt einem Spieler seine Belohnung für den jeweiligen Platz.
     */
    private void rewardPlayer(UUID uuid, String place) {
        // A place without a rewards section gives nothing and queues nothing.
        ConfigurationSection section = config.getConfigurationSection("rewards." + place);
        if (section == null) return;

        boolean rewardOffline = config.getBoolean("reward-offline-players", true);
        Player online = Bukkit.getPlayer(uuid);

        // Online players are paid immediately. Offline players get the place queued, unless
        // reward-offline-players is false, in which case that place is skipped entirely.
        if (online != null && online.isOnline()) {
            giveReward(online, section);
        } else if (rewardOffline) {
            storePendingReward(uuid, place);
        }
    }

    /**
     * Vergibt alle Belohnungselemente an einen Spieler.
     */
    private void giveReward(Player player, ConfigurationSection section) {
        // 1. Coins
        long coins = section.getLong("coins", 0);
        // Configured coins are skipped without notice when the economy hook reports it is
        // unavailable.
        if (coins > 0 && plugin.getEconomyHook().isAvailable()) {
            plugin.getEconomyHook().addCoins(player, coins, "monthly_reward");
            player.sendMessage("§6[PJR] §f+" + coins + " Münzen für deine monatliche Platzierung!");
        }

        // 2. Titel
        String title = section.getString("title", "");
        if (!title.isEmpty()) {
            // Timings are in ticks: 10 to fade in, 80 to stay, 20 to fade out.
            player.sendTitle(
                    color(title),
                    color("§7Monatliche JumpRun Belohnung"),
                    10, 80, 20
            );
            player.sendMessage("§6[PJR] §fDu hast den Titel §r" + color(title) + " §ferhalten!");
        }

        // 3. Items
        List<?> itemList = section.getList("items");
        // Entries of a YAML list usually load as plain maps, so both the map form and the section
        // form are handled. Entries of any other type are ignored.
        if (itemList != null) {
            for (Object obj : itemList) {
                if (obj instanceof ConfigurationSection itemSection) {
                    ItemStack item = buildItemFromSection(itemSection);
                    if (item != null) {
                        // addItem returns the stacks that did not fit, and those are dropped at
                        // the player's feet so a full inventory loses nothing.
                        player.getInventory().addItem(item).values()
                                .forEach(rest -> player.getWorld().dropItemNaturally(player.getLocation(), rest));
                    }
                } else if (obj instanceof Map<?, ?> map) {
                    ItemStack item = buildItemFromMap(map);
                    if (item != null) {
                        player.getInventory().addItem(item).values()
                                .forEach(rest -> player.getWorld().dropItemNaturally(player.getLocation(), rest));
                    }
                }
            }
        }

        // Sent on every call, even when the section produced no coins, title or items.
        player.sendMessage("§6§l[PJR] 🏆 §fGlückwunsch zu deiner monatlichen Platzierung!");
    }

    // ========================
    // ITEM BAUEN
    // ========================

    private ItemStack buildItemFromSection(ConfigurationSection s) {
        // An unknown material returns null and the entry is skipped, whereas the map form falls
        // back to STONE.
        Material mat = Material.matchMaterial(s.getString("material", "STONE"));
        if (mat == null) return null;
        int amount = s.getInt("amount", 1);
        String name = s.getString("name", "");
        List<String> lore = s.getStringList("lore");
        return buildItem(mat, amount, name, lore);
    }

    private ItemStack buildItemFromMap(Map<?, ?> map) {
        Object matObj = map.get("material");
        Material mat = Material.matchMaterial(matObj != null ? String.valueOf(matObj) : "STONE");
        if (mat == null) mat = Material.STONE;
        Object amountObj = map.get("amount");
        // The amount is parsed from its string form, so a non-numeric value throws
        // NumberFormatException out of giveReward.
        int amount = amountObj != null ? Integer.parseInt(String.valueOf(amountObj)) : 1;
        Object nameObj = map.get("name");
        String name = nameObj != null ? String.valueOf(nameObj) : "";
        Object loreObj = map.get("lore");
        // A lore value that is not a list counts as no lore.
        List<String> lore = loreObj instanceof List<?> l ? l.stream().map(String::valueOf).toList() : new ArrayList<>();
        return buildItem(mat, amount, name, lore);
    }

    /**
     * Names and lore have & codes translated, and italic is switched off because item names and
     * lore otherwise render italic.
     */
    private ItemStack buildItem(Material mat, int amount, String name, List<String> lore) {
        ItemStack item = new ItemStack(mat, amount);
        ItemMeta meta = item.getItemMeta();
        if (!name.isEmpty()) {
            meta.displayName(Component.text(color(name)).decoration(TextDecoration.ITALIC, false));
        }
        if (!lore.isEmpty()) {
            List<Component> loreComponents = new ArrayList<>();
            for (String line : lore) {
                loreComponents.add(Component.text(color(line)).decoration(TextDecoration.ITALIC, false));
            }
            meta.lore(loreComponents);
        }
        item.setItemMeta(meta);
        return item;
    }

    // ========================
    // OFFLINE PENDING
    // ========================

    private void storePendingReward(UUID uuid, String place) {
        // The place is appended rather than replacing earlier entries, so a player who misses two
        // payouts keeps ["place-2", "place-1"] and gets both at login. The list is saved
        // immediately.
        List<String> pending = state.getStringList("pending." + uuid.toString());
        pending.add(place);
        state.set("pending." + uuid.toString(), pending);
        saveState();
        plugin.getLogger().info("[PJR] Belohnung für " + getName(uuid) + " (offline) gespeichert.");
    }

    /**
     * Wird beim Login aufgerufen: vergibt ausstehende monatliche Belohnungen.
     */
    public void checkPendingRewards(Player player) {
        // Places are looked up in the current config at login, so edits made since queueing change
        // what is given.
        List<String> pending = state.getStringList("pending." + player.getUniqueId().toString());
        if (pending.isEmpty()) return;

        player.sendMessage("§6[PJR] §fDu hast ausstehende monatliche Belohnungen!");
        for (String place : pending) {
            ConfigurationSection section = config.getConfigurationSection("rewards." + place);
            if (section != null) giveReward(player, section);
        }
        // Setting null removes the key. The list is cleared even for places whose section no
        // longer exists, so those places are dropped.
        state.set("pending." + player.getUniqueId().toString(), null);
        saveState();
    }

    // ========================
    // HILFSMETHODEN
    // ========================

    private List<Map.Entry<UUID, Integer>> getTopPlayers(int limit) {
        // Keys must parse as UUIDs, and others are skipped through the caught
        // IllegalArgumentException. Records of zero or less never rank.
        Map<UUID, Integer> records = new HashMap<>();
        ConfigurationSection section = plugin.getDataManager().getRecordsSection();
        if (section == null) return new ArrayList<>();

        for (String key : section.getKeys(false)) {
            try {
                UUID uuid = UUID.fromString(key);
                int blocks = section.getInt(key);
                if (blocks > 0) records.put(uuid, blocks);
            } catch (IllegalArgumentException ignored) {}
        }

        // The records are sorted by blocks in descending order and cut to the limit. Records of
        // 40, 75, 12 and 60 with a limit of 3 give 75, 60, 40.
        return records.entrySet().stream()
                .sorted(Map.Entry.<UUID, Integer>comparingByValue().reversed())
                .limit(limit)
                .toList();
    }

    private String getName(UUID uuid) {
        OfflinePlayer p = Bukkit.getOfflinePlayer(uuid);
        // Falls back to "Unbekannt" when the server has no stored name for the UUID.
        return p.getName() != null ? p.getName() : "Unbekannt";
    }

    private String color(String s) {
        // Turns & colour codes into section-sign codes.
        return ChatColor.translateAlternateColorCodes('&', s);
    }

    public void cleanup() {
        // Stops the minute check. The state file is left as it is.
        if (autoTask != null) autoTask.cancel();
    }
}
