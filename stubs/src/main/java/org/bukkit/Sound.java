// Stand-in for the Paper server API: the sounds the plugin plays.
package org.bukkit;

public enum Sound {
    UI_BUTTON_CLICK, BLOCK_NOTE_BLOCK_BASS
}
