/*
 * Checks the stats hologram and the monthly rewards with four players whose records are 30, 20, 10
 * and 5; Carol leaves before any reward is paid. The hologram tests follow creation, the timed
 * refresh, reload and removal. The reward tests follow the manual and automatic payouts, the
 * payment to an offline player on joining, and the two monthly.yml switches.
 */
package progression.progressionjumprun;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class RewardsTest extends ServerTest {

    /** Alice 30, Bob 20, Carol 10 (offline), Dave 5; Alice ist Admin. */
    private void startWithRecords(boolean progressionApi) throws Exception {
        start(progressionApi);
        run("join Alice", "join Bob", "join Carol", "join Dave", "op Alice", "tick 20");
        record("Alice", 30);
        record("Bob", 20);
        record("Carol", 10);
        record("Dave", 5);
        // Carol goes offline after her record is set, so her reward has to wait for her next join.
        run("quit Carol");
    }

    @Test
    void statsHologramShowsTheTopRecordsAndIsKeptRefreshedAndRemoved() throws Exception {
        startWithRecords(true);
        String set = run("as Alice pjr set stats top");
        // Records are listed highest first, with medals for the first three places and #n from the
        // fourth on.
        assertTrue(set.startsWith("[hologram pjr_top] 🏆 Jump Run Rekorde 🏆\n"
                + "[hologram pjr_top] --------------------\n"
                + "[hologram pjr_top] 🥇 Alice – 30 Blöcke\n"
                + "[hologram pjr_top] 🥈 Bob – 20 Blöcke\n"
                + "[hologram pjr_top] 🥉 Carol – 10 Blöcke\n"
                + "[hologram pjr_top] #4 Dave – 5 Blöcke\n"
                + "[hologram pjr_top] --------------------\n"
                + "[hologram pjr_top] Letzte Aktualisierung: "), set);
        assertTrue(set.contains("[Alice] [PJR] Hologramm 'top' erstellt!"));
        YamlConfiguration stored = YamlConfiguration.loadConfiguration(file("stats_holograms.yml"));
        // Alice joined at y 64, and the hologram is stored 1.5 above her, at 65.5.
        assertEquals("65.5", stored.getString("holograms.top.y"));

        // A second hologram with an id already in use is refused.
        assertTrue(run("as Alice pjr set stats top").contains("Hologramm 'top' existiert bereits!"));
        // Refreshes come every 600 ticks after creation: none through tick 599 and one on tick
        // 600.
        assertFalse(run("tick 599").contains("[hologram"));
        assertTrue(run("tick 1").contains("[hologram pjr_top] 🥇 Alice – 30 Blöcke"));

        edit("statshologram.yml", "top-count: 15", "top-count: 2");
        // With top-count 2 the reload redraws the hologram without third-placed Carol.
        assertFalse(run("as Alice pjr reload").contains("Carol"));

        String unknown = run("as Alice pjr remove stats nix");
        assertTrue(unknown.contains("[Alice] [PJR] Hologramm 'nix' nicht gefunden!\n[Alice] Vorhandene IDs: top"));
        assertTrue(run("as Alice pjr remove stats top").contains("[Alice] [PJR] Hologramm 'top' entfernt!"));
        assertFalse(YamlConfiguration.loadConfiguration(file("stats_holograms.yml")).contains("holograms.top"));
        // A removed hologram is gone from the file and no longer refreshed.
        assertFalse(run("tick 600").contains("[hologram"));
    }

    @Test
    void withoutHologramApiSetAndRemoveSaySo() throws Exception {
        startWithRecords(false);
        // Without ProgressionAPI both hologram commands refuse with the same message.
        assertTrue(run("as Alice pjr set stats").contains("[Alice] [PJR] HolographicDisplays ist nicht aktiv!"));
        assertTrue(run("as Alice pjr remove stats top").contains("[Alice] [PJR] HolographicDisplays ist nicht aktiv!"));
    }

    @Test
    void monthlyResetRewardsTheTopThreeAndTheOfflineOneOnJoining() throws Exception {
        startWithRecords(true);
        // Thirty-six stacks of stone fill Bob's inventory, so his second-place item cannot be
        // added and is expected as a drop where he stands.
        for (int i = 0; i < 36; i++) player("Bob").getInventory().addItem(new ItemStack(Material.STONE));
        String reset = run("pjr monthlyreset", "inv Alice");
        assertTrue(reset.contains("[world] drop GOLD_INGOT x5 at 0.5 64.0 0.5"));
        assertTrue(reset.contains("[ProgressionAPI] Alice +500 (monthly_reward) = 500"));
        assertTrue(reset.contains("[Alice] title: Jump Run Champion | Monatliche JumpRun Belohnung"));
        assertTrue(reset.contains("[Alice] item DIAMOND x5 | Sieger-Diamant | Platz 1 im Jump Run"));
        assertTrue(reset.contains("[ProgressionAPI] Bob +250 (monthly_reward) = 250"));
        // Only the top three are paid, 500, 250 and 100. Dave in fourth place gets nothing, and
        // Carol gets nothing yet while offline.
        assertFalse(reset.contains("Carol +") || reset.contains("Dave +"));
        assertTrue(reset.contains("[broadcast] #1 Alice – 30 Blöcke\n[broadcast] #2 Bob – 20 Blöcke\n"
                + "[broadcast] #3 Carol – 10 Blöcke"));
        // With the default monthly.yml, records are cleared after the reward.
        assertTrue(run("pjr stats Alice").contains("Rekord: 0 Blöcke"));

        String join = run("join Carol", "inv Carol");
        assertTrue(join.contains("[ProgressionAPI] Carol +100 (monthly_reward) = 100"));
        assertTrue(join.contains("[Carol] item IRON_INGOT x5 | Bronze-Eisen | Platz 3 im Jump Run"));
        // The offline reward is paid on the first join only.
        assertFalse(run("quit Carol", "join Carol").contains("[ProgressionAPI]"));

        String none = run("pjr monthlyreset");
        // With all records cleared, a second payout finds nothing to reward.
        assertTrue(none.contains("[console] [PJR] Keine Rekorde vorhanden – keine Belohnungen."));
        assertFalse(none.contains("[ProgressionAPI]"));
    }

    @Test
    void automaticRewardCatchesUpOnAMissedMonthButNotOnTheFirstStart() throws Exception {
        startWithRecords(true);
        // On this first start, a minute of ticks brings no payout.
        assertFalse(run("tick 1200").contains("[broadcast]"));
        run("stop");
        // A last run in a long-past month makes the next start catch up on the payout, and it does
        // not repeat once caught up.
        Files.writeString(file("monthly_state.yml").toPath(), "last-auto-run: 2000-1\n");
        start(true);
        String auto = run("join Alice", "tick 1200");
        assertTrue(auto.contains("[PJR] Automatische monatliche Belohnung wird ausgeführt..."));
        assertTrue(auto.contains("[broadcast] #1 Alice – 30 Blöcke"));
        assertFalse(run("tick 1200").contains("[broadcast]"));
    }

    @Test
    void monthlyResetCanKeepRecordsAndSkipOfflinePlayers() throws Exception {
        startWithRecords(true);
        edit("monthly.yml", "reset-records-after-reward: true", "reset-records-after-reward: false");
        edit("monthly.yml", "reward-offline-players: true", "reward-offline-players: false");
        run("pjr reload", "pjr monthlyreset");
        // With both switches off the records stay, and Carol gets nothing on joining.
        assertTrue(run("pjr stats Alice").contains("Rekord: 30 Blöcke"));
        assertFalse(run("join Carol").contains("[ProgressionAPI]"));
    }
}
