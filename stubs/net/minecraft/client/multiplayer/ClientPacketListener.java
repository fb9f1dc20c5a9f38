/*
 * Stand-in for the client's play connection: records the commands and packets sent on it.
 */
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.minecraft.resources.Identifier;

public final class ClientPacketListener {
    public final List<String> commands = new ArrayList<>();
    public final List<Map.Entry<Identifier, byte[]>> sent = new ArrayList<>();

    public void sendCommand(String command) {
        commands.add(command);
    }
}
