// Stand-in for a Bukkit server's console: loads one plug-in jar and runs typed lines (see README).
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPluginLoader;

/**
 * Loads the plug-in jar named by the first argument, then reads standard input line by line until
 * stop or end of input, turning each line into a fired event, an inventory change or a dispatched
 * command. Unlike on a server, move always adds 1 to x, look fires a move event whose from and to
 * are the same location, and attack always comes from a new Zombie.
 */
public final class Console {

    private static final Map<String, Integer> SLOTS = Map.of("hand", 0, "offhand", 40, "head", 39, "chest", 38, "legs", 37, "feet", 36);

    private Console() {
    }

    public static void main(String[] args) throws Exception {
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        Server server = new Server(out);
        URLClassLoader loader = new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()}, Console.class.getClassLoader());
        JavaPluginLoader.load(server, loader, new File("."));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            try {
                if (!line.isBlank()) {
                    run(server, out, line.trim());
                }
            } catch (RuntimeException e) {
                out.println("Cannot run '" + line + "': " + e);
            }
        }
        server.shutdown();
    }

    private static void run(Server server, PrintStream out, String line) {
        String[] words = line.split("\\s+");
        Player player = words.length > 1 ? server.getPlayer(words[1]) : null;
        switch (words[0]) {
            case "join" -> server.join(words[1], Arrays.asList(words).subList(2, words.length));
            case "give" -> {
                ItemStack item = new ItemStack(Material.valueOf(words[3].toUpperCase(Locale.ROOT)), Integer.parseInt(words[4]));
                for (String enchantment : Arrays.asList(words).subList(5, words.length)) {
                    String[] parts = enchantment.split(":");
                    item.addUnsafeEnchantment(Enchantment.valueOf(parts[0].toUpperCase(Locale.ROOT)), Integer.parseInt(parts[1]));
                }
                player.getInventory().setItem(SLOTS.containsKey(words[2]) ? SLOTS.get(words[2]) : Integer.parseInt(words[2]), item);
            }
            case "move", "look" -> {
                Location from = player.getLocation();
                Location to = words[0].equals("move") ? new Location(from.x() + 1, from.y(), from.z()) : from;
                server.getPluginManager().callEvent(new PlayerMoveEvent(player, from, to));
            }
            case "hurt" -> server.getPluginManager().callEvent(new EntityDamageEvent(player));
            case "attack" -> {
                EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(player, new Entity("Zombie"));
                server.getPluginManager().callEvent(event);
                out.println(event.isCancelled() ? "hit cancelled" : "hit went through");
            }
            case "inv" -> {
                ItemStack[] contents = player.getInventory().getContents();
                for (int slot = 0; slot < contents.length; slot++) {
                    if (contents[slot] != null) {
                        out.println(slot + ": " + contents[slot].getType() + " x" + contents[slot].getAmount() + " " + contents[slot].getEnchantments());
                    }
                }
            }
            case "as" -> server.dispatchCommand(player, line.split("\\s+", 3)[2]);
            default -> server.dispatchCommand(server.getConsoleSender(), line);
        }
    }
}
