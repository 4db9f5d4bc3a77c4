// Stand-in for the Minecraft server.
package org.bukkit.standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPistonRetractEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;

// The start: a server in ./run with the plugin and one player, who is not op, driven by lines from standard input.
public class Start {
    public final StandInServer server;
    public final StandInPlayer player;
    public final StandInSender console = new StandInSender("[console] ");

    public Start(Path folder) throws ReflectiveOperationException {
        server = new StandInServer(folder);
        player = new StandInPlayer(server, new Location(server.world("world"), 0.5, 64, 0.5, 0, 0));
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %5$s%n");
        Start start = new Start(Path.of("run"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            try {
                start.line(line.trim());
            } catch (RuntimeException e) {
                System.out.println("error: " + e.getMessage());
            }
        }
        start.server.stop();
    }

    public void line(String line) {
        String[] words = line.split(" +");
        String rest = line.substring(words[0].length()).trim();
        switch (words[0]) {
            case "" -> {
            }
            case "console" -> server.dispatch(console, rest.replaceFirst("^/", ""));
            case "op", "deop" -> player.op = words[0].equals("op");
            case "tp" -> {
                World world = Bukkit.getWorld(words[1]);
                if (world == null) {
                    throw new IllegalArgumentException("no world " + words[1]);
                }
                player.teleport(new Location(world, Double.parseDouble(words[2]), Double.parseDouble(words[3]),
                        Double.parseDouble(words[4]), words.length > 5 ? Float.parseFloat(words[5]) : 0, 0));
            }
            case "where" -> {
                Location at = player.getLocation();
                System.out.println(at.getWorld().getName() + " " + at.getX() + " " + at.getY() + " " + at.getZ());
            }
            case "world" -> server.world(rest);
            case "rightclick" -> server.callEvent(new PlayerInteractAtEntityEvent(player, stand(rest)));
            case "click" -> {
                if (player.menu == null) {
                    throw new IllegalArgumentException("no menu open");
                }
                server.callEvent(new InventoryClickEvent(player.menu, player, player.menu.getItem(Integer.parseInt(rest))));
            }
            case "damage" -> System.out.println("damage cancelled: " + server.callEvent(new EntityDamageEvent(stand(rest))).isCancelled());
            case "kill" -> {
                ArmorStand stand = stand(rest);
                // The stand is gone before EntityDeathEvent fires, so handlers see it as invalid,
                // while the game fires the death event before it removes the entity.
                stand.remove();
                server.callEvent(new EntityDeathEvent(stand));
            }
            case "explode" -> {
                Location at = stand(rest).getLocation();
                List<Block> blocks = new ArrayList<>();
                for (int x = -3; x <= 3; x++) {
                    for (int y = -3; y <= 3; y++) {
                        for (int z = -3; z <= 3; z++) {
                            blocks.add(block(at, x, y, z));
                        }
                    }
                }
                // The event gets a cube of 7 by 7 by 7 = 343 blocks, offsets -3 to 3 on each axis
                // from the stand's block, not the rough sphere a game explosion breaks, and no
                // entity takes damage.
                System.out.println("explosion breaks " + server.callEvent(new EntityExplodeEvent(blocks)).blockList().size() + " of 343 blocks");
            }
            case "piston" -> {
                List<Block> moved = List.of(block(stand(rest).getLocation(), 0, 0, 0));
                System.out.println("piston extend cancelled: " + server.callEvent(new BlockPistonExtendEvent(moved)).isCancelled()
                        + ", retract cancelled: " + server.callEvent(new BlockPistonRetractEvent(moved)).isCancelled());
            }
            // Unloads at once even with the player standing in the chunk, where Bukkit keeps a
            // chunk that a player is using loaded.
            case "unload" -> player.getLocation().getChunk().unload();
            case "load" -> player.getLocation().getChunk().load();
            case "wait" -> server.tick(Long.parseLong(rest));
            default -> {
                if (!line.startsWith("/")) {
                    throw new IllegalArgumentException("unknown line: " + line);
                }
                server.dispatch(player, line.substring(1));
            }
        }
    }

    // an armor stand by its custom name, colour codes stripped, in any case
    public ArmorStand stand(String name) {
        for (World world : Bukkit.getWorlds()) {
            for (Entity entity : world.getEntities()) {
                if (entity instanceof ArmorStand stand && name.equalsIgnoreCase(ChatColor.stripColor(stand.getCustomName()))) {
                    return stand;
                }
            }
        }
        throw new IllegalArgumentException("no armor stand named " + name);
    }

    // the block at the given offset from the one the location is in
    private static Block block(Location at, int x, int y, int z) {
        Location corner = new Location(at.getWorld(), Math.floor(at.getX()) + x, Math.floor(at.getY()) + y, Math.floor(at.getZ()) + z, 0, 0);
        return () -> corner;
    }
}
