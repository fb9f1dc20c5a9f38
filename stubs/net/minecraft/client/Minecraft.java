/*
 * Stand-in for Minecraft's client, at a 427x240 scaled window. join, leave and tick let the example
 * play the host; setScreen initialises the screen and fires AFTER_INIT.
 */
package net.minecraft.client;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;

/**
 * One client at a fixed 427x240 scaled size with no real connection: join and leave fire the
 * connection events directly, and setScreen never calls removed on the old screen as the game
 * does.
 */
public final class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public final Font font = new Font();
    public LocalPlayer player;
    public Screen screen;
    private ClientPacketListener connection;
    private boolean localServer;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    public boolean isLocalServer() {
        return localServer;
    }

    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen == null) return;
        ScreenEvents.afterTick(screen).listeners().clear();
        screen.init(this, 427, 240);
        ScreenEvents.AFTER_INIT.listeners().forEach(l -> l.afterInit(this, screen, 427, 240));
    }

    public void join(boolean localServer) {
        this.localServer = localServer;
        connection = new ClientPacketListener();
        player = new LocalPlayer();
        ClientPlayConnectionEvents.JOIN.listeners()
                .forEach(l -> l.onPlayReady(connection, null, this));
    }

    public void leave() {
        ClientPlayConnectionEvents.DISCONNECT.listeners()
                .forEach(l -> l.onPlayDisconnect(connection, this));
        connection = null;
    }

    public void tick() {
        Screen current = screen;
        if (current == null) return;
        current.tick();
        ScreenEvents.afterTick(current).listeners().forEach(l -> l.afterTick(current));
    }
}
