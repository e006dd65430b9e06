// Stand-in for the Paper API: the priority a service is registered with.
package org.bukkit.plugin;

public enum ServicePriority {
    Normal
}
