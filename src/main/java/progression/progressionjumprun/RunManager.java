package progression.progressionjumprun;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

/**
 * Verwaltet alle aktiven Jump Run Sessions.
 *
 * Kernlogik:
 * - Startet einen Lauf an einer Pressure Plate
 * - Spawnt Glasblöcke vor dem Spieler (max. 3 Blöcke in der Queue)
 * - Löscht Blöcke hinter dem Spieler sobald er einen weiteren sicher betritt
 * - Erkennt wenn der Spieler fällt und beendet den Lauf
 */
public class RunManager {

    private final Main plugin;

    // UUID -> PlayerRun (eine Instanz pro Spieler)
    private final Map<UUID, PlayerRun> activeRuns = new HashMap<>();

    // UUID -> Task für Actionbar-Anzeige
    private final Map<UUID, BukkitTask> actionbarTasks = new HashMap<>();

    // UUID -> letzte bekannte Y-Koordinate
    private final Map<UUID, Double> lastY = new HashMap<>();

    // Repeating Task für Fall-Erkennung
    private BukkitTask fallDetectionTask;

    public RunManager(Main plugin) {
        this.plugin = plugin;
        // Fall detection runs for the manager's whole lifetime, across all players, until
        // cleanup() cancels it.
        startFallDetection();
    }

    // -------------------------------------------------------------------------
    // Öffentliche API
    // -------------------------------------------------------------------------

    /**
     * Startet einen neuen Jump Run für einen Spieler.
     *
     * @param player Der Spieler
     * @param plateLocation Position der Pressure Plate
     */
    public void startRun(Player player, Location plateLocation) {
        // Vorherigen Lauf abbrechen falls vorhanden
        if (activeRuns.containsKey(player.getUniqueId())) {
            // The old run's blocks and tasks are removed before the new run replaces the map
            // entry. Its countdown then stops at its identity check.
            endRun(player, false);
        }

        // Neuen Run erstellen
        PlayerRun run = new PlayerRun(plateLocation);
        activeRuns.put(player.getUniqueId(), run);

        // Startblock jetzt schon spawnen (direkt unter dem Spieler)
        int startHeight = plugin.getConfigManager().getStartHeight();
        Location startBlockLoc = run.getStartBlockLocation(startHeight);
        startBlockLoc.getBlock().setType(run.getGlassMaterial());
        run.addSpawnedBlock(startBlockLoc);
        // The start block is both queue element 0 and the current block. spawnBlocksAhead needs at
        // least one element, because it reads the last entry.
        run.setCurrentPlayerBlock(startBlockLoc);

        // Spieler auf Startposition teleportieren
        Location spawnLoc = run.getStartLocation(startHeight);
        // Blickrichtung setzen (schaut in Laufrichtung)
        spawnLoc.setYaw(getFacingYaw(run.getDirection()));
        player.teleport(spawnLoc);

        // Spieler in Adventure-Modus (kann nicht abbauen), aber darf sich bewegen
        player.setGameMode(GameMode.ADVENTURE);

        if (plugin.getConfigManager().isCountdownEnabled()) {
            // Mit Countdown starten
            startCountdown(player, run);
        } else {
            // Sofort starten
            launchRun(player, run);
        }
    }

