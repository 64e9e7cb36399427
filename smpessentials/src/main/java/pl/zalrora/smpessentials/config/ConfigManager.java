package pl.zalrora.smpessentials.config;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;

import pl.zalrora.smpessentials.SMPEssentialsPlugin;

/**
 * Owns config.yml in the plugin's data folder. Every edit made through this class is saved to the
 * file at once.
 */
public class ConfigManager {
    private final SMPEssentialsPlugin plugin;

    public ConfigManager(SMPEssentialsPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Writes the bundled config.yml into the data folder when none is there yet, then loads it.
     */
    public void load() {
        // saveDefaultConfig leaves an existing config.yml untouched; reloadConfig then reads
        // whatever file is on disk.
        plugin.saveDefaultConfig();
        plugin.reloadConfig();
    }

    public void reload() {
        // Re-reads from disk. Every edit made here is saved at once, so no in-memory change is
        // lost.
        plugin.reloadConfig();
    }

    public FileConfiguration getConfig() {
        return plugin.getConfig();
    }

    /**
     * A null value removes the path, and with it every key below it.
     */
    public void setAndSave(String path, Object value) {
        getConfig().set(path, value);
        plugin.saveConfig();
    }

    public void addStringToList(String path, String value) {
        List<String> values = new ArrayList<>(getConfig().getStringList(path));
        // A value that is already present leaves the file untouched.
        if (values.contains(value)) return;
        values.add(value);
        setAndSave(path, values);
    }

    public void removeStringFromList(String path, String value) {
        List<String> values = new ArrayList<>(getConfig().getStringList(path));
        // Only the first equal entry is removed, and the file is written only if one was found.
        if (values.remove(value)) setAndSave(path, values);
    }
}
