/*
 * Stand-in for Fabric API's screen events; the host clears a screen's tick listeners on its init.
 */
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.HashMap;
import java.util.Map;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public final class ScreenEvents {
    public static final Event<AfterInit> AFTER_INIT = new Event<>();
    private static final Map<Screen, Event<AfterTick>> AFTER_TICK = new HashMap<>();

    public static Event<AfterTick> afterTick(Screen screen) {
        return AFTER_TICK.computeIfAbsent(screen, key -> new Event<>());
    }

    public interface AfterInit {
        void afterInit(Minecraft client, Screen screen, int scaledWidth, int scaledHeight);
    }

    public interface AfterTick {
        void afterTick(Screen screen);
    }
}
