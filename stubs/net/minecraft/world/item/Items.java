/*
 * Stand-in for the game's item registry: the items the panel shows as icons.
 */
package net.minecraft.world.item;

public final class Items {
    public static final Item GRASS_BLOCK = new Item();
    public static final Item OAK_SAPLING = new Item();
    public static final Item PAPER = new Item();
    public static final Item EMERALD = new Item();
    public static final Item IRON_SWORD = new Item();
    public static final Item NAME_TAG = new Item();
    public static final Item GOLD_INGOT = new Item();
    public static final Item SHIELD = new Item();
    public static final Item CHEST = new Item();
}
