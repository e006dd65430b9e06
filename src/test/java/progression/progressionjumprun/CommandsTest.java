/*
 * Drives the /pjr sub-commands through the test server's console and checks the text they send
 * back, the data kept in data.yml across a restart, hologram refreshes and tab completion. Each
 * test starts with two players: Alice is an operator with record 12 and one run, and Bob has
 * record 7 and no runs.
 */
package progression.progressionjumprun;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CommandsTest extends ServerTest {

    @BeforeEach
    void startWithTwoPlayers() throws Exception {
        start(true);
        // Twenty ticks let the plug-in hook into the economy and hologram services, which it does
        // on the twentieth tick after starting.
        run("join Alice", "join Bob", "op Alice", "tick 20");
        record("Alice", 12);
        record("Bob", 7);
        Main.getInstance().getDataManager().incrementRuns(player("Alice").getUniqueId());
    }

    @Test
    void noOrAnUnknownSubCommandShowsTheHelp() {
        String help = run("pjr");
        assertTrue(help.startsWith("[console] === ProgressionJumpRun ==="));
        assertTrue(help.contains("[console] /pjr monthlyreset - Monatliche Belohnungen manuell ausschütten"));
        // An unknown sub-command such as jump prints exactly the same help as a bare /pjr.
        assertEquals(help, run("pjr jump"));
    }

    @Test
    void statsShowOwnOrNamedRecordAndTheConsoleMustNameOne() {
        assertTrue(run("as Alice pjr stats").contains(
                "[Alice] === Stats: Alice ===\n[Alice] Rekord: 12 Blöcke\n[Alice] Gesamte Runs: 1\n"));
        assertTrue(run("as Alice pjr stats Bob").contains("[Alice] Rekord: 7 Blöcke\n[Alice] Gesamte Runs: 0\n"));
        // The console has no record of its own, so without a name it only gets the usage line.
        assertTrue(run("pjr stats").contains("[console] Usage: /pjr stats <Spieler>"));
    }

    @Test
    void recordsAndRunsAreThereAgainAfterARestart() throws Exception {
        // The new server reads the saved records and runs back from the same folder once Alice has
        // joined again.
        run("stop");
        start(true);
        run("join Alice");
        assertTrue(run("as Alice pjr stats").contains("[Alice] Rekord: 12 Blöcke\n[Alice] Gesamte Runs: 1\n"));
    }

    @Test
    void resetOnePlayerOrAllIsKeptInDataYmlAndRefreshesHolograms() {
        // A stats hologram is set up first so the reset can be seen refreshing it.
        run("as Alice pjr set stats top");
        assertTrue(run("as Alice pjr reset Bob").contains("[Alice] [PJR] Rekord von Bob zurückgesetzt!"));
        assertTrue(run("pjr stats Bob").contains("Rekord: 0 Blöcke"));
        assertTrue(run("pjr stats Alice").contains("Rekord: 12 Blöcke"));

        String all = run("pjr reset all");
        assertTrue(all.contains("[hologram pjr_top] Noch keine Einträge."));
        assertTrue(all.contains("[console] [PJR] Alle Rekorde & Runs wurden zurückgesetzt!"));
        // The stop writes data.yml, and a full reset leaves no record or runs key for Alice rather
        // than zeros.
        run("stop");
        YamlConfiguration data = YamlConfiguration.loadConfiguration(file("data.yml"));
        assertFalse(data.contains("records." + player("Alice").getUniqueId()));
        assertFalse(data.contains("runs." + player("Alice").getUniqueId()));
    }

    @Test
    void resetAndReloadNeedAdminAndResetAName() {
        assertTrue(run("as Bob pjr reset Alice").contains("[Bob] [PJR] Dazu hast du keine Rechte!"));
        assertTrue(run("as Bob pjr reload").contains("[Bob] [PJR] Dazu hast du keine Rechte!"));
        // An admin without a target gets only the usage line, and the record check after it shows
        // that none of the refused or incomplete resets changed anything.
        assertTrue(run("as Alice pjr reset").contains("[Alice] Usage: /pjr reset <Spieler|all>"));
        assertTrue(run("pjr stats Alice").contains("Rekord: 12 Blöcke"));
    }

    @Test
    void reloadReadsConfigHologramDesignAndMonthlyRewardsAgain() throws Exception {
        run("as Alice pjr set stats top");
        // These edits change the files written at the first start, so the reload has new text to
        // pick up.
        edit("config.yml", "Konfiguration neu geladen!", "Neu eingelesen!");
        edit("statshologram.yml", "Jump Run Rekorde", "Bestenliste");
        edit("monthly.yml", "coins: 500", "coins: 42");

        String reload = run("as Alice pjr reload");
        assertTrue(reload.contains("[Alice] [PJR] Neu eingelesen!"));
        assertTrue(reload.contains("[hologram pjr_top] 🏆 Bestenliste 🏆"));
        // Alice holds the best record, 12, so she alone gets the edited reward of 42.
        assertTrue(run("pjr monthlyreset").contains("[ProgressionAPI] Alice +42 (monthly_reward) = 42"));
    }

    @Test
    void tabCompletesSubCommandsWordsNamesAndHologramIds() {
        run("as Alice pjr set stats top");
        assertTrue(run("tab Alice pjr ").contains(
                "[Alice] tab: give, reload, stats, reset, set, remove, monthlyreset"));
        // Only sub-commands starting with the typed prefix are offered, in the order of the full
        // list.
        assertTrue(run("tab Alice pjr re").contains("[Alice] tab: reload, reset, remove"));
        assertTrue(run("tab Alice pjr give ").contains("[Alice] tab: plate"));
        // Arguments are completed too: reset offers all and then known names, stats b matches Bob
        // regardless of case, and remove stats offers existing hologram ids.
        assertTrue(run("tab Alice pjr reset ").contains("[Alice] tab: all, Alice, Bob"));
        assertTrue(run("tab Alice pjr stats b").contains("[Alice] tab: Bob"));
        assertTrue(run("tab Alice pjr remove stats ").contains("[Alice] tab: top"));
    }
}
