// Stand-in for the Paper server API: whoever runs a command, the console or a player.
package org.bukkit.command;

import net.kyori.adventure.text.Component;

public interface CommandSender {
    void sendMessage(String message);

    void sendMessage(Component message);

    boolean hasPermission(String permission);

    String getName();
}
