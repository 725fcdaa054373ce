// Stand-in for the Bukkit API: a section of a configuration, read by dot paths.
package org.bukkit.configuration;

import java.util.Set;

public interface ConfigurationSection {

    Set<String> getKeys(boolean deep);

    String getString(String path);

    double getDouble(String path);
}
