// Stand-in for the Paper API: an event that a listener can cancel, so that it does not happen.
package org.bukkit.event;

public interface Cancellable {
    boolean isCancelled();
    void setCancelled(boolean cancelled);
}
