// Stand-in for the Paper server API: an online player (no client or connection). Messages, action bars and boss
// bars are kept and printed as plain text.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.projectiles.ProjectileSource;

public class Player extends HumanEntity implements CommandSender, ProjectileSource {
    private final Set<String> permissions = new HashSet<>();
    private final List<String> messages = new ArrayList<>();
    private final List<String> actionBars = new ArrayList<>();
    private final Map<BossBar, String> bossBars = new LinkedHashMap<>();
    private final List<Sound> sounds = new ArrayList<>();
    private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
    private final boolean op;
    private double health = 20;
    private int foodLevel = 20;
    private float saturation = 5;
    private GameMode gameMode = GameMode.SURVIVAL;
    private boolean gliding;

    public Player(String name, Location location, boolean op) {
        super(name, location);
        this.op = op;
    }

    /**
     * Granted permissions, and for an op every permission, as undefined ones default to op.
     */
    @Override
    public boolean hasPermission(String permission) {
        return op || permissions.contains(permission);
    }

    /**
     * Stand-in only: grants one permission.
     */
    public void grant(String permission) {
        permissions.add(permission);
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        Bukkit.getServer().print("-> " + getName() + ": " + message);
    }

    @Override
    public void sendMessage(Component message) {
        sendMessage(Server.plain(message));
    }

    public void sendActionBar(Component message) {
        actionBars.add(Server.plain(message));
        Bukkit.getServer().print("-> " + getName() + " (action bar): " + Server.plain(message));
    }

    public void showBossBar(BossBar bar) {
        bossBars.put(bar, describe(bar));
        Bukkit.getServer().print("-> " + getName() + " (boss bar shown): " + describe(bar));
    }

    public void hideBossBar(BossBar bar) {
        if (bossBars.remove(bar) != null) Bukkit.getServer().print("-> " + getName() + " (boss bar hidden): " + Server.plain(bar.name()));
    }

    public Iterable<? extends BossBar> activeBossBars() {
        return List.copyOf(bossBars.keySet());
    }

    /**
     * Stand-in only: prints each shown boss bar whose name or progress changed since last printed.
     */
    public void printBossBarChanges() {
        bossBars.replaceAll((bar, shown) -> {
            if (!describe(bar).equals(shown)) Bukkit.getServer().print("-> " + getName() + " (boss bar): " + describe(bar));
            return describe(bar);
        });
    }

    /**
     * Fires PlayerTeleportEvent; a cancelled teleport leaves the player where they are.
     */
    public boolean teleport(Location to) {
        PlayerTeleportEvent event = new PlayerTeleportEvent(this, to);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return false;
        // Moves to the argument, not the event's destination; Paper teleports to event.getTo(),
        // which listeners may change.
        location = to;
        Bukkit.getServer().print("-> " + getName() + " teleported to " + to);
        return true;
    }

    public double getHealth() {
        return health;
    }

    /**
     * No range check here; Paper throws IllegalArgumentException for health below 0 or above the
     * maximum.
     */
    public void setHealth(double health) {
        this.health = health;
    }

    /**
     * Always 20 here; Paper reads the max health attribute.
     */
    public double getMaxHealth() {
        return 20;
    }

    public int getFoodLevel() {
        return foodLevel;
    }

    public void setFoodLevel(int foodLevel) {
        this.foodLevel = foodLevel;
    }

    public float getSaturation() {
        return saturation;
    }

    public void setSaturation(float saturation) {
        this.saturation = saturation;
    }

    public Collection<PotionEffect> getActivePotionEffects() {
        return List.copyOf(effects.values());
    }

    public boolean addPotionEffect(PotionEffect effect) {
        effects.put(effect.getType(), effect);
        return true;
    }

    public void removePotionEffect(PotionEffectType type) {
        effects.remove(type);
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    public void setGameMode(GameMode gameMode) {
        this.gameMode = gameMode;
    }

    public boolean isGliding() {
        return gliding;
    }

    public void setGliding(boolean gliding) {
        this.gliding = gliding;
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        sounds.add(sound);
    }

    /**
     * The client would be sent its inventory again; the stand-in has no client.
     */
    public void updateInventory() {
    }

    /**
     * Stand-in only: chat messages received, as plain text.
     */
    public List<String> getMessages() {
        return messages;
    }

    /**
     * Stand-in only: action bars received, as plain text.
     */
    public List<String> getActionBars() {
        return actionBars;
    }

    /**
     * Stand-in only: sounds played to this player.
     */
    public List<Sound> getSoundsPlayed() {
        return sounds;
    }

    private static String describe(BossBar bar) {
        return Server.plain(bar.name()) + " (" + Math.round(bar.progress() * 100) + "%)";
    }
}
