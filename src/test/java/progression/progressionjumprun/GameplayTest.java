/*
 * Plays whole jump runs on the test server: handing out and placing the plate, keeping it across
 * restarts, the countdown, jumping, falling and leaving mid-run. The helpers move Alice with
 * console lines and read her PlayerRun from the run manager. Its spawned-block list starts with
 * the block she stands on, so index 1 is the next target. Most assertions look for the world,
 * player and economy lines the server prints.
 */
package progression.progressionjumprun;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class GameplayTest extends ServerTest {

    @BeforeEach
    void startServer() throws Exception {
        start(true);
    }

    private PlayerRun alicesRun() {
        return Main.getInstance().getRunManager().getRun(player("Alice").getUniqueId());
    }

    /** Alice bekommt eine Platte, setzt sie auf 0 64 2 und betritt sie. */
    private String stepOnPlate() {
        // Moving to 0.5 64 2.5 puts her inside the plate's block at 0 64 2, which the server
        // reports as treading on it.
        return run("join Alice", "op Alice", "as Alice pjr give plate", "place Alice 0 64 2",
                "move Alice 0.5 64 2.5");
    }

    /** Alice stellt sich auf einen Block. */
    private String standOn(Location block) {
        // Centres her on the top face of the block; for 0 73 2 that is 0.5 74 2.5.
        return run("move Alice " + (block.getBlockX() + 0.5) + " " + (block.getBlockY() + 1)
                + " " + (block.getBlockZ() + 0.5));
    }

    /** Alice springt auf den nächsten Block der Queue. */
    private String jump() {
        return standOn(alicesRun().getSpawnedBlocks().get(1));
    }

    @Test
    void givePlateOnlyForAdminPlayersWithTheRightWord() {
        run("join Alice", "join Bob", "op Alice");
        assertTrue(run("as Alice pjr give plate", "inv Alice").contains(
                "[Alice] item LIGHT_WEIGHTED_PRESSURE_PLATE x1 | Jump Run Platte | Platziere diese Platte um einen"
                        + " / Jump Run zu starten! /  / ProgressionJumpRun | model 9001"));
        assertTrue(run("as Bob pjr give plate").contains("[Bob] [PJR] Dazu hast du keine Rechte!"));
        assertTrue(run("pjr give plate").contains("[console] Only players can use this!"));
        assertTrue(run("as Alice pjr give sword").contains("[Alice] Usage: /pjr give plate"));
    }

    @Test
    void placedPlateIsKeptOverARestartBreakingRemovesItAndAPlainPlateIsNone() throws Exception {
        stepOnPlate();
        // Each plate is stored in plates.yml as world,x,y,z.
        assertTrue(Files.readString(file("plates.yml").toPath()).contains("world,0,64,2"));

        // Verbietet ein anderes Plug-in Setzen und Abbauen, ändert sich auch plates.yml nicht
        server.getPluginManager().registerEvents(new Protection(), null);
        // The second place uses the plate still in Alice's first slot, since placing does not use
        // it up on this server.
        run("break Alice 0 64 2", "place Alice 6 64 6");
        String plates = Files.readString(file("plates.yml").toPath());
        assertTrue(plates.contains("world,0,64,2") && !plates.contains("world,6,64,6"), plates);

        run("stop");
        start(true);
        run("join Alice", "join Bob");
        // After the restart the protection is gone and both players get plain plates without model
        // data. Alice's plate goes on the spot plates.yml still lists, and Bob's goes on a spot
        // never registered.
        player("Alice").getInventory().addItem(new ItemStack(Material.LIGHT_WEIGHTED_PRESSURE_PLATE));
        player("Bob").getInventory().addItem(new ItemStack(Material.LIGHT_WEIGHTED_PRESSURE_PLATE));
        run("place Alice 0 64 2", "place Bob 5 64 5");
        // The switch to adventure mode shows that a run started: the plain plate on the registered
        // spot counts, and the one elsewhere does not.
        assertTrue(run("move Alice 0.5 64 2.5").contains("[Alice] gamemode ADVENTURE"));
        assertFalse(run("move Bob 5.5 64 5.5").contains("[Bob] gamemode"));

        run("break Alice 0 64 2");
        assertFalse(Files.readString(file("plates.yml").toPath()).contains("world,0,64,2"));
    }

    /** Ein Schutz-Plug-in, das Setzen und Abbauen verbietet. */
    public static class Protection implements Listener {
        @EventHandler(priority = EventPriority.LOWEST)
        public void onPlace(BlockPlaceEvent event) { event.setCancelled(true); }

        @EventHandler(priority = EventPriority.LOWEST)
        public void onBreak(BlockBreakEvent event) { event.setCancelled(true); }
    }

    @Test
    void steppingOnThePlateStartsARunAfterTheCountdown() {
        String start = stepOnPlate();
        Material glass = alicesRun().getGlassMaterial();
        // The start block is nine blocks above the plate, at y 73, and Alice lands on its top at y
        // 74.
        assertTrue(start.contains("[world] 0 73 2 " + glass));
        assertTrue(start.contains("[Alice] teleport 0.5 74.0 2.5"));
        assertTrue(start.contains("[Alice] gamemode ADVENTURE"));
        double yaw = Math.toRadians(player("Alice").getLocation().getYaw());
        BlockFace direction = alicesRun().getDirection();
        // The run's direction follows her yaw: the x step is minus the sine and the z step is the
        // cosine. So yaw 0 gives (0, 1) and yaw 90 gives (-1, 0).
        assertEquals(direction.getModX(), -Math.sin(yaw), 1e-9);
        assertEquals(direction.getModZ(), Math.cos(yaw), 1e-9);

        // Sixty ticks are three seconds, enough for 3, 2, 1 and LOS!
        String countdown = start + run("tick 60");
        for (String seen : new String[] {"actionbar: 3", "actionbar: 2", "actionbar: 1", "actionbar: LOS!",
                "sound BLOCK_NOTE_BLOCK_HAT", "sound BLOCK_NOTE_BLOCK_PLING"}) {
            assertTrue(countdown.contains("[Alice] " + seen), seen);
        }
        assertEquals(3, alicesRun().getSpawnedBlocks().size());
        assertTrue(alicesRun().isActive());
    }

    @Test
    void withoutCountdownTheRunStartsAtOnceOnTheStartBlock() throws Exception {
        Files.createDirectories(file("").toPath());
        // This replaces the config from the first start with a single key, and the second start
        // below reads it.
        Files.writeString(file("config.yml").toPath(), "countdown: false\n");
        start(true);

        String start = stepOnPlate();
        assertTrue(start.contains("[world] 0 73 2 " + alicesRun().getGlassMaterial()));
        assertTrue(start.contains("[Alice] teleport 0.5 74.0 2.5"));
        assertTrue(start.contains("[Alice] gamemode ADVENTURE"));
        assertFalse(start.contains("actionbar: 3"));
        assertEquals(3, alicesRun().getSpawnedBlocks().size());
        assertTrue(alicesRun().isActive());
    }

    @Test
    void jumpingCountsRemovesTheBlockBehindAndPaysEveryInterval() {
        stepOnPlate();
        run("tick 60");
        // Landing on the block two ahead removes nothing, and the count after the next jump is
        // still 1.
        assertFalse(standOn(alicesRun().getSpawnedBlocks().get(2)).contains("AIR"));

        String first = jump();
        assertTrue(first.contains("[world] 0 73 2 AIR"));
        assertEquals(1, alicesRun().getBlockCount());
        // Each jump removes the block behind and spawns one ahead, so the list stays at three.
        assertEquals(3, alicesRun().getSpawnedBlocks().size());

        StringBuilder jumps = new StringBuilder();
        // Nine more jumps make ten, where the interval payment of 1 is made.
        for (int i = 0; i < 9; i++) jumps.append(jump());
        assertTrue(jumps.toString().contains("[ProgressionAPI] Alice +1 (jumprun_interval) = 1"));
        assertTrue(run("tick 5").contains("[Alice] actionbar: 10/10 Blöcke"));
    }

    @Test
    void fallingEndsTheRunStoresTheRecordAndSparesTheNextFall() throws Exception {
        stepOnPlate();
        run("tick 60");
        jump();
        jump();
        PlayerRun run = alicesRun();
        Location block = run.getCurrentPlayerBlock();
        // Dropping three below the current block counts as a fall within the next ten ticks.
        run("move Alice " + (block.getX() + 0.5) + " " + (block.getY() - 3) + " " + (block.getZ() + 0.5));

        String end = run("tick 10");
        assertTrue(end.contains("[ProgressionAPI] Alice +5 (jumprun_new_record) = 5"));
        assertTrue(end.contains("[Alice] [PJR] Neuer Rekord: 2 Blöcke!"));
        assertTrue(end.contains("[Alice] [PJR] Lauf beendet: 2 Blöcke (Rekord: 2)"));
        assertEquals(3, end.split(" AIR").length - 1);
        // She is sent back two blocks against the run's direction from the plate at 0 64 2, one
        // block higher; for direction (0, 1) that is 0.5 65.0 0.5.
        double x = -run.getDirection().getModX() * 2 + 0.5;
        double z = 2 - run.getDirection().getModZ() * 2 + 0.5;
        assertTrue(end.contains("[Alice] teleport " + x + " 65.0 " + z));
        assertTrue(end.contains("[Alice] gamemode SURVIVAL"));
        // The first fall after a run, 65 down to 60, is spared with 2.0 damage cancelled; the next
        // one, 60 to 50, is not.
        assertTrue(run("move Alice 0.5 60 0.5").contains("[Alice] fall damage 2.0 cancelled"));
        assertFalse(run("move Alice 0.5 50 0.5").contains("cancelled"));

        // Ein Lauf unter dem Rekord zahlt nichts und lässt den Rekord stehen
        run("move Alice 0.5 64 2.5", "tick 60", "move Alice 0.5 60 0.5");
        String second = run("tick 10");
        assertFalse(second.contains("[ProgressionAPI]"));
        assertTrue(second.contains("[Alice] [PJR] Lauf beendet: 0 Blöcke (Rekord: 2)"));

        run("stop");
        YamlConfiguration data = YamlConfiguration.loadConfiguration(file("data.yml"));
        // Record and run count are saved on stop: a best of 2 and two runs.
        assertEquals(2, data.getInt("records." + player("Alice").getUniqueId()));
        assertEquals(2, data.getInt("runs." + player("Alice").getUniqueId()));
    }

    @Test
    void leavingDuringARunEndsItAndRemovesItsBlocks() {
        stepOnPlate();
        run("tick 60");
        // Leaving mid-run clears its three blocks, and rejoining finds no run.
        assertEquals(3, run("quit Alice").split(" AIR").length - 1);
        run("join Alice");
        assertFalse(Main.getInstance().getRunManager().isInRun(player("Alice").getUniqueId()));

        // Wer im Countdown geht und gleich neu startet, hat nur den neuen Countdown
        run("move Alice 0.5 64 2.5", "tick 20", "quit Alice", "join Alice", "move Alice 0.5 64 2.5");
        String countdown = run("tick 80");
        assertFalse(countdown.contains("task failed"), countdown);
        assertEquals(3, alicesRun().getSpawnedBlocks().size());
    }
}
