// Stand-in for the Paper server API: a player changing the held hotbar slot.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerItemHeldEvent extends PlayerEvent {
    public PlayerItemHeldEvent(Player player) {
        super(player);
    }
}
