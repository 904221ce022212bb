/*
 * Handles /crystals: with no arguments a player sees their own balance from the join cache; with
 * arguments, a sender holding fadecrystals.admin can open the help menu or give, take or set
 * another player's balance. Amounts are parsed and checked before the target is looked up, and
 * getFadePlayer then hands the target to a callback, either at once from the cache for an online
 * player or after an asynchronous database read for an offline one. The callback applies the
 * change through FadePlayer.setCrystals, which also writes it to the database, and replies through
 * the plugin's message templates.
 */
package pw.teg.fadecrystals.commands;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import pw.teg.fadecrystals.FadeCrystals;
import pw.teg.fadecrystals.FadePlayer;
import pw.teg.fadecrystals.util.Database;
import pw.teg.fadecrystals.util.TCallForward;
import pw.teg.fadecrystals.util.TReplaceSet;

public class CrystalCommand implements CommandExecutor {

    private FadeCrystals plugin;

    public CrystalCommand(FadeCrystals plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(final CommandSender sender, Command cmd, String label, final String[] args) {
        if(args.length == 0) {
            // The console has no balance of its own, so it only gets the usage hint.
            if(!(sender instanceof Player)) {
                plugin.getMessage(sender, "Correct-Usage", new TReplaceSet("%usage%", "/crystals help"));
                return false;
            }

            // Read from the cache filled on join; no database query happens here. Until that load
            // finishes there is no entry, and nothing is shown.
            FadePlayer fadePlayer = plugin.getPlayer((Player) sender);
            if(fadePlayer == null) {
                return false;
            }
            plugin.getMessage(sender, "Show-Balance", new TReplaceSet("%balance%", formatMoney(fadePlayer.getCrystals())));
            return false;
        }else {
            //Do Admin stuff
            if(!sender.hasPermission("fadecrystals.admin")) {
                plugin.getMessage(sender, "No-Permission");
                return false;
            }

            if(args.length == 1 && args[0].equalsIgnoreCase("help")) {
                plugin.getMessage(sender, "Help-Menu");
                return false;
            }else if(args.length == 3) {
                if(args[0].equalsIgnoreCase("give")) {
                    final long amount;
                    try {
                        // Long.valueOf rejects non-digits and values outside the long range;
                        // negative amounts are turned into the same exception so that "-5" and
                        // "abc" both get the Not-Number message.
                        amount = Long.valueOf(args[2]);
                        if(amount < 0) {
                            throw new NumberFormatException();
                        }
                    }catch(NumberFormatException ex) {
                        plugin.getMessage(sender, "Not-Number", new TReplaceSet("%value%", args[2]));
                        return false;
                    }

                    // When the target is offline the callback runs after this method has returned,
                    // which is why sender, args and amount are captured as finals.
                    getFadePlayer(args[1], new TCallForward<FadePlayer>() {
                        @Override
                        public void callForward(FadePlayer fadePlayer) {
                            if(fadePlayer == null) {
                                plugin.getMessage(sender, "Not-Found-Player", new TReplaceSet("%player%", args[1]));
                                return;
                            }

                            // For an online target this is the cached object, so the balance later
                            // shown by /crystals reflects the change too.
                            fadePlayer.setCrystals(fadePlayer.getCrystals() + amount);
                            plugin.getMessage(sender, "Gave-Crystals", new TReplaceSet("%amount%", formatMoney(amount)), new TReplaceSet("%player%", Bukkit.getOfflinePlayer(fadePlayer.getUuid()).getName()));
                        }
                    });

                    return false;
                }else if(args[0].equalsIgnoreCase("take")) {
                    final long amount;
                    try {
                        amount = Long.valueOf(args[2]);
                        if(amount < 0) {
                            throw new NumberFormatException();
                        }
                    }catch(NumberFormatException ex) {
                        plugin.getMessage(sender, "Not-Number", new TReplaceSet("%value%", args[2]));
                        return false;
                    }

                    getFadePlayer(args[1], new TCallForward<FadePlayer>() {
                        @Override
                        public void callForward(FadePlayer fadePlayer) {
                            if(fadePlayer == null) {
                                plugin.getMessage(sender, "Not-Found-Player", new TReplaceSet("%player%", args[1]));
                                return;
                            }

                            // A take that would leave a negative balance is refused and nothing
                            // changes; for example 50 crystals minus 80 gets Not-Enough-Crystals.
                            if(fadePlayer.getCrystals() < amount) {
                                plugin.getMessage(sender, "Not-Enough-Crystals", new TReplaceSet("%player%", Bukkit.getOfflinePlayer(fadePlayer.getUuid()).getName()));
                                return;
                            }

                            fadePlayer.setCrystals(fadePlayer.getCrystals() - amount);
                            plugin.getMessage(sender, "Took-Crystals", new TReplaceSet("%amount%", formatMoney(amount)), new TReplaceSet("%player%", Bukkit.getOfflinePlayer(fadePlayer.getUuid()).getName()));
                        }
                    });

                    return false;
                }else if(args[0].equalsIgnoreCase("set")) {
                    final long amount;
                    try {
                        amount = Long.valueOf(args[2]);
                        if(amount < 0) {
                            throw new NumberFormatException();
                        }
                    }catch(NumberFormatException ex) {
                        plugin.getMessage(sender, "Not-Number", new TReplaceSet("%value%", args[2]));
                        return false;
                    }

                    getFadePlayer(args[1], new TCallForward<FadePlayer>() {
                        @Override
                        public void callForward(FadePlayer fadePlayer) {
                            if(fadePlayer == null) {
                                plugin.getMessage(sender, "Not-Found-Player", new TReplaceSet("%player%", args[1]));
                                return;
                            }

                            // Replaces the balance outright; 0 is allowed because only negative
                            // amounts were rejected.
                            fadePlayer.setCrystals(amount);
                            plugin.getMessage(sender, "Set-Crystals", new TReplaceSet("%amount%", formatMoney(amount)), new TReplaceSet("%player%", Bukkit.getOfflinePlayer(fadePlayer.getUuid()).getName()));
                        }
                    });

                    return false;
                }
            }

            // Reached when an admin subcommand has the wrong argument count, so "/crystals give
            // Steve" shows the give usage, while any unknown subcommand shows the help menu.
            if(args.length > 0) {
                if(args[0].equalsIgnoreCase("give")) {
                    plugin.getMessage(sender, "Correct-Usage", new TReplaceSet("%usage%", "/crystals give <player> <amount>"));
                    return false;
                }else if(args[0].equalsIgnoreCase("take")) {
                    plugin.getMessage(sender, "Correct-Usage", new TReplaceSet("%usage%", "/crystals take <player> <amount>"));
                    return false;
                }else if(args[0].equalsIgnoreCase("set")) {
                    plugin.getMessage(sender, "Correct-Usage", new TReplaceSet("%usage%", "/crystals set <player> <amount>"));
                    return false;
                }
                plugin.getMessage(sender, "Help-Menu");
                return false;
            }

        }

        return false;
    }

    /**
     * Resolves a name to a FadePlayer and passes it, or null when the name is unknown, to
     * callForward. For an online player the call happens immediately on the calling thread with
     * the cached entry, which is also null if the join load has not finished.
     */
    private void getFadePlayer(String player, final TCallForward<FadePlayer> callForward) {

        final Database db = plugin.getDb();

        if(Bukkit.getPlayerExact(player) != null) {
            callForward.callForward(plugin.getPlayer(Bukkit.getPlayerExact(player)));
        }else {
            // A name the server has never seen yields null without touching the database.
            final OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(player);

            if(!offlinePlayer.isOnline() && !offlinePlayer.hasPlayedBefore()) {
                callForward.callForward(null);
            }else {
                // Offline player: load (or create) their row from the database off the main thread
                Bukkit.getScheduler().runTaskAsynchronously(plugin, new Runnable() {
                   public void run() {

                       db.query(db.prepareStatement("SELECT * FROM fadecrystals WHERE uuid=?", offlinePlayer.getUniqueId().toString()), new TCallForward<ResultSet>() {
                           public void callForward(ResultSet resultSet) {
                               try {
                                   if(resultSet.next()) {
                                       // The BIGINT column is read as BigDecimal and narrowed to
                                       // long.
                                       FadePlayer fadePlayer = new FadePlayer(offlinePlayer.getUniqueId(), resultSet.getBigDecimal("crystals").longValue());
                                       callForward.callForward(fadePlayer);
                                   }else {
                                       // With no row yet, a zero-balance row is inserted first so
                                       // that the later UPDATE in setCrystals has a row to change.
                                       db.execute(db.prepareStatement("INSERT INTO fadecrystals VALUES (?,?);", offlinePlayer.getUniqueId().toString(), String.valueOf(0)));
                                       FadePlayer fadePlayer = new FadePlayer(offlinePlayer.getUniqueId(), 0L);
                                       callForward.callForward(fadePlayer);
                                   }
                               }catch(SQLException e) {
                                   // On a read failure only the stack trace is printed and the
                                   // callback is never invoked, so the sender gets no reply.
                                   e.printStackTrace();
                               }
                           }
                       });

                   }
                });
            }

        }

    }

    /**
     * Groups digits by thousands with no decimals, for example 1234567 becomes "1,234,567"; the
     * long argument is widened to double.
     */
    private String formatMoney(double balance) {
        DecimalFormat formatter = new DecimalFormat("###,###");
        return formatter.format(balance);
    }

}
