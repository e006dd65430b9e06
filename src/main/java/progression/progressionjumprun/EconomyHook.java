/*
 * Pays jump-run rewards into an external economy service that is found only at runtime, so no
 * compile-time link to its classes is needed. init looks up the ProgressionAPI plugin and loads
 * the EconomyApi type through that plugin's class loader. It fetches the registered provider and
 * searches the provider's fields for an object offering addBalance(UUID, long, String, String).
 * isAvailable calls init lazily and asks the provider's isEnabled again on every call. addCoins
 * pays out through the cached method only when both checks pass.
 */
package progression.progressionjumprun;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredServiceProvider;

public class EconomyHook {

    private final Main plugin;
    /**
     * Set before any lookup work, so init runs at most once per instance; a lookup that fails or
     * returns early is never retried and the cached fields stay null.
     */
    private boolean initialized = false;

    /**
     * Object inside the provider that actually owns addBalance; set only together with
     * addBalanceMethod.
     */
    private Object econServiceImpl = null;
    private Method addBalanceMethod = null;
    private Object econApiInstance = null;
    private Method isEnabledMethod = null;

    public EconomyHook(Main plugin) {
        this.plugin = plugin;
    }

    public void init() {
        if (initialized) return;
        initialized = true;

        try {
            // Debug: alle registrierten Services
            plugin.getLogger().info("[PJR] Alle registrierten Services:");
            for (Class<?> svc : Bukkit.getServicesManager().getKnownServices()) {
                plugin.getLogger().info("[PJR]   " + svc.getName()
                        + " (CL: " + svc.getClassLoader().getClass().getSimpleName() + ")");
            }

            // EconomyApi mit dem ClassLoader von ProgressionAPI laden
            Plugin apiPlugin = Bukkit.getPluginManager().getPlugin("ProgressionAPI");
            if (apiPlugin == null) {
                plugin.getLogger().warning("[PJR] ProgressionAPI Plugin nicht gefunden!");
                return;
            }
            // Loading by name through the API plugin's own loader yields the Class object the
            // provider was registered under, which getRegistration needs to match.
            ClassLoader apiCL = apiPlugin.getClass().getClassLoader();
            Class<?> econApiClass = Class.forName(
                    "de.progression.progressionapi.economy.EconomyApi", true, apiCL);
            plugin.getLogger().info("[PJR] Gesuchte Klasse: " + econApiClass.getName()
                    + " CL: " + econApiClass.getClassLoader().getClass().getSimpleName());

            RegisteredServiceProvider<?> rsp =
                    Bukkit.getServicesManager().getRegistration(econApiClass);

            if (rsp == null) {
                // Fallback: manuell alle Services durchsuchen
                plugin.getLogger().warning("[PJR] getRegistration null \u2013 suche manuell...");
                // Fallback compares fully qualified names, so it can find the registration even
                // when the Class objects differ.
                for (Class<?> svc : Bukkit.getServicesManager().getKnownServices()) {
                    if (svc.getName().equals(
                            "de.progression.progressionapi.economy.EconomyApi")) {
                        plugin.getLogger().info("[PJR] Gefunden per Name! CL: "
                                + svc.getClassLoader());
                        rsp = Bukkit.getServicesManager().getRegistration(svc);
                        break;
                    }
                }
            }
            if (rsp == null) {
                plugin.getLogger().warning("[PJR] EconomyApi wirklich nicht registriert!");
                return;
            }

            econApiInstance = rsp.getProvider();
            isEnabledMethod = econApiInstance.getClass().getMethod("isEnabled");
            // If the provider reports disabled here, init returns before the addBalance search, so
            // addCoins stays inert for this instance even if the economy is enabled later.
            boolean enabled = (boolean) isEnabledMethod.invoke(econApiInstance);
            plugin.getLogger().info("[PJR] EconomyApi.isEnabled() = " + enabled);

            if (!enabled) return;

            // addBalance(UUID, long, String, String) in den Feldern der EconomyApi-Instanz suchen
            for (Field field : econApiInstance.getClass().getDeclaredFields()) {
                field.setAccessible(true);
                Object val = field.get(econApiInstance);
                if (val == null) continue;
                for (Method m : val.getClass().getMethods()) {
                    if (m.getName().equals("addBalance")) {
                        Class<?>[] p = m.getParameterTypes();
                        if (p.length == 4 && p[0] == UUID.class
                                && p[1] == long.class && p[2] == String.class
                                && p[3] == String.class) {
                            econServiceImpl   = val;
                            addBalanceMethod  = m;
                            plugin.getLogger().info("[PJR] addBalance gefunden \u2013 Economy voll aktiv!");
                            return;
                        }
                    }
                }
            }
            plugin.getLogger().warning("[PJR] addBalance nicht gefunden!");

        } catch (Exception e) {
            plugin.getLogger().warning("[PJR] Economy init Fehler: "
                    + e.getClass().getName() + ": " + e.getMessage());
            e.printStackTrace();
        }
    }

    public boolean isAvailable() {
        if (!plugin.getConfigManager().isEconomyEnabled()) return false;
        if (!initialized) init();
        if (econApiInstance == null || isEnabledMethod == null) return false;
        // Not cached: the enabled state is re-read on each call, and any reflection failure counts
        // as unavailable.
        try { return (boolean) isEnabledMethod.invoke(econApiInstance); }
        catch (Exception e) { return false; }
    }

    /**
     * Münzen vergeben.
     * Direkter Invoke auf das interne Objekt via Reflection.
     */
    public void addCoins(Player player, long amount, String reason) {
        if (!isAvailable()) return;
        if (econServiceImpl == null || addBalanceMethod == null) return;
        try {
            // The fourth argument is always the fixed source tag "ProgressionJumpRun".
            // Method.invoke wraps errors thrown by the target, which is why the cause is logged
            // separately.
            addBalanceMethod.invoke(econServiceImpl,
                    player.getUniqueId(), amount, reason, "ProgressionJumpRun");
            plugin.getLogger().info("[PJR] +" + amount + " M\u00fcnzen f\u00fcr "
                    + player.getName() + " OK");
        } catch (Exception e) {
            plugin.getLogger().warning("[PJR] addBalance Fehler: " + e.getMessage());
            if (e.getCause() != null) {
                plugin.getLogger().warning("[PJR] Cause: " + e.getCause().getMessage());
            }
        }
    }
}
