package progression.progressionjumprun;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Startet den Stand-in-Server mit dem Plug-in auf einem temporären Ordner
 * und gibt zurück, was seine Konsolenzeilen ausgeben.
 */
abstract class ServerTest {

    /**
     * Each test gets a fresh folder; only a restart within one test keeps the data files.
     */
    @TempDir
    File dir;

    Server server;

    private final PrintStream original = System.out;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    @BeforeEach
    void capture() {
        // Everything the server and its plug-ins print ends up here, where the asserts read it.
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
    }

    @AfterEach
    void restore() {
        System.setOut(original);
    }

    /** Startet den Server (mit oder ohne ProgressionAPI); gibt die Ausgabe des Starts zurück. */
    String start(boolean progressionApi) throws Exception {
        // Cleared first, so the call returns only its own output.
        out.reset();
        server = new Server(dir, progressionApi);
        return out.toString(StandardCharsets.UTF_8);
    }

    /** Führt Konsolenzeilen aus; gibt ihre Ausgabe zurück. */
    String run(String... lines) {
        out.reset();
        for (String line : lines) server.console(line);
        return out.toString(StandardCharsets.UTF_8);
    }

    File file(String name) {
        return new File(dir, "plugins/ProgressionJumpRun/" + name);
    }

    /** Ersetzt Text in einer Datei des Datenordners. */
    void edit(String name, String from, String to) throws IOException {
        Path path = file(name).toPath();
        Files.writeString(path, Files.readString(path).replace(from, to));
    }

    Player player(String name) {
        // Null when the player is not online.
        return Bukkit.getPlayer(Bukkit.getOfflinePlayer(name).getUniqueId());
    }

    /** Setzt den Rekord eines Spielers, der schon einmal da war. */
    void record(String name, int blocks) {
        // The name lookup gives a joined player's UUID, so the record lands on that player.
        Main.getInstance().getDataManager().setRecord(Bukkit.getOfflinePlayer(name).getUniqueId(), blocks);
    }
}
