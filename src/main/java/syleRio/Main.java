/*
 * Enforces a configured maximum enchantment level on players' gear in a Bukkit plugin. On enable
 * and on the reload command, config.yml and four bundled language files are copied out when
 * missing and updated. loadConfigs then copies the settings and the chosen language's messages
 * into fields that the three event handlers read. Each handler checks the player's armor and
 * enchanted items and counts enchantments above the limit for players who are not whitelisted and
 * lack the bypass permission. It can strip those enchantments or delete the items, logs through
 * logEvent, and sends the configured command, messages and sounds.
 */
package syleRio;

import com.tchristofferson.configupdater.ConfigUpdater;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements Listener {

    /**
     * Language code from config.yml; every message lookup opens lang/messages_<language>.yml, so
     * loadConfigs must set it before any message is read.
     */
    private String language;

    private String reloadPermission;

    private String notifyPermission;

    /**
     * Message templates cached by loadMessages from the current language file; adminmessage and
     * consolemessage get %player% replaced at send time.
     */
    private String adminmessage;
    private String messageblocked;
    private String consolemessage;

    /**
     * Players holding this permission are skipped by all three scans.
     */
    private String enchantBypassLvlPermission;

    private String soundPlayerPermission;
    private String soundAdminPermission;

    private String blockedSoundNamePlayer;

    private String blockedSoundNameAdmin;

    /**
     * Actions for an over-limit enchantment: removeEnchantments strips only that enchantment and
     * removeItems deletes the whole stack. Both can be on; with both off the enchantment is only
     * counted and reported.
     */
    private boolean removeEnchantments;
    private boolean removeItems;
    private boolean disableMessage;
    private boolean disableMessageAdmin;
    private boolean playBlockedSoundPlayer;
    private boolean playSoundPlayerPermissionCheck;
    private boolean playBlockedSoundAdmin;
    private boolean playSoundAdminPermissionCheck;
    private boolean disableMessageConsole;

    /**
     * Player names exempt from the level check; List.contains compares with equals, so the case
     * must match exactly.
     */
    private List<String> whitelist;
    /**
     * Highest allowed level, compared with a strict greater-than: with 5, Sharpness V passes and
     * Sharpness VI is caught. The value -1 switches the checks off.
     */
    private int maxEnchantmentLevel;

    /**
     * Sound settings for the player (P) and admin (A) sounds, read as doubles and cast to float
     * when played.
     */
    private double pitchP;
    private double pitchA;

    private double volumeP;
    private double volumeA;
    private final Logger logger = this.getLogger();

    public void onEnable() {


        // saveDefaultConfig writes the bundled config.yml only when none exists. The loaded config
        // is then saved back, and ConfigUpdater merges in keys from the bundled copy.
        File dataFolder = getDataFolder();
        saveDefaultConfig();
        FileConfiguration config = getConfig();
        File configFile = new File(dataFolder, "config.yml");
        try {
            config.save(configFile);

            ConfigUpdater.update(this, "config.yml", configFile);
        } catch (IOException e) {
            e.printStackTrace();
        }



        this.getServer().getPluginManager().registerEvents(this, this);
        setupFiles(dataFolder);
        // Must run before the console message below, because it sets language, which picks the
        // message file.
        loadConfigs(config);
        // Each line of enabled-message-plugin-console is logged on its own with & color codes
        // translated; a missing list gives an empty list and logs nothing.
        if (config.getBoolean("enabled-plugin-message-console")) {
            File file = new File(dataFolder + "/lang", "messages_" + language + ".yml");
            YamlConfiguration messages = YamlConfiguration.loadConfiguration(file);
            List<String> enabledMessage = messages.getStringList("enabled-message-plugin-console");
            for (String message : enabledMessage) {
                logger.info(ChatColor.translateAlternateColorCodes('&', message));
            }
        }
    }

    /**
     * Reads the message file for the language set at the last load or reload; nothing is reloaded
     * here.
     */
    public void onDisable() {
        File dataFolder = getDataFolder();
        FileConfiguration config = getConfig();
        boolean disableMessageEnabled = config.getBoolean("disabled-plugin-message-console");
        if (disableMessageEnabled) {
            File file = new File(dataFolder + "/lang", "messages_" + language + ".yml");
            YamlConfiguration messages = YamlConfiguration.loadConfiguration(file);
            List<String> disabledMessage = messages.getStringList("disabled-message-plugin-console");
            for (String message : disabledMessage) {
                logger.info(ChatColor.translateAlternateColorCodes('&', message));
            }
        }
    }


    /**
     * Overwrites every settings field; called on enable and on each reload. language is assigned
     * first because loadMessages builds its file name from it.
     */
    private void loadConfigs(FileConfiguration config) {
        language = config.getString("language");
        loadMessages();
        maxEnchantmentLevel = config.getInt("max-enchantment-level");
        removeEnchantments = config.getBoolean("remove-enchantments");
        removeItems = config.getBoolean("remove-items");
        whitelist = config.getStringList("whitelist-players");
        reloadPermission = config.getString("reload-permission");
        notifyPermission = config.getString("admin-notify-permission");
        // True suppresses the blocked message to the player. It is only sent while this is false.
        disableMessage = config.getBoolean("disable-message");
        disableMessageAdmin = config.getBoolean("disable-message-admin");
        enchantBypassLvlPermission = config.getString("enchant-bypass-lvl-permission");
        playBlockedSoundPlayer = config.getBoolean("play-blocked-sound-player");
        playBlockedSoundAdmin = config.getBoolean("play-blocked-sound-admin");
        loadSounds(config);
        playSoundPlayerPermissionCheck = config.getBoolean("sound-player-permission-check");
        playSoundAdminPermissionCheck = config.getBoolean("sound-admin-permission-check");
        soundPlayerPermission = config.getString("sound-player-permission");
        soundAdminPermission = config.getString("sound-admin-permission");
        disableMessageConsole = config.getBoolean("disable-message-console");
    }

    /**
     * Both blocked-sound-player and blocked-sound-admin sections must exist.
     * getConfigurationSection returns null for a missing section, and the next getString would
     * then throw a NullPointerException.
     */
    private void loadSounds(FileConfiguration config) {
        ConfigurationSection blockedSoundPlayer = config.getConfigurationSection("blocked-sound-player");
        this.blockedSoundNamePlayer = blockedSoundPlayer.getString("sound");
        this.volumeP = blockedSoundPlayer.getDouble("volume");
        this.pitchP = blockedSoundPlayer.getDouble("pitch");
        ConfigurationSection blockedSoundAdmin = config.getConfigurationSection("blocked-sound-admin");
        this.blockedSoundNameAdmin = blockedSoundAdmin.getString("sound");
        this.volumeA = blockedSoundAdmin.getDouble("volume");
        this.pitchA = blockedSoundAdmin.getDouble("pitch");
    }

    /**
     * Caches only the three messages used by the handlers; other messages are read from disk at
     * the point where they are sent.
     */
    private void loadMessages() {
        File file = new File(getDataFolder() + "/lang", "messages_" + language + ".yml");
        YamlConfiguration messages = YamlConfiguration.loadConfiguration(file);
        adminmessage = messages.getString("admin-message");
        messageblocked = messages.getString("message-blocked");
        consolemessage = messages.getString("console-message");
    }

    /**
     * Handles only sfixenchantreload and returns true for it whatever happens, so Bukkit shows no
     * usage text; any other command returns false.
     */
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (cmd.getName().equalsIgnoreCase("sfixenchantreload")) {
            File dataFolder = getDataFolder();

            if (sender.hasPermission(reloadPermission)) {
                // Rereads config.yml from disk, recreates missing log and language files, and
                // rereads again. loadConfigs then refreshes every field, including language and
                // the cached messages.
                this.reloadConfig();
                setupFiles(dataFolder);
                this.reloadConfig();
                FileConfiguration config = getConfig();
                loadConfigs(config);

                File file = new File(dataFolder + "/lang", "messages_" + language + ".yml");
                YamlConfiguration messages = YamlConfiguration.loadConfiguration(file);
                // The empty default gives an empty string instead of null when the chosen language
                // file lacks the key.
                String configmessagereloaded = messages.getString("config-message-reloaded", "");
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', configmessagereloaded));
            } else {
                // This branch reloads nothing, so the denial uses the language from before the
                // command.
                File file = new File(dataFolder + "/lang", "messages_" + language + ".yml");
                YamlConfiguration messages = YamlConfiguration.loadConfiguration(file);
                String nopermissionmessage = messages.getString("no-permission-message", "");
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', nopermissionmessage));
            }
            return true;

        }
        return false;
    }

    /**
     * Each step creates only what is missing. saveResource with false does not overwrite existing
     * files, so edited files are kept and only gain new keys through ConfigUpdater.
     */
    private void setupFiles(File dataFolder) {
        File logsFolder = new File(dataFolder, "logs");
        if (!logsFolder.exists()) {
            logsFolder.mkdirs();
        }
        File logFile = new File(logsFolder, "log.yml");
        if (!logFile.exists()) {
            saveResource("logs/log.yml", false);
        }
        File langFolder = new File(dataFolder, "lang");
        if (!langFolder.exists()) {
            langFolder.mkdirs();
        }

        File messagesRuFile = new File(langFolder, "messages_ru.yml");
        if (!messagesRuFile.exists()) {
            saveResource("lang/messages_ru.yml", false);
        }

        File messagesEnFile = new File(langFolder, "messages_en.yml");
        if (!messagesEnFile.exists()) {
            saveResource("lang/messages_en.yml", false);
        }

        File messagesUaFile = new File(langFolder, "messages_ua.yml");
        if (!messagesUaFile.exists()) {
            saveResource("lang/messages_ua.yml", false);
        }

        File messagesPlFile = new File(langFolder, "messages_pl.yml");
        if (!messagesPlFile.exists()) {
            saveResource("lang/messages_pl.yml", false);
        }

        // All four updates share one try, so an IOException on one file skips the updates after
        // it; the error is only printed.
        try {
            ConfigUpdater.update(this, "lang/messages_ru.yml", messagesRuFile);
            ConfigUpdater.update(this, "lang/messages_en.yml", messagesEnFile);
            ConfigUpdater.update(this, "lang/messages_ua.yml", messagesUaFile);
            ConfigUpdater.update(this, "lang/messages_pl.yml", messagesPlFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the configured command as the console, so the player needs no permission for it. For
     * example, 'kick %player%' for Steve becomes 'kick Steve'. The switch and the command are read
     * fresh from the config on each call.
     */
    private void detected(Player player) {
        boolean enabled = getConfig().getBoolean("enabled-commands");
        if (enabled) {
            String command = getConfig().getString("command");
            String playerName = player.getName();

            command = command.replace("%player%", playerName);
            command = ChatColor.translateAlternateColorCodes('&', command);

            getServer().dispatchCommand(getServer().getConsoleSender(), command);
        }
    }


    /**
     * Appends each new distinct message to logs/log.yml under numbered keys. The switch, the time
     * format and the template are read again from disk on every call.
     */
    private void logEvent(Player player, ItemStack item) {
        FileConfiguration config = getConfig();
        boolean logEnabled = config.getBoolean("log-enabled");
        if (!logEnabled) {
            return;
        }
        File logsFolder = new File(getDataFolder(), "logs");
        if (!logsFolder.exists()) {
            logsFolder.mkdirs();
        }
        File logFile = new File(logsFolder, "log.yml");
        if (!logFile.exists()) {
            try {
                logFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Falls back to the given pattern when time-format-log is absent. An invalid pattern makes
        // the SimpleDateFormat constructor throw IllegalArgumentException.
        String timeFormat = config.getString("time-format-log", "yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat dateFormat = new SimpleDateFormat(timeFormat);
        String timestamp = dateFormat.format(new Date());

        YamlConfiguration logConfig = YamlConfiguration.loadConfiguration(logFile);
        String playerName = player.getName();
        String itemName = item.getType().name();

        File messagesFile = new File(getDataFolder() + "/lang", "messages_" + language + ".yml");
        YamlConfiguration messagesConfig = YamlConfiguration.loadConfiguration(messagesFile);
        String logmessage = messagesConfig.getString("log-message");


        // Builds the %level% text from enchantment key names in map order. For example, Sharpness
        // 6 and Unbreaking 4 give 'sharpness 6, unbreaking 4'.
        List<String> enchantmentsList = new ArrayList<>();
        for (Map.Entry<Enchantment, Integer> entry : item.getEnchantments().entrySet()) {
            Enchantment enchantment = entry.getKey();
            int level = entry.getValue();
            enchantmentsList.add(enchantment.getKey().getKey() + " " + level);
        }

        String enchantments = String.join(", ", enchantmentsList);

        String formattedMessage = ChatColor.translateAlternateColorCodes('&', logmessage
                .replace("%timestamp%", timestamp)
                .replace("%player%", playerName)
                .replace("%level%", enchantments)
                .replace("%item%", itemName));

        // Skip entries that are already present in the log
        boolean alreadyLogged = false;
        // Matching uses the whole formatted text. If the template has %timestamp% with seconds, a
        // repeat is skipped only within the same second. Without it, each identical player, item
        // and enchantment combination is logged once.
        ConfigurationSection logSection = logConfig.getConfigurationSection("");
        if (logSection != null) {
            for (String key : logSection.getKeys(false)) {
                String logValue = logConfig.getString(key);
                if (logValue != null && logValue.equals(formattedMessage)) {
                    alreadyLogged = true;
                    break;
                }
            }
        }

        if (alreadyLogged) {
            return;
        }

        // The new key is the entry count plus one: with keys 1 to 3 present, the entry goes under
        // 4.
        logConfig.set(String.valueOf(logConfig.getKeys(false).size() + 1), formattedMessage);

        try {
            logConfig.save(logFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Acts only on attacks by a player holding an enchanted main-hand item. Armor is checked only
     * on that path, and the attack is cancelled when a main-hand enchantment is over the limit.
     */
    @EventHandler
    public void onEntityDamageByEntity(EntityDamageByEntityEvent event) {
        if (!(event.getDamager() instanceof Player)) {
            return;
        }
        final Player player = (Player) event.getDamager();
        PlayerInventory inventory = player.getInventory();
        ItemStack item = inventory.getItemInMainHand();
        ItemMeta itemMeta = item.getItemMeta();
        // Armor is not checked at all when the main-hand item is unenchanted or the attacker has
        // the bypass permission.
        if (itemMeta == null || !itemMeta.hasEnchants() || event.getDamager().hasPermission(enchantBypassLvlPermission)) {
            return;
        }
        int removedCount = 0;

        if (this.maxEnchantmentLevel == -1)
            return;

        // The main-hand item is logged whenever it is enchanted, before any level is compared, so
        // items within the limit are logged too.
        logEvent(player, item);
        // Slot changes are made on this array and take effect only when it is written back by
        // setArmorContents below.
        ItemStack[] armorContents = inventory.getArmorContents();
        for (int i = 0; i < armorContents.length; i++) {
            ItemStack armor = armorContents[i];
            if (armor != null && armor.getItemMeta() != null && armor.getItemMeta().hasEnchants()) {
                for (Map.Entry<Enchantment, Integer> entry : armor.getItemMeta().getEnchants().entrySet()) {
                    Enchantment enchantment = entry.getKey();
                    int level = entry.getValue();
                    // Each over-limit enchantment adds one, so a helmet with two such enchantments
                    // adds two. After removeItems clears the slot, the loop still runs over the
                    // helmet's original enchantments.
                    if (level > this.maxEnchantmentLevel && !whitelist.contains(player.getName())) {
                        removedCount++;
                        if (this.removeEnchantments)
                            armor.removeEnchantment(enchantment);
                        if (this.removeItems)
                            armorContents[i] = null;
                    }
                }
            }
        }
        // Only the main-hand item is checked here; other inventory stacks are left to the move and
        // damage handlers.
        for (Map.Entry<Enchantment, Integer> entry : itemMeta.getEnchants().entrySet()) {
            Enchantment enchantment = entry.getKey();
            int level = entry.getValue();
            if (level > this.maxEnchantmentLevel && !whitelist.contains(player.getName())) {
                removedCount++;
                // isSimilar ignores stack size, so an off-hand stack of the same item in a
                // different amount also counts as a match.
                boolean inOffHand = item.isSimilar(inventory.getItemInOffHand());
                if (this.removeEnchantments)
                    item.removeEnchantment(enchantment);
                // Removes every stack matching this item from the inventory, and empties the off
                // hand when it held this item before the enchantment was stripped.
                if (this.removeItems) {
                    inventory.removeItem(item);
                    if (inOffHand)
                        inventory.setItemInOffHand(null);
                }
            }
        }

        inventory.setArmorContents(armorContents);

        // Loops over the enchantments of itemMeta, which was read before the strip above. Each
        // over-limit enchantment cancels the attack and adds to removedCount a second time.
        for (Map.Entry<Enchantment, Integer> entry : itemMeta.getEnchants().entrySet()) {
            Enchantment enchantment = entry.getKey();
            int level = entry.getValue();
            if (level > this.maxEnchantmentLevel && !whitelist.contains(player.getName())) {
                event.setCancelled(true);
                removedCount++;

                // The player sound plays once for each inventory stack of the same material that
                // holds this enchantment at exactly this level, so three matching swords play it
                // three times.
                for (ItemStack stack : inventory.getContents()) {
                    if (stack != null && stack.getType() == item.getType()) {
                        int enchantmentLevel = stack.getEnchantmentLevel(enchantment);
                        if (enchantmentLevel == level) {
                            if (this.playBlockedSoundPlayer) {
                                if (!playSoundPlayerPermissionCheck || player.hasPermission(soundPlayerPermission)) {
                                    player.playSound(player.getLocation(), Sound.valueOf(blockedSoundNamePlayer), (float) volumeP, (float) pitchP);
                                }
                            }
                        }
                    }
                }
            }
        }

        // The player message, admin broadcast and console line depend on removedCount, not on
        // whether the attack was cancelled.
        if (removedCount > 0) {
            detected(player);
            if (!disableMessage) {

                player.sendMessage(ChatColor.translateAlternateColorCodes('&', this.messageblocked));
            }
            String adminmessage = ChatColor.translateAlternateColorCodes('&', this.adminmessage.replace("%player%", player.getName()));
            for (Player onlinePlayer : getServer().getOnlinePlayers()) {
                // Only holders of notifyPermission are told; disableMessageAdmin silences both
                // their message and their sound.
                if (onlinePlayer.hasPermission(this.notifyPermission)) {
                    if (!disableMessageAdmin) {
                        onlinePlayer.sendMessage(adminmessage);
                        if (this.playBlockedSoundAdmin) {
                            if (!playSoundAdminPermissionCheck || onlinePlayer.hasPermission(soundAdminPermission)) {
                                // Sound.valueOf throws IllegalArgumentException unless the
                                // configured name exactly matches a Sound constant.
                                onlinePlayer.playSound(onlinePlayer.getLocation(), Sound.valueOf(blockedSoundNameAdmin), (float) volumeA, (float) pitchA);
                            }
                        }
                    }
                }
            }
            // Here the console line depends only on disableMessageConsole, while the other two
            // handlers also need the player message enabled.
            if (!disableMessageConsole) {
                String consolemessage = ChatColor.translateAlternateColorCodes('&', this.consolemessage.replace("%player%", player.getName()));
                logger.info(consolemessage);
            }
        }
    }


    /**
     * Scans the whole inventory only when the player enters another block; moving within a block
     * or only turning returns at once.
     */
    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        Block fromBlock = event.getFrom().getBlock();
        Block toBlock = event.getTo().getBlock();

        if (fromBlock.equals(toBlock))
            return;

        Player player = event.getPlayer();
        PlayerInventory inventory = player.getInventory();

        ItemStack[] items = inventory.getContents();
        int removedCount = 0;
        for (ItemStack item : items) {
            if (item == null) {
                continue;
            }
            ItemMeta itemMeta = item.getItemMeta();
            if (itemMeta == null || !itemMeta.hasEnchants()) {
                continue;
            }
            // Checked per stack, but the answer is the same for every stack, so a holder skips
            // them all.
            if (player.hasPermission(enchantBypassLvlPermission)) {
                continue;
            }
            // Returns from the handler instead of skipping the stack, so with -1 nothing is logged
            // or changed.
            if (this.maxEnchantmentLevel == -1)
                return;
            // Every enchanted stack is logged on each block change, whether or not it is over the
            // limit; logEvent drops only exact repeats of the formatted text.
            logEvent(player, item);
            // Armor is re-read and checked again for each enchanted stack in the inventory, so one
            // over-limit armor piece can add to removedCount several times in one event.
            ItemStack[] armorContents = inventory.getArmorContents();
            for (int i = 0; i < armorContents.length; i++) {
                ItemStack armor = armorContents[i];
                if (armor != null && armor.getItemMeta() != null && armor.getItemMeta().hasEnchants()) {
                    for (Map.Entry<Enchantment, Integer> entry : armor.getItemMeta().getEnchants().entrySet()) {
                        Enchantment enchantment = entry.getKey();
                        int level = entry.getValue();
                        if (level > this.maxEnchantmentLevel && !whitelist.contains(player.getName())) {
                            removedCount++;
                            if (this.removeEnchantments)
                                armor.removeEnchantment(enchantment);
                            if (this.removeItems)
                                armorContents[i] = null;
                        }
                    }
                }
            }
            for (Map.Entry<Enchantment, Integer> entry : itemMeta.getEnchants().entrySet()) {
                Enchantment enchantment = entry.getKey();
                int level = entry.getValue();
                if (level > this.maxEnchantmentLevel && !whitelist.contains(player.getName())) {
                    removedCount++;
                    boolean inOffHand = item.isSimilar(inventory.getItemInOffHand());
                    if (this.removeEnchantments) item.removeEnchantment(enchantment);
                    if (this.removeItems) {
                        inventory.removeItem(item);
                        if (inOffHand)
                            inventory.setItemInOffHand(null);
                    }
                }
            }
            inventory.setArmorContents(armorContents);

        }

        // The sound plays once per event however many enchantments were found, unlike the attack
        // handler, which plays it per matching stack.
        if (removedCount > 0) {
            if (this.playBlockedSoundPlayer) {
                if (!playSoundPlayerPermissionCheck || player.hasPermission(soundPlayerPermission)) {
                    player.playSound(player.getLocation(), Sound.valueOf(blockedSoundNamePlayer), (float) volumeP, (float) pitchP);
                }
            }
            detected(player);
            // Resends the inventory to the client so stripped or removed items show at once.
            player.updateInventory();
            String adminmessage = ChatColor.translateAlternateColorCodes('&', this.adminmessage.replace("%player%", player.getName()));
            for (Player onlinePlayer : getServer().getOnlinePlayers()) {
                if (onlinePlayer.hasPermission(this.notifyPermission)) {
                    if (!disableMessageAdmin) {
                        onlinePlayer.sendMessage(adminmessage);
                        if (this.playBlockedSoundAdmin) {
                            if (!playSoundAdminPermissionCheck || onlinePlayer.hasPermission(soundAdminPermission)) {
                                onlinePlayer.playSound(onlinePlayer.getLocation(), Sound.valueOf(blockedSoundNameAdmin), (float) volumeA, (float) pitchA);
                            }
                        }
                    }
                }
            }
            // The console line sits inside this branch, so with disable-message true nothing is
            // logged to the console either.
            if (!disableMessage) {
                player.sendMessage(ChatColor.translateAlternateColorCodes('&', this.messageblocked));
                if (!disableMessageConsole) {
                    String consolemessage = ChatColor.translateAlternateColorCodes('&', this.consolemessage.replace("%player%", player.getName()));
                    logger.info(consolemessage);
                }
            }
        }
    }

    /**
     * Runs on any damage to a player, whatever its cause, and never cancels it. It repeats the
     * move handler's scan, changes and notifications step for step.
     */
    @EventHandler
    public void onPlayerDamage(EntityDamageEvent event) {
        Entity entity = event.getEntity();
        if (!(entity instanceof Player)) {
            return;
        }
        Player player = (Player) entity;
        PlayerInventory inventory = player.getInventory();
        ItemStack[] items = inventory.getContents();
        int removedCount = 0;
        for (ItemStack item : items) {
            if (item == null) {
                continue;
            }
            ItemMeta itemMeta = item.getItemMeta();
            if (itemMeta == null || !itemMeta.hasEnchants()) {
                continue;
            }
            if (player.hasPermission(enchantBypassLvlPermission)) {
                continue;
            }
            // As in the move handler, -1 ends the whole event at the first enchanted stack the
            // player does not bypass.
            if (this.maxEnchantmentLevel == -1)
                return;
            logEvent(player, item);
            ItemStack[] armorContents = inventory.getArmorContents();
            for (int i = 0; i < armorContents.length; i++) {
                ItemStack armor = armorContents[i];
                if (armor != null && armor.getItemMeta() != null && armor.getItemMeta().hasEnchants()) {
                    for (Map.Entry<Enchantment, Integer> entry : armor.getItemMeta().getEnchants().entrySet()) {
                        Enchantment enchantment = entry.getKey();
                        int level = entry.getValue();
                        if (level > this.maxEnchantmentLevel && !whitelist.contains(player.getName())) {
                            removedCount++;
                            if (this.removeEnchantments)
                                armor.removeEnchantment(enchantment);
                            if (this.removeItems)
                                armorContents[i] = null;
                        }
                    }
                }
            }
            for (Map.Entry<Enchantment, Integer> entry : itemMeta.getEnchants().entrySet()) {
                Enchantment enchantment = entry.getKey();
                int level = entry.getValue();
                if (level > this.maxEnchantmentLevel && !whitelist.contains(player.getName())) {
                    removedCount++;
                    boolean inOffHand = item.isSimilar(inventory.getItemInOffHand());
                    if (this.removeEnchantments) item.removeEnchantment(enchantment);
                    if (this.removeItems) {
                        inventory.removeItem(item);
                        if (inOffHand)
                            inventory.setItemInOffHand(null);
                    }
                }
            }
            inventory.setArmorContents(armorContents);
        }

        if (removedCount > 0) {
            if (this.playBlockedSoundPlayer) {
                if (!playSoundPlayerPermissionCheck || player.hasPermission(soundPlayerPermission)) {
                    player.playSound(player.getLocation(), Sound.valueOf(blockedSoundNamePlayer), (float) volumeP, (float) pitchP);
                }
            }
            detected(player);
            // Sent after the changes so the client sees stripped enchantments and removed stacks
            // without waiting for its next inventory sync.
            player.updateInventory();
            String adminmessage = ChatColor.translateAlternateColorCodes('&', this.adminmessage.replace("%player%", player.getName()));
            for (Player onlinePlayer : getServer().getOnlinePlayers()) {
                if (onlinePlayer.hasPermission(this.notifyPermission)) {
                    if (!disableMessageAdmin) {

                        onlinePlayer.sendMessage(adminmessage);

                        if (this.playBlockedSoundAdmin) {
                            if (!playSoundAdminPermissionCheck || onlinePlayer.hasPermission(soundAdminPermission)) {
                                onlinePlayer.playSound(onlinePlayer.getLocation(), Sound.valueOf(blockedSoundNameAdmin), (float) volumeA, (float) pitchA);
                            }
                        }
                    }
                }
            }
            // As in the move handler, disable-message also suppresses the console line, whatever
            // disableMessageConsole says.
            if (!disableMessage) {
                player.sendMessage(ChatColor.translateAlternateColorCodes('&', this.messageblocked));
                if (!disableMessageConsole) {
                    String consolemessage = ChatColor.translateAlternateColorCodes('&', this.consolemessage.replace("%player%", player.getName()));
                    logger.info(consolemessage);
                }
            }
        }
    }
}
