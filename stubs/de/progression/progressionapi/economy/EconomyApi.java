// Stand-in for ProgressionAPI's economy service: balances in memory, each payment printed.
package de.progression.progressionapi.economy;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;

public class EconomyApi {

    private final Service service = new Service();

    public boolean isEnabled() { return true; }

    public static class Service {

        private final Map<UUID, Long> balances = new HashMap<>();

        public void addBalance(UUID uuid, long amount, String reason, String source) {
            long balance = balances.merge(uuid, amount, Long::sum);
            System.out.println("[ProgressionAPI] " + Bukkit.getOfflinePlayer(uuid).getName()
                    + " +" + amount + " (" + reason + ") = " + balance);
        }
    }
}
