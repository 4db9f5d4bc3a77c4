// Stand-in for the Minecraft server.
package org.bukkit.standin;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

// The console, which has every permission; prints what it is sent, colour codes stripped.
public class StandInSender implements CommandSender {
    public final List<String> messages = new ArrayList<>();
    private final String tag;

    public StandInSender(String tag) {
        this.tag = tag;
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        System.out.println(tag + ChatColor.stripColor(message));
    }

    @Override
    public boolean hasPermission(String name) {
        return true;
    }
}
