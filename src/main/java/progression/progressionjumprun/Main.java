/*
 * Plugin entry point: on enable it builds all managers, registers the listeners and the pjr
 * command, and then exposes the managers through getters to the rest of the plugin. Economy and
 * hologram integration wait 20 ticks, which gives other plugins time to register their services.
 * Until that task runs, and for good if the hologram service is missing, getHologramManager
 * returns null. onDisable shuts down whichever managers exist and saves player data last.
 */
package progression.progressionjumprun;

import de.progression.progressionapi.hologram.HologramApi;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class Main extends JavaPlugin {

    private static Main instance;

    private ConfigManager        configManager;
    private DataManager          dataManager;
    private RunManager           runManager;
    private PlateManager         plateManager;
    private EconomyHook          economyHook;
    private PlayerListener       playerListener;
    private HologramConfig       hologramConfig;
    private HologramManager             hologramManager;
    private MonthlyRewardManager        monthlyRewardManager;

    @Override
    public void onEnable() {
        // Set first so getInstance works while the managers below are constructed.
        instance = this;

        // Writes the bundled config.yml when absent, before ConfigManager reads it.
        saveDefaultConfig();
        configManager  = new ConfigManager(this);
        dataManager    = new DataManager(this);
        economyHook    = new EconomyHook(this);
        // Must exist before the delayed task builds HologramManager, whose constructor reads it.
        hologramConfig = new HologramConfig(this);
        monthlyRewardManager = new MonthlyRewardManager(this);

        runManager     = new RunManager(this);
        plateManager   = new PlateManager(this);
        playerListener = new PlayerListener(this);

        getServer().getPluginManager().registerEvents(new PlateListener(this), this);
        getServer().getPluginManager().registerEvents(playerListener, this);

        PJRCommand cmd = new PJRCommand(this);
        // getCommand returns null if pjr is not declared in plugin.yml, which would fail here.
        getCommand("pjr").setExecutor(cmd);
        getCommand("pjr").setTabCompleter(cmd);

        // Economy Hook + HologramApi erst 20 Ticks nach Plugin-Enable
        new BukkitRunnable() {
            @Override
            public void run() {
                // Called explicitly; isAvailable would also trigger it lazily, and the flag keeps
                // it to one attempt.
                economyHook.init();
                if (economyHook.isAvailable()) {
                    getLogger().info("[PJR] ProgressionEconomy Integration aktiv!");
                } else {
                    getLogger().info("[PJR] Economy deaktiviert.");
                }

                // HologramApi über den ClassLoader von ProgressionAPI laden
                Plugin apiPlugin = Bukkit.getPluginManager().getPlugin("ProgressionAPI");
                if (apiPlugin != null) {
                    try {
                        ClassLoader cl = apiPlugin.getClass().getClassLoader();
                        // Same class-loader lookup as in EconomyHook; the provider is then cast to
                        // the HologramApi type compiled against.
                        Class<?> apiClass = Class.forName(
                                "de.progression.progressionapi.hologram.HologramApi", true, cl);
                        RegisteredServiceProvider<?> rsp =
                                Bukkit.getServicesManager().getRegistration(apiClass);
                        if (rsp != null) {
                            HologramApi api = (HologramApi) rsp.getProvider();
                            hologramManager = new HologramManager(Main.this, api);
                            getLogger().info("[PJR] HologramApi Integration aktiv!");
                        } else {
                            getLogger().warning("[PJR] ProgressionHolographicDisplays nicht gefunden – Hologramme deaktiviert.");
                        }
                    } catch (Exception e) {
                        // Only logged; hologramManager stays null, so holograms are off for this
                        // session.
                        getLogger().warning("[PJR] Hologramm-Init Fehler: " + e.getMessage());
                    }
                }
            }
        }.runTaskLater(this, 20L);

        getLogger().info("ProgressionJumpRun v" + getDescription().getVersion() + " enabled!");
    }

    @Override
    public void onDisable() {
        // Null checks cover an enable that failed partway or a hologram manager that was never
        // created; data is saved after the tasks are stopped.
        if (monthlyRewardManager     != null) monthlyRewardManager.cleanup();
        if (hologramManager          != null) hologramManager.cleanup();
        if (runManager               != null) runManager.cleanup();
        if (dataManager              != null) dataManager.save();
        getLogger().info("ProgressionJumpRun disabled!");
    }

    public static Main getInstance()           { return instance; }
    public ConfigManager getConfigManager()    { return configManager; }
    public DataManager getDataManager()        { return dataManager; }
    public RunManager getRunManager()          { return runManager; }
    public PlateManager getPlateManager()      { return plateManager; }
    public EconomyHook getEconomyHook()        { return economyHook; }
    public PlayerListener getPlayerListener()  { return playerListener; }
    public HologramConfig getHologramConfig()  { return hologramConfig; }
    public HologramManager getHologramManager() { return hologramManager; }
    public MonthlyRewardManager getMonthlyRewardManager()           { return monthlyRewardManager; }
}
