/*
 * Drives the SFixEnchant plug-in end to end through the Server and Player classes. Each test loads
 * it into a fresh temporary directory and joins Steve with no permissions and Alex with only
 * sfixenchant.notify. It then edits config.yml, reloads by command and fires attack, move or
 * damage events. Results are read from the event's cancelled flag, from the enchantments left on
 * the very ItemStack objects placed in slots, and from one shared console buffer that out()
 * drains.
 */
package syleRio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPluginLoader;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Loads Main as the stand-in server does and plays what players and the console do. */
class MainTest {

    /**
     * Expected line to Steve when one of his items is flagged; Player.sendMessage adds the
     * bracketed name, and the section sign starts a colour code.
     */
    private static final String BLOCKED = "[Steve] \u00a7cYour item had an enchantment above the allowed level.";
    /**
     * Goes to Alex because he holds sfixenchant.notify, and names the flagged player instead of
     * addressing him.
     */
    private static final String ADMIN = "[Alex] \u00a7eSteve had an enchantment above the allowed level.";
    private static final String CONSOLE_LINE = "[SFixEnchant] Steve had an enchantment above the allowed level.";

    /**
     * JUnit gives each test a new empty directory, so every test starts with no plug-in files and
     * enable writes the defaults again.
     */
    @TempDir
    File dir;
    private final ByteArrayOutputStream console = new ByteArrayOutputStream();
    /**
     * Player messages, sounds, console messages and unknown command lines all go through this one
     * stream; UTF-8 lets out() read the section sign and the Russian reply back unchanged.
     */
    private final Server server = new Server(new PrintStream(console, true, StandardCharsets.UTF_8));
    private File folder;
    private Player steve;
    private Player alex;

    @BeforeEach
    void start() throws Exception {
        JavaPluginLoader.load(server, getClass().getClassLoader(), dir);
        folder = new File(dir, "plugins/SFixEnchant");
        // Steve holds no permissions and is the player whose items get checked; Alex, with only
        // sfixenchant.notify, receives the admin lines and sounds.
        steve = server.join("Steve", List.of());
        alex = server.join("Alex", List.of("sfixenchant.notify"));
    }

    /** What the console showed since the last call. */
    private String out() {
        String text = console.toString(StandardCharsets.UTF_8);
        // Resetting makes each call return only text printed since the previous one, so a bare
        // out() before an action throws away setup lines.
        console.reset();
        return text;
    }

