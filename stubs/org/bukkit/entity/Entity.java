// Stand-in for the Paper API: an entity of a world; here only players are.
package org.bukkit.entity;

public interface Entity {
}
