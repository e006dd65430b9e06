// Stand-in for the Paper API: a root configuration whose missing paths fall back to its defaults.
package org.bukkit.configuration;

public class Configuration extends ConfigurationSection {

    private Configuration defaults;

    public void setDefaults(Configuration defaults) { this.defaults = defaults; }

    @Override
    public Object get(String path) {
        Object value = super.get(path);
        return value == null && defaults != null ? defaults.get(path) : value;
    }
}
