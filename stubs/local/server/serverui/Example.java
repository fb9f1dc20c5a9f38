/*
 * The example, not shipped: plays the host and a player through every job of the mod against the
 * stand-in server, prints each step, and writes target/inventory.png and target/big-view.png.
 */
package local.server.serverui;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;

/**
 * Drives the mod in a fixed order through buttons and StandInServer packets: each click presses a
 * visible button and ticks, and each step ticks again, prints the packets, commands and chat
 * recorded since the previous step, clears those lists, and lists the screen's visible buttons
 * with the inactive ones marked. NONCE is 32 characters from the set NetworkWire.challenge
 * accepts; the replace in the skyblock challenge keeps that length while giving a different value.
 */
public final class Example {
    static final String NONCE = "network-nonce-0123456789abcdefgh";
    static final String ITEM_NONCE = "item-nonce-0123456789abcdefghijk";
    static final Wire.StateData STATE = new Wire.StateData(-1, List.of(
            new Wire.SlotView("다이아몬드", 3), new Wire.SlotView("흙", 0),
            new Wire.SlotView("", 1), new Wire.SlotView("", 0), new Wire.SlotView("", 0)), 12, 27);

    private Example() {}

    public static void main(String[] args) throws IOException {
        Minecraft client = StandInServer.CLIENT;
        client.join(false);
        client.setScreen(new InventoryScreen());
        step("started the entrypoint of fabric.mod.json, joined, opened the inventory");
        StandInServer.networkChallenge("main", "epoch-1", NONCE);
        StandInServer.challenge(ITEM_NONCE);
        step("the proxy and the main server challenge the client");
        StandInServer.networkState("main", -1);
        step("the proxy answers the network hello");
        StandInServer.state(STATE);
        step("the main server sends the item state");
        click("공통 포인트 조회");
        StandInServer.networkState("main", 1234567);
        step("the proxy answers the status request");
        click("메인 기능");
        for (UiActions.Route route : UiActions.TRAVEL) click(route.label());
        click("보관함");
        for (int i = 1; i <= Wire.PROTECTED_SLOTS; i++) click("보호 " + i);
        click("서버 가방");
        click("보관함 갱신");
        StandInServer.result(true, "보호 1번 칸과 교환했습니다.");
        step("the main server sends a result");
        StandInServer.deliver("state", new byte[] {0, 1, 2});
        step("a malformed state packet arrives");
        draw("target/inventory.png");
        click("크게 보기");
        draw("target/big-view.png");
        click("돌아가기");
        click("서버");
        click("스카이블록");
        StandInServer.networkChallenge("skyblock", "epoch-2", NONCE.replace('0', 'z'));
        StandInServer.networkState("skyblock", 1234567);
        step("the proxy moves the player to skyblock");
        client.leave();
        step("the player leaves");
    }

    /** The first visible button that reads label, else the first whose text starts with it. */
    static Button button(String label) {
        List<Button> shown = Screens.getButtons(StandInServer.CLIENT.screen).stream()
                .filter(button -> button.visible).toList();
        return shown.stream().filter(button -> text(button).equals(label)).findFirst()
                .or(() -> shown.stream().filter(b -> text(b).startsWith(label)).findFirst())
                .orElseThrow(() -> new IllegalStateException("No button " + label));
    }

    static void press(String label) {
        button(label).press();
        StandInServer.CLIENT.tick();
    }

    private static void click(String label) {
        press(label);
        step("pressed " + label);
    }

    private static String text(Button button) {
        return button.getMessage().getString();
    }

    /** Ticks, then prints what was sent, the chat lines and the widgets shown since last. */
    private static void step(String what) {
        Minecraft client = StandInServer.CLIENT;
        client.tick();
        System.out.println("== " + what);
        if (client.getConnection() != null) {
            client.getConnection().sent.forEach(packet -> System.out.println("  sent "
                    + packet.getKey() + ": " + new String(packet.getValue(),
                    StandardCharsets.UTF_8).replaceAll("[\\p{Cc}\\x{FFFD}]", ".")));
            client.getConnection().commands.forEach(c -> System.out.println("  command /" + c));
            client.player.chat.forEach(line -> System.out.println("  chat " + line));
            client.getConnection().sent.clear();
            client.getConnection().commands.clear();
            client.player.chat.clear();
        }
        System.out.println("  " + client.screen.getTitle().getString() + ": "
                + Screens.getButtons(client.screen).stream().filter(button -> button.visible)
                .map(button -> text(button) + (button.active ? "" : " (inactive)"))
                .collect(Collectors.joining(" | ", "[", "]")));
    }

    private static void draw(String path) throws IOException {
        BufferedImage image = new BufferedImage(427, 240, BufferedImage.TYPE_INT_ARGB);
        StandInServer.CLIENT.screen.extractRenderState(new GuiGraphicsExtractor(image));
        ImageIO.write(image, "png", new File(path));
        System.out.println("  wrote " + path);
    }
}
