// Stand-in for the Minecraft server.
package org.bukkit.standin;

import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

// One plugin, loaded from the plugin.yml on the classpath, its worlds, ticks, commands and events.
public class StandInServer implements Server, PluginManager {
    public static StandInServer current;
    public final Map<String, StandInWorld> worlds = new LinkedHashMap<>();
    public final Map<String, Map<String, Object>> permissions;
    public final JavaPlugin plugin;
    private final Map<String, Map<String, Object>> commands;
    private final List<Map.Entry<Method, Listener>> handlers = new ArrayList<>();
    private final List<Task> tasks = new ArrayList<>();
    private long now;

    private record Task(long due, Runnable run) implements BukkitTask {
    }

    @SuppressWarnings("unchecked")
    public StandInServer(Path folder) throws ReflectiveOperationException {
        current = this;
        world("world");
        Map<String, Object> description = new Yaml().load(getClass().getResourceAsStream("/plugin.yml"));
        commands = (Map<String, Map<String, Object>>) description.get("commands");
        permissions = (Map<String, Map<String, Object>>) description.get("permissions");
        String name = (String) description.get("name");
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, name, folder.resolve("plugins").resolve(name));
        plugin.onEnable();
    }

    public StandInWorld world(String name) {
        return worlds.computeIfAbsent(name, key -> new StandInWorld(this, key));
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Takes only public methods marked @EventHandler, in getMethods order, and ignores their
        // priority and ignoreCancelled, both of which Bukkit honours.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class)) {
                handlers.add(Map.entry(method, listener));
            }
        }
    }

    public <T extends Event> T callEvent(T event) {
        for (Map.Entry<Method, Listener> handler : handlers) {
            if (handler.getKey().getParameterTypes()[0].isInstance(event)) {
                try {
                    handler.getKey().invoke(handler.getValue(), event);
                } catch (ReflectiveOperationException e) {
                    // A throwing handler stops the event and the error reaches the caller, while
                    // Bukkit logs it and goes on to the next handler.
                    throw new IllegalStateException(e);
                }
            }
        }
        return event;
    }

    public BukkitTask schedule(Runnable run, long delay) {
        Task task = new Task(now + delay, run);
        tasks.add(task);
        return task;
    }

    public void tick(long ticks) {
        for (long end = now + ticks; now < end; ) {
            now++;
            List<Task> due = new ArrayList<>();
            tasks.removeIf(task -> task.due() <= now && due.add(task));
            due.forEach(task -> task.run().run());
        }
    }

    // a permission's default in plugin.yml: true, false or op; op when no plugin.yml declares it
    public boolean hasPermission(boolean op, String name) {
        Map<String, Object> permission = permissions.get(name);
        return switch (String.valueOf(permission == null ? null : permission.get("default"))) {
            case "true" -> true;
            case "false" -> false;
            default -> op;
        };
    }

    public void dispatch(CommandSender sender, String line) {
        String[] words = line.trim().split(" +");
        // Matches the command name only: there are no aliases and no check of the permission
        // plugin.yml may give a command, both of which Bukkit applies before onCommand.
        Map<String, Object> command = commands.get(words[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command: " + words[0]);
        } else if (!plugin.onCommand(sender, new Command(words[0].toLowerCase()), words[0], Arrays.copyOfRange(words, 1, words.length))) {
            sender.sendMessage(command.get("usage").toString().replace("<command>", words[0]));
        }
    }

    public void stop() {
        plugin.onDisable();
    }
}
