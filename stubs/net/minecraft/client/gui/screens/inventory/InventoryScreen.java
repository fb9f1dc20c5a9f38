/*
 * Stand-in for the player's inventory screen.
 */
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Takes no player, unlike the real screen.
 */
public final class InventoryScreen extends Screen {
    public InventoryScreen() {
        super(Component.literal("Inventory"));
    }
}
