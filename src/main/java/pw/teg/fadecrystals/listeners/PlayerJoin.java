/*
 * Loads each joining player's crystal balance into the plugin's player cache. The SELECT runs in
 * an asynchronous task so the join does not wait on the database; until it completes, lookups for
 * that player return null and /crystals shows them nothing.
 */
package pw.teg.fadecrystals.listeners;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

import pw.teg.fadecrystals.FadeCrystals;
import pw.teg.fadecrystals.FadePlayer;
import pw.teg.fadecrystals.util.Database;
import pw.teg.fadecrystals.util.TCallForward;

public class PlayerJoin implements Listener {

    private FadeCrystals plugin;

    public PlayerJoin(FadeCrystals plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent e) {

        final Player player = e.getPlayer();

        final Database db = plugin.getDb();

        Bukkit.getScheduler().runTaskAsynchronously(plugin, new Runnable() {
            public void run() {

                db.query(db.prepareStatement("SELECT * FROM fadecrystals WHERE uuid=?", player.getUniqueId().toString()), new TCallForward<ResultSet>() {
                    public void callForward(ResultSet resultSet) {

                        try {
                            if(resultSet.next()) {

                                // A row was found: its crystals value is read as BigDecimal,
                                // narrowed to long and cached against this Player object.
                                FadePlayer fadePlayer = new FadePlayer(player.getUniqueId(), resultSet.getBigDecimal("crystals").longValue());
                                plugin.getPlayerMap().put(player, fadePlayer);

                            }else {
                                //Make new entry for player for crystals
                                db.execute(db.prepareStatement("INSERT INTO fadecrystals VALUES (?,?);", player.getUniqueId().toString(), String.valueOf(0)));
                                // On a first join the inserted row lets later setCrystals UPDATEs
                                // match, and the cache starts at 0.
                                FadePlayer fadePlayer = new FadePlayer(player.getUniqueId(), 0);
                                plugin.getPlayerMap().put(player, fadePlayer);
                            }
                        } catch(SQLException e) {
                            // The error is only printed and no cache entry is made, so the
                            // player's own /crystals stays silent and admin commands see a null
                            // target.
                            e.printStackTrace();
                        }

                    }
                });

            }
        });

    }

}
