/*
 * Plays short click and deny sounds to a single player for GUI feedback. The "gui.sounds" config
 * flag switches them, and it defaults to on.
 */
package pl.zalrora.smpessentials.util;

import org.bukkit.Sound;
import org.bukkit.entity.Player;

import pl.zalrora.smpessentials.config.ConfigManager;

public final class SoundUtil {
    private SoundUtil() {
    }

    public static void click(Player player, ConfigManager configManager) {
        if (configManager.getConfig().getBoolean("gui.sounds", true)) {
            // Both methods play the sound at the player's own location, with fixed volume and
            // pitch.
            player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 0.55F, 1.25F);
        }
    }

    public static void deny(Player player, ConfigManager configManager) {
        if (configManager.getConfig().getBoolean("gui.sounds", true)) {
            player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 0.45F, 0.75F);
        }
    }
}
