// Stand-in for the Paper server API: player game modes.
package org.bukkit;

public enum GameMode {
    /**
     * No ADVENTURE or SPECTATOR here.
     */
    SURVIVAL, CREATIVE
}
