/*
 * Checks the plug-in's life cycle. Enabling writes the three default config files and the economy
 * and hologram hooks follow twenty ticks later. Stopping saves data.yml and leaves no task output
 * behind. Without ProgressionAPI the economy is reported off and holograms never hook in.
 */
package progression.progressionjumprun;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class StartStopTest extends ServerTest {

    @Test
    void startHooksInAfterTwentyTicksAndStopSavesData() throws Exception {
        assertTrue(start(true).contains("ProgressionJumpRun v1.0 enabled!"));
        assertTrue(file("config.yml").exists() && file("monthly.yml").exists()
                && file("statshologram.yml").exists());

        // Nothing is hooked through tick 19, and tick 20 brings both hooks.
        assertFalse(run("tick 19").contains("Integration aktiv"));
        String hooks = run("tick 1");
        assertTrue(hooks.contains("[PJR] ProgressionEconomy Integration aktiv!"));
        assertTrue(hooks.contains("[PJR] HologramApi Integration aktiv!"));

        run("join Alice", "op Alice", "as Alice pjr set stats");
        assertTrue(run("stop").contains("ProgressionJumpRun disabled!"));
        assertTrue(file("data.yml").exists());
        // After the stop, a minute of ticks prints nothing at all.
        assertEquals("", run("tick 1200"));
    }

    @Test
    void withoutProgressionApiEconomyAndHologramsStayOff() throws Exception {
        start(false);
        String hooks = run("tick 20");
        assertTrue(hooks.contains("[PJR] Economy deaktiviert."));
        assertFalse(hooks.contains("HologramApi Integration aktiv"));
    }
}
