// Stand-in for the Paper server: its folder, the plug-ins, the players, one world, the services,
// the scheduler's tasks and the current tick, and a console that reads one line at a time.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import de.progression.progressionapi.ProgressionAPI;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;

import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

public class Server {

    private final File folder;
    private final World world = new World();
    private final PluginManager pluginManager = new PluginManager();
    private final ServicesManager servicesManager = new ServicesManager();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<UUID, Player> online = new LinkedHashMap<>();
    private final Map<UUID, OfflinePlayer> known = new HashMap<>();
    private final List<BukkitTask> tasks = new ArrayList<>();
    private long currentTick;

    private final CommandSender console = new CommandSender() {
        @Override public void sendMessage(String message) {
            System.out.println("[console] " + ChatColor.stripColor(message));
        }
        @Override public boolean hasPermission(String permission) { return true; }
    };

    /** Enables the ProgressionAPI stand-in when asked for, then the plug-in of plugin.yml. */
    public Server(File folder, boolean progressionApi) throws ReflectiveOperationException {
        this.folder = folder;
        Bukkit.setServer(this);
        if (progressionApi) {
            enable(new ProgressionAPI(), new PluginDescriptionFile(new StringReader("name: ProgressionAPI")));
        }
        PluginDescriptionFile description = new PluginDescriptionFile(new InputStreamReader(
                Server.class.getResourceAsStream("/plugin.yml"), StandardCharsets.UTF_8));
        description.getCommands().forEach(name -> commands.put(name, new PluginCommand()));
        enable((JavaPlugin) Class.forName(description.getMain()).getConstructor().newInstance(), description);
    }

    private void enable(JavaPlugin plugin, PluginDescriptionFile description) {
        plugin.init(this, description, new File(folder, "plugins/" + description.getName()));
        pluginManager.enablePlugin(plugin);
    }

    public PluginManager getPluginManager() { return pluginManager; }
    public ServicesManager getServicesManager() { return servicesManager; }
    public PluginCommand getPluginCommand(String name) { return commands.get(name); }
    public Player getPlayer(UUID uuid) { return online.get(uuid); }
    public Collection<? extends Player> getOnlinePlayers() { return List.copyOf(online.values()); }

    public OfflinePlayer getOfflinePlayer(UUID uuid) {
        return known.getOrDefault(uuid, new OfflinePlayer(uuid, null));
    }

