/*
 * Stand-in for the client's player: records the chat lines shown to it.
 */
package net.minecraft.client.player;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;

public final class LocalPlayer {
    public final List<String> chat = new ArrayList<>();

    public void displayClientMessage(Component message, boolean overlay) {
        chat.add(message.getString());
    }
}
