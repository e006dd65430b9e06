// Stand-in for the Paper API: a plug-in's plugin.yml.
package org.bukkit.plugin;

import java.io.Reader;
import java.util.Set;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

public class PluginDescriptionFile {

    private final YamlConfiguration yml;

    public PluginDescriptionFile(Reader reader) { yml = YamlConfiguration.loadConfiguration(reader); }

    public String getName() { return yml.getString("name"); }
    public String getVersion() { return yml.getString("version"); }
    public String getMain() { return yml.getString("main"); }

    public Set<String> getCommands() {
        ConfigurationSection commands = yml.getConfigurationSection("commands");
        // Gives only the command names, while Paper returns a map from each name to its settings.
        return commands == null ? Set.of() : commands.getKeys(false);
    }
}
