// Stand-in for the Bukkit server: online players, the console, plug-in commands and events.
package org.bukkit;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Server {

    private final PrintStream out;
    private final PluginManager pluginManager = new PluginManager();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Map<String, JavaPlugin> commands = new HashMap<>();
    private final CommandSender console = new CommandSender() {
        @Override
        public String getName() {
            return "CONSOLE";
        }

        @Override
        public void sendMessage(String message) {
            out.println(message);
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }
    };

    public Server(PrintStream out) {
        this.out = out;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public CommandSender getConsoleSender() {
        return console;
    }

    public Collection<Player> getOnlinePlayers() {
        return players.values();
    }

    public Player getPlayer(String name) {
        // Exact, case-sensitive match; Bukkit also matches ignoring case and by name prefix.
        return players.get(name);
    }

    public Player join(String name, Collection<String> permissions) {
        Player player = new Player(name, out, permissions);
        players.put(name, player);
        return player;
    }

    public void addPlugin(JavaPlugin plugin, Collection<String> commandNames) {
        plugins.add(plugin);
        commandNames.forEach(name -> commands.put(name.toLowerCase(Locale.ROOT), plugin));
    }

    /** A line whose first word is a plug-in's command goes to that plug-in; any other line is printed. */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split("\\s+");
        JavaPlugin plugin = commands.get(words[0].toLowerCase(Locale.ROOT));
        if (plugin == null) {
            // Bukkit would run built-in commands such as kick instead of printing them.
            out.println(sender.getName() + " ran: " + commandLine);
            return false;
        }
        return plugin.onCommand(sender, new Command(words[0]), words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public void shutdown() {
        plugins.forEach(JavaPlugin::onDisable);
    }
}
