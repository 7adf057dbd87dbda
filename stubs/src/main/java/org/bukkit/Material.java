// Stand-in for Bukkit's Material: the block and item types that the plug-in, its shipped configs and the stand-ins name.
package org.bukkit;

public enum Material {
    AIR, STONE, SIGN, WALL_SIGN, PAPER, BLAZE_ROD, DIAMOND, NETHER_STAR, GOLD_NUGGET, ENDER_PEARL, ROTTEN_FLESH, BONE, STRING,
    GOLDEN_APPLE, POTION, BOW, IRON_SWORD, DIAMOND_SWORD, IRON_AXE, DIAMOND_AXE,
    IRON_HELMET, IRON_CHESTPLATE, IRON_LEGGINGS, IRON_BOOTS, DIAMOND_HELMET, DIAMOND_CHESTPLATE, DIAMOND_LEGGINGS, DIAMOND_BOOTS;

    public static Material getMaterial(String name) {
        try {
            return valueOf(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Tools, weapons, armour and potions do not stack. */
    public int getMaxStackSize() {
        return name().matches(".*(_SWORD|_AXE|_HELMET|_CHESTPLATE|_LEGGINGS|_BOOTS)|POTION|BOW") ? 1 : 64;
    }
}
