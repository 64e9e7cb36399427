// Stand-in for the Paper server API: the server console, which holds every permission.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Server;

public class ConsoleCommandSender implements CommandSender {
    private final List<String> messages = new ArrayList<>();

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        Bukkit.getServer().print("-> console: " + message);
    }

    @Override
    public void sendMessage(Component message) {
        sendMessage(Server.plain(message));
    }

    @Override
    public boolean hasPermission(String permission) {
        return true;
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }

    /**
     * Stand-in only: every message received, as plain text.
     */
    public List<String> getMessages() {
        return messages;
    }
}
