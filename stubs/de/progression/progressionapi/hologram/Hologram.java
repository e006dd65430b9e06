// Stand-in for ProgressionAPI's hologram: its text lines, each printed as "[hologram ID] LINE".
package de.progression.progressionapi.hologram;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;

public class Hologram {

    private final String id;
    private final List<String> lines = new ArrayList<>();
    private boolean deleted;

    Hologram(String id) { this.id = id; }

    void delete() { deleted = true; }

    public boolean isDeleted() { return deleted; }

    public void clearLines() { lines.clear(); }

    public void appendTextLine(String text) {
        lines.add(text);
        System.out.println("[hologram " + id + "] " + ChatColor.stripColor(text));
    }
}
