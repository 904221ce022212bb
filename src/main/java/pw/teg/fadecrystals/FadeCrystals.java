/*
 * Boots the crystal-balance plugin: it stores a static instance, writes default config.yml and
 * messages.yml, connects to MySQL using config.yml settings, creates the fadecrystals table, then
 * registers the join listener and the /crystals executor. The join listener fills the
 * Player-to-FadePlayer map and the command reads it, while FadePlayer reaches the database through
 * get() and getDb(). getMessage renders messages.yml entries for all of them.
 */
package pw.teg.fadecrystals;

import java.io.File;
import java.util.List;
import java.util.WeakHashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

import pw.teg.fadecrystals.commands.CrystalCommand;
import pw.teg.fadecrystals.listeners.PlayerJoin;
import pw.teg.fadecrystals.util.Database;
import pw.teg.fadecrystals.util.MySQLDatabase;
import pw.teg.fadecrystals.util.TReplaceSet;

public class FadeCrystals extends JavaPlugin {

    private Database db;
    /**
     * Cache of loaded balances keyed by the Player object; as a WeakHashMap, an entry disappears
     * once its Player is no longer strongly referenced elsewhere and is garbage-collected.
     */
    private WeakHashMap<Player, FadePlayer> playerMap = new WeakHashMap<>();
    private YamlConfiguration messageConfig;

    private static FadeCrystals instance;

    public void onEnable() {
        // Set first so that FadePlayer.setCrystals, which reaches the database through get(),
        // works for anything created after enable.
        FadeCrystals.instance = this;

        getConfig().options().copyDefaults(true);
        saveDefaultConfig();

        //Load Messages
        File messageFile = new File(getDataFolder(), "messages.yml");
        if(!messageFile.exists()) {
            saveResource("messages.yml", false);
        }

        messageConfig = YamlConfiguration.loadConfiguration(messageFile);

        //Load Database
        try {
            db = new MySQLDatabase(getConfig().getString("Database.Host", "localhost"), getConfig().getInt("Database.Port", 3306), getConfig().getString("Database.Name", "FadeCrystals"), getConfig().getString("Database.User", "FadeCrystalsUser"), getConfig().getString("Database.Password", "password"));
            db.connect();
        }catch(Exception e) {
            getLogger().warning("Failed to connect to database. Disabling plugin.");
            // Returning here skips table creation and the listener and command registration, so
            // none of them run without a connection.
            Bukkit.getPluginManager().disablePlugin(this);
            return;
        }

        db.execute(db.prepareStatement("CREATE TABLE IF NOT EXISTS fadecrystals (uuid VARCHAR(60) PRIMARY KEY, crystals BIGINT(18) DEFAULT 0);"));

        //Register Events
        Bukkit.getPluginManager().registerEvents(new PlayerJoin(this), this);

        //Register Commands
        getCommand("crystals").setExecutor(new CrystalCommand(this));
    }

    public void onDisable() {
        try {
            // db stays null when the MySQLDatabase constructor threw during enable; the resulting
            // NullPointerException is swallowed so shutdown completes.
            db.disconnect();
        } catch (NullPointerException ignored) {}
    }

    public FadePlayer getPlayer(Player player) {
        return playerMap.get(player);
    }

    public WeakHashMap<Player, FadePlayer> getPlayerMap() {
        return playerMap;
    }

    public Database getDb() {
        return db;
    }

    public static FadeCrystals get() {
        return instance;
    }

    public void getMessage(CommandSender sender, String message, TReplaceSet... tReplaceSets) {

        // A missing key falls back to the text "Could not find: <key>", which is then sent like
        // any string message.
        Object object = messageConfig.get(message, "Could not find: " + message);

        // Placeholders are replaced in the order given, then '&' codes become colour codes; for
        // example "&aBalance: %balance%" with %balance% -> 1,234 sends a green "Balance: 1,234". A
        // list sends one chat line per element, and any other value type sends nothing.
        if(object instanceof String) {
            String m = (String) object;
            for(TReplaceSet replaceSet : tReplaceSets) {
                m = m.replace(replaceSet.getVariable(), replaceSet.getReplace().toString());
            }
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', m));
        }else if(object instanceof List<?>) {
            for(String s : (List<String>) object) {
                for(TReplaceSet replaceSet : tReplaceSets) {
                    s = s.replace(replaceSet.getVariable(), replaceSet.getReplace().toString());
                }
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', s));
            }
        }

    }

}
