// Stand-in for the server's plug-in loader: reads plugin.yml, creates the main class and enables it.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;

public final class JavaPluginLoader {

    private JavaPluginLoader() {
    }

    /** Loads the plug-in that classLoader holds, with data folder workFolder/plugins/NAME. */
    public static JavaPlugin load(Server server, ClassLoader classLoader, File workFolder) throws Exception {
        YamlConfiguration description;
        try (Reader reader = new InputStreamReader(classLoader.getResourceAsStream("plugin.yml"), StandardCharsets.UTF_8)) {
            description = YamlConfiguration.loadConfiguration(reader);
        }
        String name = description.getString("name");
        JavaPlugin.loadingServer = server;
        JavaPlugin.loadingName = name;
        JavaPlugin.loadingFolder = new File(workFolder, "plugins/" + name);
        JavaPlugin plugin = (JavaPlugin) classLoader.loadClass(description.getString("main")).getDeclaredConstructor().newInstance();
        server.addPlugin(plugin, description.getConfigurationSection("commands").getKeys(false));
        plugin.onEnable();
        return plugin;
    }
}
