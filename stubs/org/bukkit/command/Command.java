// Stand-in for the Paper API: a command of the server.
package org.bukkit.command;

public abstract class Command {
}
