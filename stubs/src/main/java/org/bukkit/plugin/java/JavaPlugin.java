// Stand-in for the Paper server API: the base of a plugin's main class, with its data folder and config.yml.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public abstract class JavaPlugin {
    private File dataFolder;
    private Logger logger;
    private Map<String, PluginCommand> commands = Map.of();
    private FileConfiguration config;

    /**
     * Stand-in only: the server's loader hands over what plugin.yml declares.
     */
    public final void init(File dataFolder, Logger logger, Map<String, PluginCommand> commands) {
        this.dataFolder = dataFolder;
        this.logger = logger;
        this.commands = commands;
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public Logger getLogger() {
        return logger;
    }

    public PluginCommand getCommand(String name) {
        return commands.get(name);
    }

    public InputStream getResource(String filename) {
        return getClass().getClassLoader().getResourceAsStream(filename);
    }

    /**
     * Copies the bundled config.yml into the data folder unless one is there.
     */
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) return;
        try (InputStream in = getResource("config.yml")) {
            // A missing bundled config.yml is skipped silently here, whereas Paper's
            // saveDefaultConfig throws IllegalArgumentException.
            if (in == null) return;
            Files.createDirectories(dataFolder.toPath());
            Files.copy(in, file.toPath());
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    public void reloadConfig() {
        // Unlike Paper, no defaults from the bundled config.yml are attached, so keys absent from
        // the data folder's file read as unset.
        config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
    }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    public void saveConfig() {
        try {
            getConfig().save(new File(dataFolder, "config.yml"));
        } catch (IOException exception) {
            logger.log(Level.SEVERE, "Could not save config.yml", exception);
        }
    }
}
