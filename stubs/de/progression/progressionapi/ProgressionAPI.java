// Stand-in for the ProgressionAPI plug-in: registers its economy and hologram services.
package de.progression.progressionapi;

import de.progression.progressionapi.economy.EconomyApi;
import de.progression.progressionapi.hologram.HologramApi;

import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;

public class ProgressionAPI extends JavaPlugin {

    @Override
    public void onEnable() {
        ServicesManager services = getServer().getServicesManager();
        services.register(EconomyApi.class, new EconomyApi(), this, ServicePriority.Normal);
        services.register(HologramApi.class, new HologramApi(), this, ServicePriority.Normal);
    }
}
