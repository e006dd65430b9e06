// Stand-in for the Paper API: a plug-in the server enables and disables.
package org.bukkit.plugin;

public interface Plugin {
    String getName();
    void onEnable();
    void onDisable();
}