    /**
     * Startet den Countdown.
     */
    private void startCountdown(Player player, PlayerRun run) {
        run.setInCountdown(true);

        // Countdown-Task
        new BukkitRunnable() {
            // The task fires at ticks 0, 20 and 40 showing 3, 2, 1, then at tick 60 shows "go" and
            // launches, about three seconds after the start.
            int count = 3;

            @Override
            public void run() {
                // The check is by identity, so a run that was ended or replaced by a new startRun
                // stops its own countdown instead of launching a stale run.
                if (!player.isOnline() || activeRuns.get(player.getUniqueId()) != run) {
                    cancel();
                    return;
                }

                if (count > 0) {
                    String msg = count == 3 ? plugin.getConfigManager().getMessage("countdown-3") :
                                 count == 2 ? plugin.getConfigManager().getMessage("countdown-2") :
                                              plugin.getConfigManager().getMessage("countdown-1");

                    sendActionBar(player, msg);
                    player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_HAT, 1.0f, 1.0f);

                    count--;
                } else {
                    sendActionBar(player, plugin.getConfigManager().getMessage("countdown-go"));
                    player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1.0f, 2.0f);

                    run.setInCountdown(false);
                    launchRun(player, run);
                    cancel();
                }
            }
        }.runTaskTimer(plugin, 0L, 20L); // Jede Sekunde
    }

    /**
     * Startet den Lauf nach dem Countdown.
     * Füllt die Block-Queue vor dem Spieler auf.
     */
    private void launchRun(Player player, PlayerRun run) {
        // active gates both move handling and fall detection, so neither reacts during the
        // countdown.
        run.setActive(true);

        // Erste Blöcke spawnen
        spawnBlocksAhead(run);

        // Actionbar-Anzeige starten
        startActionBar(player, run);
    }

    /**
     * Spawnt Glasblöcke vor dem Spieler bis 3 Blöcke in der Queue sind.
     * Wird bei jedem Block-Wechsel aufgerufen.
     */
    private void spawnBlocksAhead(PlayerRun run) {
        int maxJump = plugin.getConfigManager().getMaxJumpDistance();
        int maxHeight = plugin.getConfigManager().getMaxHeightDiff();

        List<Location> spawned = run.getSpawnedBlocks();

        // Genug Blöcke nach vorne planen
        while (spawned.size() < 3) {
            // Each new block is placed relative to the last planned one, so direction changes add
            // up along the path. The loop tops the queue up to 3 entries: the current block plus
            // two ahead.
            Location last = spawned.get(spawned.size() - 1);

            // Richtung gelegentlich ändern (bei jedem neuen Block)
            run.updateDirection();

            Location nextBlock = run.generateNextBlock(last, maxJump, maxHeight);
            nextBlock.getBlock().setType(run.getGlassMaterial());
            run.addSpawnedBlock(nextBlock);
        }
    }

    /**
     * Verarbeitet eine Bewegung des Spielers.
     * Prüft ob er einen neuen Block betreten hat.
     */
    public void onPlayerMove(Player player, Location to) {
        UUID uuid = player.getUniqueId();
        PlayerRun run = activeRuns.get(uuid);

        if (run == null || !run.isActive()) return;

        // Block-Position des Spielers ermitteln (Block unter seinen Füßen)
        Location playerBlock = to.getBlock().getLocation().subtract(0, 1, 0);
        Location currentBlock = run.getCurrentPlayerBlock();

        if (currentBlock == null) return;

        // Gleicher Block wie bisher? Nichts tun
        if (playerBlock.equals(currentBlock)) return;

        // Prüfen ob der Spieler auf dem zweiten Block in der Queue steht
        // Queue: [currentBlock, nextBlock, ...]
        List<Location> spawned = run.getSpawnedBlocks();
        if (spawned.size() < 2) return;

        // Index 1 is the next block because index 0 is the one the player stands on. Landing on a
        // block further ahead does not count.
        Location nextBlock = spawned.get(1);

        // Nur reagieren wenn er den NÄCHSTEN Block betritt (nicht irgendeinen weiter vorne)
        if (!nextBlock.getBlock().getLocation().equals(playerBlock)) return;

        // Ältesten Block löschen (hinter dem Spieler)
        run.removeOldestBlock();

        // Aktuellen Spielerblock updaten
        run.setCurrentPlayerBlock(playerBlock);

        // Zähler für diesen Lauf erhöhen
        run.incrementBlockCount();

        // Neue Blöcke nach vorne spawnen
        spawnBlocksAhead(run);

        // --- Münzen pro Block-Intervall vergeben ---
        int totalBlocks = run.getBlockCount();
        int blockInterval = plugin.getConfigManager().getBlockInterval();
        int coinsPerInterval = plugin.getConfigManager().getCoinsPerInterval();

        // Example with interval 10: coins at 10, 20, 30 and so on. An interval of 0 or less
        // disables rewards and also avoids a modulo by zero.
        if (totalBlocks > 0 && blockInterval > 0 && totalBlocks % blockInterval == 0) {
            plugin.getLogger().info("[PJR] Gebe " + coinsPerInterval + " Münze(n) an " + player.getName()
                    + " (Block " + totalBlocks + ")");
            plugin.getEconomyHook().addCoins(player, coinsPerInterval, "jumprun_interval");
            sendActionBar(player, "§6+" + coinsPerInterval + " Münze" + (coinsPerInterval > 1 ? "n" : "") + " §8(alle " + blockInterval + " Blöcke)");
            player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 0.8f, 1.5f);
        }

        // Blockbetretenes-Soundeffekt
        player.playSound(player.getLocation(), Sound.BLOCK_GLASS_STEP, 0.5f, 1.2f);
    }

    /**
     * Startet die periodische Überwachung auf Fall.
     * Wird alle 5 Ticks ausgeführt.
     */
    private void startFallDetection() {
        fallDetectionTask = new BukkitRunnable() {
            @Override
            public void run() {
                // Iteration runs over a copy because handleFall removes entries from activeRuns,
                // which would break iterating the live map.
                for (Map.Entry<UUID, PlayerRun> entry : new HashMap<>(activeRuns).entrySet()) {
                    UUID uuid = entry.getKey();
                    PlayerRun run = entry.getValue();

                    if (!run.isActive()) continue;

                    Player player = Bukkit.getPlayer(uuid);
                    if (player == null) continue;

                    // Gefallen, wenn der Spieler mehr als 2 Blöcke unter seinem aktuellen Block ist
                    double currentY = player.getLocation().getY();
                    Location currentBlock = run.getCurrentPlayerBlock();
                    // Example: current block at Y 70 counts as a fall once the player is below Y
                    // 68.
                    if (currentBlock != null && currentY < currentBlock.getY() - 2) {
                        handleFall(player, run);
                    }

                    lastY.put(uuid, currentY);
                }
            }
        }.runTaskTimer(plugin, 0L, 5L); // Alle 5 Ticks
    }

    /**
     * Behandelt den Fall eines Spielers.
     * Beendet den aktuellen Lauf und speichert den Rekord.
     */
    public void handleFall(Player player, PlayerRun run) {
        UUID uuid = player.getUniqueId();

        // cleanup() sets active to false, so a second call for the same run returns here without
        // counting the run twice.
        if (!run.isActive()) return;

        // Fall-Schutz aktivieren
        plugin.getPlayerListener().addFallProtection(player);

        int blocks = run.getBlockCount();
        int previousRecord = plugin.getDataManager().getRecord(uuid);

        // Statistiken updaten
        plugin.getDataManager().incrementRuns(uuid);

        // Only a strictly higher count is a record. Equalling the record awards nothing.
        boolean newRecord = blocks > previousRecord;

        if (newRecord) {
            plugin.getDataManager().setRecord(uuid, blocks);

            // --- Münzen bei neuem Rekord vergeben ---
            int coinsPerRecord = plugin.getConfigManager().getCoinsOnRecord();
            plugin.getLogger().info("[PJR] Gebe " + coinsPerRecord + " Münzen an " + player.getName()
                    + " (neuer Rekord: " + blocks + ")");
            plugin.getEconomyHook().addCoins(player, coinsPerRecord, "jumprun_new_record");

            // Rekord-Nachricht
            player.sendMessage(plugin.getConfigManager().getMessage("new-record",
                "{blocks}", String.valueOf(blocks)));

            // Extra: Coins-Hinweis bei Rekord
            if (plugin.getEconomyHook().isAvailable()) {
                player.sendMessage("§6+" + coinsPerRecord + " Münzen §7für neuen Rekord! 🏆");
            }

            // Erfolgs-Sound
            player.playSound(player.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 1f, 1f);
        }

        // Lauf-ended message
        player.sendMessage(plugin.getConfigManager().getMessage("run-ended",
            "{blocks}", String.valueOf(blocks),
            "{record}", String.valueOf(newRecord ? blocks : previousRecord)));

        // Alles aufräumen
        run.cleanup();
        activeRuns.remove(uuid);
        cancelActionBar(uuid);
        lastY.remove(uuid);

        // Spieler zurück zum Startbereich teleportieren
        Location respawn = getRespawnLocation(run);

        new BukkitRunnable() {
            public void run() {
                // The player is only teleported and switched to survival if still online when the
                // delayed task runs.
                if (player.isOnline()) {
                    player.teleport(respawn);
                    player.setGameMode(GameMode.SURVIVAL);
                }
            }
        }.runTaskLater(plugin, 5L); // 5 Ticks Verzögerung
    }

    /**
     * Berechnet den Respawn-Punkt nach einem Fall.
     */
    private Location getRespawnLocation(PlayerRun run) {
        Location plateLocation = run.getPlateLocation();
        int offset = plugin.getConfigManager().getFallRespawnOffset();

        // Teleport ein paar Blöcke entgegen der Laufrichtung neben die Plate
        Location respawn = plateLocation.clone();
        BlockFace dir = run.getDirection();
        // Example: offset 3 with a final direction of EAST (modX 1) puts the respawn at plateX - 3
        // + 0.5, opposite the last running direction, one block above the plate.
        respawn.setX(respawn.getBlockX() - dir.getModX() * offset + 0.5);
        respawn.setZ(respawn.getBlockZ() - dir.getModZ() * offset + 0.5);
        respawn.setY(plateLocation.getBlockY() + 1);
        return respawn;
    }

    /**
     * Startet die Actionbar-Anzeige für einen aktiven Run.
     * Zeigt: "12/47 Blöcke  🪙 in 7"
     *
     * Zeigt optional die nächste Münz-Info wenn Economy vorhanden.
     */
    private void startActionBar(Player player, PlayerRun run) {
        UUID uuid = player.getUniqueId();
        cancelActionBar(uuid);

        BukkitTask task = new BukkitRunnable() {
            @Override
            public void run() {
                // The task ends itself once the run leaves the map. endRun and handleFall also
                // cancel it directly.
                if (!player.isOnline() || !activeRuns.containsKey(uuid)) {
                    cancel();
                    return;
                }

                int currentBlocks = run.getBlockCount();
                int recordBlocks = plugin.getDataManager().getRecord(uuid);
                // The second number is the record, or the current count once it exceeds the
                // record. Green means at or above the record.
                int displayBlocks = Math.max(currentBlocks, recordBlocks);

                String color = currentBlocks >= recordBlocks ? "§a" : "§e";
                String msg = color + currentBlocks + "§7/§6" + displayBlocks + " §7Blöcke";

                // Wenn Economy vorhanden + Intervall konfiguriert → Münz-Info anhängen
                int blockInterval = plugin.getConfigManager().getBlockInterval();
                if (plugin.getEconomyHook().isAvailable() && blockInterval > 0) {
                    // Example with interval 10: at 12 blocks it shows "in 8". At 20 blocks the
                    // result is 10, equal to the interval, so the hint is skipped right after a
                    // payout and at 0.
                    int nextCoinAt = blockInterval - (currentBlocks % blockInterval);
                    if (nextCoinAt != blockInterval) {
                        msg += "  §e🪙 §7in " + nextCoinAt;
                    }
                }

                sendActionBar(player, msg);
            }
        }.runTaskTimer(plugin, 0L, 5L);

        actionbarTasks.put(uuid, task);
    }

    private void cancelActionBar(UUID uuid) {
        BukkitTask task = actionbarTasks.remove(uuid);
        if (task != null) task.cancel();
    }

    /**
     * Sendet eine Action-Bar Nachricht (nutzt den modernen Adventure API-Weg).
     */
    private void sendActionBar(Player player, String message) {
        // '&'-Farbcodes übersetzen und als Text-Component senden
        player.sendActionBar(Component.text(
            ChatColor.translateAlternateColorCodes('&', message)
        ));
    }

    /**
     * Beendet einen Lauf ohne Auswertung.
     */
    public void endRun(Player player, boolean save) {
        UUID uuid = player.getUniqueId();
        // Calling this when no run exists is harmless: only tasks and cached values are cleared.
        PlayerRun run = activeRuns.remove(uuid);
        if (run != null) run.cleanup();
        cancelActionBar(uuid);
        lastY.remove(uuid);
    }

    /**
     * Prüft ob ein Spieler in einem aktiven Run ist.
     */
    public boolean isInRun(UUID uuid) {
        return activeRuns.containsKey(uuid);
    }

    /**
     * Gibt den aktiven Run eines Spielers zurück.
     */
    public PlayerRun getRun(UUID uuid) {
        return activeRuns.get(uuid);
    }

    /**
     * Räumt alle Runs und Tasks auf.
     */
    public void cleanup() {
        if (fallDetectionTask != null) fallDetectionTask.cancel();
        // Countdown tasks are not tracked here. After the map is cleared their identity check
        // fails and they cancel themselves.
        for (PlayerRun run : activeRuns.values()) {
            run.cleanup();
        }
        activeRuns.clear();
        for (BukkitTask task : actionbarTasks.values()) {
            task.cancel();
        }
        actionbarTasks.clear();
    }

    // --- Hilfsmethoden ---

    private float getFacingYaw(BlockFace face) {
        // Minecraft yaw 0 faces south (+Z), 90 west, 180 north and -90 east.
        return switch (face) {
            case NORTH -> 180f;
            case SOUTH -> 0f;
            case EAST -> -90f;
            case WEST -> 90f;
            default -> 0f;
        };
    }
}
