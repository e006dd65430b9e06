/*
 * Event handlers that pass moves, quits and joins to managers fetched from the plugin on each
 * event, and that cancel fall damage for players flagged by addFallProtection. Each flag is used
 * up by that player's next fall damage, whenever it comes; other damage leaves it untouched.
 */
package progression.progressionjumprun;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Leitet Bewegung, Verlassen und Beitreten der Spieler an die Manager weiter
 * und schützt nach einem Fall vor dem nächsten Fallschaden.
 */
public class PlayerListener implements Listener {

    private final Main plugin;

    // Spieler, deren nächster Fallschaden abgefangen wird
    private final Set<UUID> fallProtection = new HashSet<>();

    public PlayerListener(Main plugin) {
        this.plugin = plugin;
    }

    // ── Fall-Schutz ───────────────────────────────────────────────

    public void addFallProtection(Player player) {
        fallProtection.add(player.getUniqueId());
    }

    @EventHandler
    public void onDamage(EntityDamageEvent event) {
        if (event.getCause() != EntityDamageEvent.DamageCause.FALL) return;
        if (!(event.getEntity() instanceof Player player)) return;
        // remove() both checks and clears the flag, so only one fall per flag is cancelled, and
        // repeated addFallProtection calls before that fall don't stack.
        if (fallProtection.remove(player.getUniqueId())) event.setCancelled(true);
    }

    // ── Bewegung / Verlassen / Beitreten ──────────────────────────

    @EventHandler
    public void onMove(PlayerMoveEvent event) {
        // Fires on every movement, head turns included; getTo() is the position being moved to.
        plugin.getRunManager().onPlayerMove(event.getPlayer(), event.getTo());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        // Ends an open run with false when its player leaves; players outside a run are ignored.
        if (plugin.getRunManager().isInRun(player.getUniqueId())) {
            plugin.getRunManager().endRun(player, false);
        }
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        plugin.getMonthlyRewardManager().checkPendingRewards(event.getPlayer());
    }
}
