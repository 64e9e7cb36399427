// Stand-in for the Paper server API: the materials the plugin, its config.yml and its tests name.
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR, CAVE_AIR, VOID_AIR, STONE, GRASS_BLOCK, WATER, LAVA, KELP, SEAGRASS, NETHERRACK, END_STONE,
    CHEST, HOPPER, CRAFTING_TABLE, NOTE_BLOCK, SHULKER_BOX, BUNDLE, BLACK_STAINED_GLASS_PANE, LIME_CONCRETE, RED_CONCRETE,
    BARRIER, COMPASS, RECOVERY_COMPASS, CLOCK, MAP, REDSTONE, REPEATER, LIME_DYE, RED_DYE, LAVA_BUCKET, ENCHANTED_BOOK,
    ARROW, BOW, CROSSBOW, TRIDENT, EGG, SNOWBALL, POTION, MILK_BUCKET, OMINOUS_BOTTLE, ENDER_PEARL,
    SHIELD, ELYTRA, TOTEM_OF_UNDYING, MACE, TNT,
    DIAMOND, DIAMOND_SWORD, STONE_SWORD,
    NETHERITE_HELMET, NETHERITE_CHESTPLATE, NETHERITE_LEGGINGS, NETHERITE_BOOTS,
    NETHERITE_SWORD, NETHERITE_PICKAXE, NETHERITE_AXE, NETHERITE_SHOVEL, NETHERITE_HOE,
    APPLE(true), BREAD(true), GOLDEN_APPLE(true);

    private final boolean edible;

    Material() {
        this(false);
    }

    Material(boolean edible) {
        this.edible = edible;
    }

    public boolean isAir() {
        return this == AIR || this == CAVE_AIR || this == VOID_AIR;
    }

    public boolean isEdible() {
        return edible;
    }

    /**
     * Takes a name in any case, with or without the minecraft: namespace, spaces read as
     * underscores; null when no material has that name.
     */
    public static Material matchMaterial(String name) {
        String normalized = name.trim().toUpperCase(Locale.ROOT).replaceFirst("^MINECRAFT:", "").replaceAll("\\s+", "_");
        for (Material material : values()) {
            if (material.name().equals(normalized)) return material;
        }
        return null;
    }
}