    /** A player who ever joined, else the offline-mode UUID of the name. */
    public OfflinePlayer getOfflinePlayer(String name) {
        for (OfflinePlayer player : known.values()) {
            if (player.getName().equalsIgnoreCase(name)) return player;
        }
        // A name no player has joined with always gets the offline-mode UUID built from the name
        // here, while Bukkit may look the name up on the web for an online-mode server.
        byte[] key = ("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8);
        return new OfflinePlayer(UUID.nameUUIDFromBytes(key), name);
    }

    public int broadcastMessage(String message) {
        System.out.println("[broadcast] " + ChatColor.stripColor(message));
        return online.size();
    }

    // ── Scheduler ────────────────────────────────────────────────

    public BukkitTask schedule(Runnable runnable, long delay, long period) {
        BukkitTask task = new BukkitTask(runnable, currentTick + delay, period);
        tasks.add(task);
        return task;
    }

    /** One tick (20 a second): every due task runs; one that throws is logged, the others go on. */
    public void tick() {
        currentTick++;
        for (BukkitTask task : new ArrayList<>(tasks)) {
            try {
                task.tick(currentTick);
            } catch (RuntimeException e) {
                System.out.println("[scheduler] task failed: " + e);
            }
        }
        tasks.removeIf(BukkitTask::isCancelled);
    }

    // ── Console ────────────────────────────────────────────────────

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."), true);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            try {
                if (!server.console(line)) return;
            } catch (RuntimeException e) {
                System.out.println("[console] " + e);
            }
        }
    }

    /** Runs one console line; any other line is a command of the console. False after stop. */
    public boolean console(String line) {
        String[] w = line.strip().split(" +");
        switch (w[0]) {
            case "join" -> join(w[1]);
            case "quit" -> {
                Player player = player(w[1]);
                pluginManager.callEvent(new PlayerQuitEvent(player));
                online.remove(player.getUniqueId());
            }
            case "op" -> player(w[1]).setOp(true);
            case "as" -> dispatch(player(w[1]), Arrays.copyOfRange(w, 2, w.length));
            case "tab" -> {
                String[] words = line.split(" ", -1);
                List<String> offers = commands.get(words[2]).tabComplete(
                        player(w[1]), words[2], Arrays.copyOfRange(words, 3, words.length));
                System.out.println("[" + w[1] + "] tab: " + String.join(", ", offers));
            }
            case "inv" -> inventory(player(w[1]));
            case "place" -> {
                Player player = player(w[1]);
                // The item in hand is always slot 0 and placing leaves it in the inventory, unlike
                // the game, which takes one from the stack outside creative mode.
                ItemStack item = player.getInventory().getContents()[0];
                Block block = block(w);
                Material before = block.getType();
                block.setType(item.getType());
                BlockPlaceEvent event = new BlockPlaceEvent(block, player, item);
                pluginManager.callEvent(event);
                if (event.isCancelled()) block.setType(before);
            }
            case "break" -> {
                Block block = block(w);
                BlockBreakEvent event = new BlockBreakEvent(block, player(w[1]));
                pluginManager.callEvent(event);
                if (!event.isCancelled()) block.setType(Material.AIR);
            }
            case "move" -> move(player(w[1]), new Location(world,
                    Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4])));
            case "tick" -> {
                for (int i = Integer.parseInt(w[1]); i > 0; i--) tick();
            }
            case "stop" -> {
                pluginManager.disablePlugins();
                return false;
            }
            default -> dispatch(console, w);
        }
        return true;
    }

    private Player player(String name) {
        for (Player player : online.values()) {
            if (player.getName().equalsIgnoreCase(name)) return player;
        }
        throw new IllegalArgumentException(name + " is not online");
    }

    private Block block(String[] w) {
        return world.getBlockAt(Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4]));
    }

    private void join(String name) {
        UUID uuid = getOfflinePlayer(name).getUniqueId();
        // Each join, a returning player's too, makes a new Player at 0.5 64 0.5, whereas the game
        // restores a returning player's saved position.
        Player player = new Player(uuid, name, new Location(world, 0.5, 64, 0.5));
        online.put(uuid, player);
        known.put(uuid, player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
    }

    private void dispatch(CommandSender sender, String[] words) {
        PluginCommand command = commands.get(words[0]);
        if (command == null) throw new IllegalArgumentException("unknown command " + words[0]);
        command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** Stepping into a pressure plate's block is a PHYSICAL interaction; a drop of more than 3 blocks hurts. */
    private void move(Player player, Location to) {
        double drop = player.getLocation().getY() - to.getY();
        // The move goes ahead even when a listener cancels the move event, unlike Bukkit, which
        // then keeps the player where they were.
        pluginManager.callEvent(new PlayerMoveEvent(player, to));
        player.setLocation(to);
        Block block = to.getBlock();
        if (block.getType().name().endsWith("PRESSURE_PLATE")) {
            pluginManager.callEvent(new PlayerInteractEvent(player, Action.PHYSICAL, block));
        }
        // Fall damage here comes from the height lost in this single move and is only printed; the
        // game builds up fall distance while falling and takes the damage from health.
        if (drop > 3) {
            EntityDamageEvent damage = new EntityDamageEvent(player, EntityDamageEvent.DamageCause.FALL);
            pluginManager.callEvent(damage);
            System.out.println("[" + player.getName() + "] fall damage " + (drop - 3)
                    + (damage.isCancelled() ? " cancelled" : ""));
        }
    }

    private void inventory(Player player) {
        for (ItemStack item : player.getInventory().getContents()) {
            ItemMeta meta = item.getItemMeta();
            List<String> lore = meta.lore().stream().map(Server::text).toList();
            System.out.println("[" + player.getName() + "] item " + item.getType() + " x" + item.getAmount()
                    + " | " + text(meta.displayName()) + " | " + String.join(" / ", lore)
                    + (meta.hasCustomModelData() ? " | model " + meta.getCustomModelData() : ""));
        }
    }

    private static String text(Component component) {
        return component == null ? "" : ChatColor.stripColor(((TextComponent) component).content());
    }
}
