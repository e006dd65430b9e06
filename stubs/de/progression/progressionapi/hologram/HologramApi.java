// Stand-in for ProgressionAPI's hologram service: holograms kept in memory by id.
package de.progression.progressionapi.hologram;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.bukkit.Location;

public class HologramApi {

    private final Map<String, Hologram> holograms = new HashMap<>();

    public Hologram createHologram(String id, Location location) {
        if (holograms.containsKey(id)) throw new IllegalArgumentException("Hologram " + id + " exists");
        Hologram hologram = new Hologram(id);
        holograms.put(id, hologram);
        return hologram;
    }

    public Optional<Hologram> getHologram(String id) { return Optional.ofNullable(holograms.get(id)); }

    public void deleteHologram(String id) {
        Hologram hologram = holograms.remove(id);
        if (hologram != null) hologram.delete();
    }
}
