/*
 * Handles the /pjr command and its tab completion. onCommand switches on the lowercased first
 * argument and hands each subcommand to the data, hologram, config or monthly reward manager
 * obtained from the plugin. Before that, depending on the subcommand, it checks the arguments, the
 * pjr.admin permission and whether the sender is a player. It always returns true, so Bukkit never
 * prints its own usage text, and unknown subcommands fall back to the help list. Tab completion
 * suggests subcommands, fixed second words, online player names and existing hologram ids,
 * filtered by a case-insensitive prefix.
 */
package progression.progressionjumprun;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class PJRCommand implements CommandExecutor, TabCompleter {

    private final Main plugin;

    public PJRCommand(Main plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // A bare /pjr shows the help list instead of an error.
        if (args.length == 0) { sendHelp(sender); return true; }

        // Lowercasing makes subcommand names case-insensitive, and second words are compared with
        // equalsIgnoreCase.
        switch (args[0].toLowerCase()) {

            // /pjr give plate
            case "give" -> {
                // The argument check comes before the permission check, so any sender who mistypes
                // sees the usage line first.
                if (args.length < 2 || !args[1].equalsIgnoreCase("plate")) {
                    sender.sendMessage("§cUsage: /pjr give plate");
                    return true;
                }
                if (!sender.hasPermission("pjr.admin")) {
                    sender.sendMessage(plugin.getConfigManager().getMessage("no-permission"));
                    return true;
                }
                // The pattern binding supplies the Player whose inventory receives the plate.
                // Console senders stop here.
                if (!(sender instanceof Player player)) {
                    sender.sendMessage("§cOnly players can use this!");
                    return true;
                }
                givePlate(player);
            }

            // /pjr reload
            case "reload" -> {
                if (!sender.hasPermission("pjr.admin")) {
                    sender.sendMessage(plugin.getConfigManager().getMessage("no-permission"));
                    return true;
                }
                // The configuration files are reread first, and holograms are updated afterwards
                // so they render with the new settings.
                plugin.getConfigManager().reload();
                plugin.getHologramConfig().load();
                plugin.getMonthlyRewardManager().reload();
                if (plugin.getHologramManager() != null) plugin.getHologramManager().updateAll();
                sender.sendMessage(plugin.getConfigManager().getMessage("reload"));
            }

            // /pjr reset <Spieler|all>
            case "reset" -> {
                if (!sender.hasPermission("pjr.admin")) {
                    sender.sendMessage(plugin.getConfigManager().getMessage("no-permission"));
                    return true;
                }
                if (args.length < 2) {
                    sender.sendMessage("§cUsage: /pjr reset <Spieler|all>");
                    return true;
                }
                // The word all in any case selects a full reset of records and runs, and any other
                // word is treated as a player name.
                if (args[1].equalsIgnoreCase("all")) {
                    plugin.getDataManager().resetAll();
                    if (plugin.getHologramManager() != null) plugin.getHologramManager().updateAll();
                    sender.sendMessage("§a[PJR] §fAlle Rekorde & Runs wurden zurückgesetzt!");
                } else {
                    // The name is resolved through Bukkit's offline-player lookup. The
                    // confirmation repeats the typed name, not a resolved one.
                    OfflinePlayer target = Bukkit.getOfflinePlayer(args[1]);
                    plugin.getDataManager().resetPlayer(target.getUniqueId());
                    if (plugin.getHologramManager() != null) plugin.getHologramManager().updateAll();
                    sender.sendMessage("§a[PJR] §fRekord von §e" + args[1] + " §fzurückgesetzt!");
                }
            }

            // /pjr stats [Spieler]
            case "stats" -> {
                // stats has no permission check. Without a name it shows the sender's own stats,
                // which a console cannot have.
                if (args.length < 2) {
                    if (!(sender instanceof Player player)) {
                        sender.sendMessage("§cUsage: /pjr stats <Spieler>");
                        return true;
                    }
                    sendStats(sender, player.getUniqueId(), player.getName());
                } else {
                    OfflinePlayer target = Bukkit.getOfflinePlayer(args[1]);
                    sendStats(sender, target.getUniqueId(), args[1]);
                }
            }

            // /pjr monthlyreset
            case "monthlyreset" -> {
                if (!sender.hasPermission("pjr.admin")) {
                    sender.sendMessage(plugin.getConfigManager().getMessage("no-permission"));
                    return true;
                }
                // Guards against a missing manager before delegating. distributeRewards then
                // reports its result to this same sender.
                if (plugin.getMonthlyRewardManager() == null) {
                    sender.sendMessage("§c[PJR] MonthlyRewardManager nicht aktiv!");
                    return true;
                }
                sender.sendMessage("§6[PJR] §fMonatliche Belohnungen werden ausgeschüttet...");
                plugin.getMonthlyRewardManager().distributeRewards(sender);
            }

            // /pjr set stats [id]
            case "set" -> {
                if (args.length < 2 || !args[1].equalsIgnoreCase("stats")) {
                    sender.sendMessage("§cUsage: /pjr set stats [id]");
                    return true;
                }
                if (!sender.hasPermission("pjr.admin")) {
                    sender.sendMessage(plugin.getConfigManager().getMessage("no-permission"));
                    return true;
                }
                if (!(sender instanceof Player player)) {
                    sender.sendMessage("§cNur Spieler können diesen Befehl nutzen!");
                    return true;
                }
                if (plugin.getHologramManager() == null) {
                    sender.sendMessage("§c[PJR] HolographicDisplays ist nicht aktiv!");
                    return true;
                }

                // The id defaults to "default", so a second /pjr set stats without an id lands in
                // the already-exists branch.
                String id = args.length >= 3 ? args[2] : "default";
                // Position: 1.5 Blöcke über der Spielerposition
                Location loc = player.getLocation().add(0, 1.5, 0);
                // createHologram returns false when the id is taken, and the message then points
                // to the matching remove command.
                boolean created = plugin.getHologramManager().createHologram(id, loc);
                if (created) {
                    sender.sendMessage("§a[PJR] §fHologramm §e'" + id + "' §ferstellt!");
                } else {
                    sender.sendMessage("§c[PJR] Hologramm '" + id + "' existiert bereits! Nutze /pjr remove stats " + id);
                }
            }

            // /pjr remove stats [id]
            case "remove" -> {
                if (args.length < 2 || !args[1].equalsIgnoreCase("stats")) {
                    sender.sendMessage("§cUsage: /pjr remove stats <id>");
                    return true;
                }
                if (!sender.hasPermission("pjr.admin")) {
                    sender.sendMessage(plugin.getConfigManager().getMessage("no-permission"));
                    return true;
                }
                if (plugin.getHologramManager() == null) {
                    sender.sendMessage("§c[PJR] HolographicDisplays ist nicht aktiv!");
                    return true;
                }

                // Uses the same default id as set, so /pjr remove stats without an id targets the
                // hologram created without one.
                String id = args.length >= 3 ? args[2] : "default";
                boolean removed = plugin.getHologramManager().removeHologram(id);
                if (removed) {
                    sender.sendMessage("§a[PJR] §fHologramm §e'" + id + "' §fentfernt!");
                } else {
                    sender.sendMessage("§c[PJR] Hologramm '" + id + "' nicht gefunden!");
                    // On a miss the existing ids are listed so the sender can correct the id.
                    Set<String> ids = plugin.getHologramManager().getHologramIds();
                    if (!ids.isEmpty()) {
                        sender.sendMessage("§7Vorhandene IDs: §e" + String.join(", ", ids));
                    }
                }
            }

            default -> sendHelp(sender);
        }
        return true;
    }

    /**
     * Record and run count come straight from the data manager, and name only fills the heading.
     */
    private void sendStats(CommandSender sender, UUID uuid, String name) {
        int record = plugin.getDataManager().getRecord(uuid);
        int runs = plugin.getDataManager().getTotalRuns(uuid);
        sender.sendMessage("§6§l=== Stats: " + name + " ===");
        sender.sendMessage("§7Rekord: §e" + record + " §7Blöcke");
        sender.sendMessage("§7Gesamte Runs: §e" + runs);
    }

    /**
     * Builds a light weighted pressure plate with a fixed name, lore and custom model data. Italic
     * is disabled on each text because it would otherwise render italic. The plate goes into the
     * inventory, and the config's give-plate message is sent.
     */
    private void givePlate(Player player) {
        ItemStack plate = new ItemStack(Material.LIGHT_WEIGHTED_PRESSURE_PLATE);
        ItemMeta meta = plate.getItemMeta();
        meta.displayName(Component.text("§6§lJump Run Platte").decoration(TextDecoration.ITALIC, false));
        meta.lore(List.of(
                Component.text("§7Platziere diese Platte um einen").decoration(TextDecoration.ITALIC, false),
                Component.text("§7Jump Run zu starten!").decoration(TextDecoration.ITALIC, false),
                Component.text("").decoration(TextDecoration.ITALIC, false),
                Component.text("§e§lProgressionJumpRun").decoration(TextDecoration.ITALIC, false)
        ));
        meta.setCustomModelData(9001);
        plate.setItemMeta(meta);
        player.getInventory().addItem(plate);
        player.sendMessage(plugin.getConfigManager().getMessage("give-plate"));
    }

    /**
     * Lists every subcommand handled in onCommand.
     */
    private void sendHelp(CommandSender sender) {
        sender.sendMessage("§6§l=== ProgressionJumpRun ===");
        sender.sendMessage("§e/pjr give plate §7- Erhalte eine Jump Run Platte");
        sender.sendMessage("§e/pjr reload §7- Lade die Konfiguration neu");
        sender.sendMessage("§e/pjr stats [Spieler] §7- Zeige Rekord & Runs");
        sender.sendMessage("§e/pjr reset <Spieler|all> §7- Setze Rekord(e) zurück");
        sender.sendMessage("§e/pjr set stats [id] §7- Erstelle Stats-Hologramm an deiner Position");
        sender.sendMessage("§e/pjr remove stats <id> §7- Entferne ein Hologramm");
        sender.sendMessage("§e/pjr monthlyreset §7- Monatliche Belohnungen manuell ausschütten");
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // The first argument is completed from the subcommand list, so "re" gives reload, reset
        // and remove.
        if (args.length == 1) {
            return filterStartsWith(List.of("give", "reload", "stats", "reset", "set", "remove", "monthlyreset"), args[0]);
        }
        if (args.length == 2) {
            // The second word depends on the subcommand. reset also offers all, and stats suggests
            // only online names even though any name is accepted.
            return switch (args[0].toLowerCase()) {
                case "give" -> filterStartsWith(List.of("plate"), args[1]);
                case "set", "remove" -> filterStartsWith(List.of("stats"), args[1]);
                case "reset" -> {
                    List<String> opts = new ArrayList<>(List.of("all"));
                    Bukkit.getOnlinePlayers().forEach(p -> opts.add(p.getName()));
                    yield filterStartsWith(opts, args[1]);
                }
                case "stats" -> {
                    List<String> opts = new ArrayList<>();
                    Bukkit.getOnlinePlayers().forEach(p -> opts.add(p.getName()));
                    yield filterStartsWith(opts, args[1]);
                }
                default -> List.of();
            };
        }
        // Only remove stats gets third-argument suggestions, taken from the current hologram ids.
        // Without a hologram manager it falls through to an empty list.
        if (args.length == 3 && args[0].equalsIgnoreCase("remove") && args[1].equalsIgnoreCase("stats")) {
            // Hologramm-IDs als Vorschlag
            if (plugin.getHologramManager() != null) {
                return filterStartsWith(new ArrayList<>(plugin.getHologramManager().getHologramIds()), args[2]);
            }
        }
        return List.of();
    }

    /**
     * Both sides are lowercased, so matching ignores case, and an empty prefix keeps every entry.
     */
    private List<String> filterStartsWith(List<String> list, String prefix) {
        return list.stream().filter(s -> s.toLowerCase().startsWith(prefix.toLowerCase())).toList();
    }
}
