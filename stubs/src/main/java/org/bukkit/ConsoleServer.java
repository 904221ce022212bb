package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for the Minecraft server: loads the plug-in that plugin.yml on the classpath names, with
 * its data folder in plugins/NAME/, and runs typed lines: "join NAME", "quit NAME",
 * "NAME /command ARGS" (a player types it), "/command ARGS" (the console types it) and "stop".
 * Every message a sender receives is printed as "[NAME] text" or "[console] text".
 */
public class ConsoleServer {

    final Map<String, Player> online = new HashMap<>();
    final Set<String> played = new HashSet<>();
    final PluginManager pluginManager = new PluginManager();
    final BukkitScheduler scheduler = new BukkitScheduler();
    private final PrintStream out;
    private final Map<String, Command> commands = new HashMap<>();
    private final JavaPlugin plugin;

    /** The console has every permission. */
    private final CommandSender console = new CommandSender() {
        public void sendMessage(String message) {
            print("console", message);
        }

        public boolean hasPermission(String permission) {
            return true;
        }
    };

    public ConsoleServer(File folder, PrintStream out) throws Exception {
        Bukkit.server = this;
        this.out = out;
        Map<String, Object> description;
        try(InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        for(Object name : ((Map<?, ?>) description.getOrDefault("commands", Map.of())).keySet()) {
            commands.put(name.toString(), new Command(name.toString()));
        }
        String name = description.get("name").toString();
        plugin = (JavaPlugin) Class.forName(description.get("main").toString()).getDeclaredConstructor().newInstance();
        plugin.init(name, new File(folder, "plugins/" + name), commands);
        pluginManager.enablePlugin(plugin);
    }

    /** The offline-mode UUID of a name. */
    public static UUID uuidOf(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public static void print(String receiver, String message) {
        Bukkit.server.out.println("[" + receiver + "] " + message);
    }

    /** Runs one typed line, then waits for the asynchronous tasks it started. */
    public void run(String line) throws Exception {
        String[] words = line.trim().split("\\s+");
        if(words[0].equals("join") && words.length == 2) {
            Player player = new Player(words[1]);
            played.add(player.getName());
            online.put(player.getName(), player);
            pluginManager.callEvent(new PlayerJoinEvent(player));
        }else if(words[0].equals("quit") && words.length == 2) {
            // Quitting fires no PlayerQuitEvent, unlike Bukkit, so no listener learns that the
            // player left.
            online.remove(words[1]);
        }else if(words.length > 1 && words[1].startsWith("/")) {
            Player player = online.get(words[0]);
            if(player == null) {
                print("server", words[0] + " is not online");
            }else {
                dispatch(player, Arrays.copyOfRange(words, 1, words.length));
            }
        }else if(!words[0].isEmpty()) {
            dispatch(console, words);
        }
        // Waits for the plug-in's asynchronous tasks before returning, which a real server does
        // not do, so all output is printed by the time run returns.
        scheduler.awaitTasks();
    }

    private void dispatch(CommandSender sender, String[] words) {
        Command command = commands.get(words[0].replaceFirst("^/", ""));
        if(command == null) {
            sender.sendMessage("Unknown command: " + words[0]);
        }else if(plugin.isEnabled()) {
            command.execute(sender, Arrays.copyOfRange(words, 1, words.length));
        }
    }

    /** Waits for the asynchronous tasks, then disables the plug-in. */
    public void stop() throws Exception {
        scheduler.awaitTasks();
        pluginManager.disablePlugin(plugin);
    }

    public static void main(String[] args) throws Exception {
        ConsoleServer server = new ConsoleServer(new File("."), new PrintStream(System.out, true, StandardCharsets.UTF_8));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while((line = in.readLine()) != null && !line.trim().equals("stop")) {
            server.run(line);
        }
        server.stop();
    }
}