    /**
     * Loads, changes one key and saves, so earlier edits in the same test survive; the plug-in
     * sees the change only after a reload. An IOException becomes an AssertionError so callers
     * need not declare it.
     */
    private void set(String path, Object value) {
        File file = new File(folder, "config.yml");
        YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
        config.set(path, value);
        try {
            config.save(file);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private void reload(CommandSender sender) {
        // The console sender passes every permission check while Steve holds none, which gives the
        // permission test both outcomes.
        server.dispatchCommand(sender, "sfixenchantreload");
    }

    /**
     * Puts a new single item in the slot, replacing what was there, and returns that same object
     * so a test can read its enchantments after the plug-in changed them in place. Slots follow
     * PlayerInventory: 0 main hand, 9-35 storage, 36-39 boots to helmet, 40 off hand.
     */
    private ItemStack give(Player player, int slot, Material type, Enchantment enchantment, int level) {
        ItemStack item = new ItemStack(type, 1);
        item.addUnsafeEnchantment(enchantment, level);
        player.getInventory().setItem(slot, item);
        return item;
    }

    /**
     * Returns the event itself so a caller can read isCancelled after the handlers ran.
     */
    private <T extends Event> T call(T event) {
        server.getPluginManager().callEvent(event);
        return event;
    }

    private boolean attack(Player player) {
        return call(new EntityDamageByEntityEvent(player, new Entity("Zombie"))).isCancelled();
    }

    private void move(Player player, double distance) {
        // Only x changes and Player.getLocation never moves, so every call starts at x 0.5: a
        // distance of 0.2 ends at 0.7, still block 0, while 1 ends at 1.5, block 1.
        Location from = player.getLocation();
        call(new PlayerMoveEvent(player, from, new Location(from.x() + distance, from.y(), from.z())));
    }

    @Test
    void enableWritesTheFilesAndMergesNewKeysKeepingEdits() throws Exception {
        for (String name : List.of("config.yml", "lang/messages_en.yml", "lang/messages_ru.yml", "lang/messages_ua.yml",
                "lang/messages_pl.yml", "logs/log.yml")) {
            assertTrue(new File(folder, name).isFile(), name);
        }
        assertTrue(out().contains("[SFixEnchant] \u00a7aSFixEnchant enabled."));

        File config = new File(folder, "config.yml");
        // Drops log-enabled and lowers the cap to 3, so the file looks like an edited config
        // missing a key.
        Files.writeString(config.toPath(), Files.readString(config.toPath())
                .replace("log-enabled: true\n", "").replace("max-enchantment-level: 5", "max-enchantment-level: 3"));
        // Enabling again on the same directory must put the missing key back without overwriting
        // the edited cap.
        JavaPluginLoader.load(new Server(new PrintStream(console)), getClass().getClassLoader(), dir);
        String text = Files.readString(config.toPath());
        assertTrue(text.contains("log-enabled: true"));
        assertTrue(text.contains("max-enchantment-level: 3"));
    }

    @Test
    void disablePrintsTheDisabledLines() {
        server.shutdown();
        assertTrue(out().contains("[SFixEnchant] \u00a7cSFixEnchant disabled."));
    }

    @Test
    void reloadAppliesAChangedCapOnlyForAHolderOfThePermission() {
        set("max-enchantment-level", 20);
        out();
        reload(steve);
        assertEquals("[Steve] \u00a7cYou do not have permission to do that.\n", out());
        // The cap is still the default 5, so sharpness 10 is flagged.
        give(steve, 0, Material.DIAMOND_SWORD, Enchantment.SHARPNESS, 10);
        assertTrue(attack(steve));

        reload(server.getConsoleSender());
        assertTrue(out().contains("\u00a7aSFixEnchant configuration reloaded."));
        // A fresh sword, since the flagged one was stripped; with the cap now 20, level 10 passes.
        give(steve, 0, Material.DIAMOND_SWORD, Enchantment.SHARPNESS, 10);
        assertFalse(attack(steve));
    }

    @Test
    void attackCancelsTheHitAndStripsOrRemovesOverCapItems() {
        ItemStack sword = give(steve, 0, Material.DIAMOND_SWORD, Enchantment.SHARPNESS, 10);
        // Slot 39 is the helmet: the hit checks worn armour as well as the weapon, and both lose
        // the over-cap enchantment.
        ItemStack helmet = give(steve, 39, Material.DIAMOND_HELMET, Enchantment.PROTECTION, 9);
        out();
        assertTrue(attack(steve));
        assertEquals(0, sword.getEnchantmentLevel(Enchantment.SHARPNESS));
        assertEquals(0, helmet.getEnchantmentLevel(Enchantment.PROTECTION));
        String text = out();
        assertTrue(text.contains(BLOCKED) && text.contains(ADMIN) && text.contains(CONSOLE_LINE), text);
        assertTrue(text.contains("[Alex] sound BLOCK_NOTE_BLOCK_PLING 1.0 1.0"), text);
        // The admin line is about Steve, but he lacks sfixenchant.notify, so he must not receive
        // it.
        assertFalse(text.contains("[Steve] \u00a7eSteve"), text);

        set("remove-items", true);
        reload(server.getConsoleSender());
        // This off-hand bow at level 1 is under the cap and must outlast the three checks below,
        // since remove-items takes only flagged items.
        ItemStack offHand = give(steve, 40, Material.BOW, Enchantment.UNBREAKING, 1);
        give(steve, 0, Material.BOW, Enchantment.UNBREAKING, 1).addUnsafeEnchantment(Enchantment.POWER, 9);
        assertTrue(attack(steve));
        give(steve, 9, Material.BOW, Enchantment.UNBREAKING, 1).addUnsafeEnchantment(Enchantment.POWER, 9);
        move(steve, 1);
        give(steve, 9, Material.BOW, Enchantment.UNBREAKING, 1).addUnsafeEnchantment(Enchantment.POWER, 9);
        call(new EntityDamageEvent(steve));
        assertEquals(offHand, steve.getInventory().getItemInOffHand());
        // An over-cap bow in the off hand must be emptied; an empty slot reads back as AIR.
        give(steve, 40, Material.BOW, Enchantment.POWER, 9);
        call(new EntityDamageEvent(steve));
        assertEquals(Material.AIR, steve.getInventory().getItemInOffHand().getType());

        set("remove-enchantments", false);
        reload(server.getConsoleSender());
        // With remove-enchantments also off, the over-cap sword leaves the main hand instead of
        // being stripped.
        give(steve, 0, Material.DIAMOND_SWORD, Enchantment.SHARPNESS, 10);
        assertTrue(attack(steve));
        assertEquals(Material.AIR, steve.getInventory().getItemInMainHand().getType());
    }

    @Test
    void moveIntoAnotherBlockScansInventoryAndArmourButATurnDoesNot() {
        ItemStack sword = give(steve, 0, Material.DIAMOND_SWORD, Enchantment.SHARPNESS, 3);
        ItemStack bow = give(steve, 12, Material.BOW, Enchantment.POWER, 9);
        ItemStack boots = give(steve, 36, Material.DIAMOND_BOOTS, Enchantment.PROTECTION, 8);
        out();
        // 0.2 stays inside the starting block, so nothing is scanned and nothing printed.
        move(steve, 0.2);
        assertEquals(9, bow.getEnchantmentLevel(Enchantment.POWER));
        assertEquals("", out());

        move(steve, 1);
        // Level 3 is under the cap and stays, while the storage bow and worn boots are stripped.
        assertEquals(3, sword.getEnchantmentLevel(Enchantment.SHARPNESS));
        assertEquals(0, bow.getEnchantmentLevel(Enchantment.POWER));
        assertEquals(0, boots.getEnchantmentLevel(Enchantment.PROTECTION));
        String text = out();
        assertTrue(text.contains(BLOCKED) && text.contains(ADMIN) && text.contains(CONSOLE_LINE), text);
    }

    @Test
    void damageScansInventoryAndArmour() {
        ItemStack bow = give(steve, 20, Material.BOW, Enchantment.POWER, 9);
        ItemStack leggings = give(steve, 37, Material.DIAMOND_LEGGINGS, Enchantment.UNBREAKING, 6);
        out();
        // Steve is the damaged entity with no damager; the event alone must scan storage slot 20
        // and the leggings in 37.
        call(new EntityDamageEvent(steve));
        assertEquals(0, bow.getEnchantmentLevel(Enchantment.POWER));
        assertEquals(0, leggings.getEnchantmentLevel(Enchantment.UNBREAKING));
        assertTrue(out().contains(BLOCKED));
    }

    @Test
    void logNumbersEachNewEntryAndSkipsAnIdenticalOne() {
        set("time-format-log", "yyyy");
        // A yyyy time format keeps the stamp short; the checks only look at the text after the
        // closing bracket.
        reload(server.getConsoleSender());
        give(steve, 0, Material.DIAMOND_SWORD, Enchantment.SHARPNESS, 3);
        attack(steve);
        attack(steve);
        // Sharpness 3 and power 2 are both under the cap of 5, yet each item is expected in the
        // log.
        give(steve, 0, Material.BOW, Enchantment.POWER, 2);
        attack(steve);
        YamlConfiguration log = YamlConfiguration.loadConfiguration(new File(folder, "logs/log.yml"));
        // Keys come back as strings in file order, so entries must be numbered from 1 with no gap.
        assertEquals(List.of("1", "2"), List.copyOf(log.getKeys(false)));
        assertTrue(log.getString("1").endsWith("] Steve: DIAMOND_SWORD (sharpness 3)"), log.getString("1"));
        assertTrue(log.getString("2").endsWith("] Steve: BOW (power 2)"), log.getString("2"));
    }

    @Test
    void punishCommandRunsAsTheConsoleWithThePlayersName() {
        set("enabled-commands", true);
        reload(server.getConsoleSender());
        give(steve, 0, Material.DIAMOND_SWORD, Enchantment.SHARPNESS, 10);
        attack(steve);
        // kick is no plug-in command, so the server only prints the line with the sender's name,
        // showing the console ran it with Steve filled in.
        assertTrue(out().contains("CONSOLE ran: kick Steve Illegal enchantments"));
    }

    @Test
    void aLevelEqualToTheCapStaysAndOneAboveIsFlagged() {
        ItemStack sword = give(steve, 0, Material.DIAMOND_SWORD, Enchantment.SHARPNESS, 5);
        assertFalse(attack(steve));
        assertEquals(5, sword.getEnchantmentLevel(Enchantment.SHARPNESS));
        give(steve, 0, Material.DIAMOND_SWORD, Enchantment.SHARPNESS, 6);
        assertTrue(attack(steve));
    }

    @Test
    void whitelistedPlayersAndBypassHoldersAreUntouched() {
        set("whitelist-players", List.of("Steve"));
        reload(server.getConsoleSender());
        // Bob is exempt by permission, Steve by name in whitelist-players.
        Player bob = server.join("Bob", List.of("sfixenchant.bypass"));
        for (Player player : List.of(steve, bob)) {
            ItemStack sword = give(player, 0, Material.DIAMOND_SWORD, Enchantment.SHARPNESS, 10);
            ItemStack bow = give(player, 9, Material.BOW, Enchantment.POWER, 10);
            assertFalse(attack(player));
            move(player, 1);
            assertEquals(10, sword.getEnchantmentLevel(Enchantment.SHARPNESS));
            assertEquals(10, bow.getEnchantmentLevel(Enchantment.POWER));
        }
    }

    @Test
    void aCapOfMinusOneTurnsChecksOff() {
        set("max-enchantment-level", -1);
        // -1 must switch off all three triggers: hit, move into a new block and damage.
        reload(server.getConsoleSender());
        ItemStack sword = give(steve, 0, Material.DIAMOND_SWORD, Enchantment.SHARPNESS, 10);
        assertFalse(attack(steve));
        move(steve, 1);
        call(new EntityDamageEvent(steve));
        assertEquals(10, sword.getEnchantmentLevel(Enchantment.SHARPNESS));
    }

    @Test
    void eachDisableSettingSilencesItsOwnMessage() {
        String[][] cases = {{"disable-message", BLOCKED}, {"disable-message-admin", ADMIN}, {"disable-message-console", CONSOLE_LINE}};
        for (String[] silenced : cases) {
            // Sets the chosen key true and the other two false, so a key silenced in an earlier
            // round is turned back on; == compares rows, which works because both loops walk the
            // same array.
            for (String[] other : cases) {
                set(other[0], other == silenced);
            }
            reload(server.getConsoleSender());
            give(steve, 0, Material.DIAMOND_SWORD, Enchantment.SHARPNESS, 10);
            out();
            assertTrue(attack(steve));
            String text = out();
            assertFalse(text.contains(silenced[1]), silenced[0] + ": " + text);
        }
    }

    @Test
    void soundsPlayOnlyToHoldersOfTheSoundPermissionsWhenChecked() {
        set("sound-player-permission-check", true);
        set("sound-admin-permission-check", true);
        reload(server.getConsoleSender());
        // Carl holds only the player-sound permission and Dana notify plus the admin-sound one;
        // Steve and Alex lack sound permissions, so they must hear nothing.
        Player carl = server.join("Carl", List.of("sfixenchant.sound.player"));
        server.join("Dana", List.of("sfixenchant.notify", "sfixenchant.sound.admin"));
        give(steve, 9, Material.BOW, Enchantment.POWER, 9);
        give(carl, 9, Material.BOW, Enchantment.POWER, 9);
        out();
        move(steve, 1);
        move(carl, 1);
        String text = out();
        assertFalse(text.contains("[Steve] sound") || text.contains("[Alex] sound"), text);
        assertTrue(text.contains("[Carl] sound ENTITY_VILLAGER_NO 1.0 1.0"), text);
        assertTrue(text.contains("[Dana] sound BLOCK_NOTE_BLOCK_PLING 1.0 1.0"), text);
    }

    @Test
    void languagePicksTheMessageFile() {
        set("language", "ru");
        reload(server.getConsoleSender());
        assertTrue(out().contains("\u00a7aКонфигурация SFixEnchant перезагружена."));
    }
}
