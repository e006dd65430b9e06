// Stand-in for the Paper API: how a player interacts; PHYSICAL is stepping on a block.
package org.bukkit.event.block;

public enum Action {
    PHYSICAL
}
