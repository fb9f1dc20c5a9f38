/*
 * Tests each job of the mod through its entrypoint, the stand-in host and the stand-in server, as
 * a player joins, opens the inventory and presses the panel's buttons.
 */
package local.server.serverui;

import static local.server.serverui.Example.button;
import static local.server.serverui.Example.press;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Before each test, a client joins and opens an inventory screen so that a panel is mounted. Each
 * test then feeds packets through StandInServer and checks the bytes sent per channel, the
 * commands, the chat and the visible buttons. handshake delivers both challenges, then the network
 * state with points -1 and the item state, and ticks once so the panel refreshes. Buttons are
 * found by their labels through Example.button, and each press through Example.press is followed
 * by a tick.
 */
class ServerUIClientTest {
    private static final Minecraft CLIENT = StandInServer.CLIENT;

    @BeforeEach
    void joinAndOpenInventory() {
        CLIENT.join(false);
        CLIENT.setScreen(new InventoryScreen());
    }

    private static void handshake() {
        StandInServer.networkChallenge("main", "epoch-1", Example.NONCE);
        StandInServer.challenge(Example.ITEM_NONCE);
        StandInServer.networkState("main", -1);
        StandInServer.state(Example.STATE);
        CLIENT.tick();
    }

    private static List<String> sent(String channel) {
        return StandInServer.sent(channel).stream().map(Arrays::toString).toList();
    }

    private static List<String> expected(byte[]... packets) {
        return Arrays.stream(packets).map(Arrays::toString).toList();
    }

    private static boolean panelShown() {
        return Screens.getButtons(CLIENT.screen).stream().anyMatch(button -> button.visible);
    }

    private static String header() {
        return Screens.getButtons(CLIENT.screen).getFirst().getTooltip().message().getString();
    }

    @Test
    void joiningRunsBothHandshakesToItemReady() {
        handshake();
        // The SHA-256 and launcher fields come out empty, as jarSha256 gives for classes run from
        // a folder with no serverui.launcher property set.
        assertEquals(expected(Wire.hello(1, "1.0.0", "", "", Example.NONCE)),
                sent("network_hello"));
        assertEquals(expected(Wire.hello(1, "1.0.0", "", "", Example.ITEM_NONCE)), sent("hello"));
        assertTrue(ServerUIClient.itemReady(CLIENT));
    }

    @Test
    void panelWaitsForReadinessAndItemTabsForItemData() {
        // Before any packet the network session has no state, so no panel button is visible.
        CLIENT.tick();
        assertFalse(panelShown());
        // No item challenge is sent, so the item session has no nonce and refuses the item state;
        // the network tab works while storage stays inactive.
        StandInServer.networkChallenge("main", "epoch-1", Example.NONCE);
        StandInServer.networkState("main", -1);
        StandInServer.state(Example.STATE);
        CLIENT.tick();
        // Pressing the inactive storage tab changes nothing, so the network tab's 메인 서버 route is
        // still the one shown.
        press("보관함");
        assertTrue(button("메인 서버").visible);
        assertFalse(button("보관함").active);
    }

    @Test
    void routeSendsServerCommandAndWaitsForTheProxy() {
        handshake();
        press("스카이블록");
        assertEquals(List.of("server skyblock"), CLIENT.getConnection().commands);
        // navigating is now set, so the routes stay inactive until the next accepted network state
        // clears it.
        assertFalse(button("메인 서버").active);
        StandInServer.networkState("main", -1);
        CLIENT.tick();
        assertTrue(button("메인 서버").active);
    }

    @Test
    void statusRequestSendsStatusAndShowsTheNewPoints() {
        handshake();
        press("공통 포인트 조회");
        assertEquals(expected(NetworkWire.status("epoch-1")), sent("status"));
        // requesting keeps the button inactive until a state arrives; 1234567 is then shown with
        // US grouping as 1,234,567 in the first line of the header's tooltip.
        assertFalse(button("공통 포인트 조회").active);
        StandInServer.networkState("main", 1234567);
        CLIENT.tick();
        assertTrue(header().startsWith("공통 포인트 1,234,567\n"));
    }

    @Test
    void mainServerButtonsSendTheirCommands() {
        handshake();
        press("메인 기능");
        UiActions.TRAVEL.forEach(route -> press(route.label()));
        assertEquals(List.of("menu", "content", "link", "attendance"),
                CLIENT.getConnection().commands);
    }

    @Test
    void storageShowsTheStateAndSendsActions() {
        handshake();
        press("보관함");
        assertEquals("보호 1 · 다이아몬드 ×3", button("보호 1").getMessage().getString());
        assertEquals("보호 2 · 비어 있음", button("보호 2").getMessage().getString());
        assertEquals("서버 가방 12/27", button("서버 가방").getMessage().getString());
        assertTrue(header().contains("지갑 조회 불가 · 가방 12/27"));
        // Buttons 보호 1 to 5 map through UiActions.protectedSlot to wire slots 0 to 4, hence
        // PROTECT_SWAP 0 through 4 below.
        for (int i = 1; i <= Wire.PROTECTED_SLOTS; i++) press("보호 " + i);
        press("서버 가방");
        press("보관함 갱신");
        assertEquals(expected(Wire.action("PROTECT_SWAP", 0), Wire.action("PROTECT_SWAP", 1),
                Wire.action("PROTECT_SWAP", 2), Wire.action("PROTECT_SWAP", 3),
                Wire.action("PROTECT_SWAP", 4), Wire.action("OPEN_BAG", -1),
                Wire.action("SYNC", -1)), sent("action"));
    }

    @Test
    void resultBecomesAChatLineAndMalformedPacketsChangeNothing() {
        handshake();
        Wire.StateData state = ServerUIClient.state();
        // Both bodies fail to parse and are dropped; assertSame proves the very same item state
        // object is kept.
        StandInServer.deliver("state", new byte[] {0, 1, 2});
        StandInServer.deliver("network_state", new byte[] {0, 0, 0, 9});
        StandInServer.result(false, "교환할 수 없습니다.");
        assertSame(state, ServerUIClient.state());
        assertTrue(ServerUIClient.itemReady(CLIENT));
        assertEquals(List.of("교환할 수 없습니다."), CLIENT.player.chat);
    }

    @Test
    void movingToSkyblockDropsItemReadiness() {
        handshake();
        press("보관함");
        // The new skyblock epoch gets a second network hello, and since item readiness needs the
        // main backend, storage turns inactive.
        StandInServer.networkChallenge("skyblock", "epoch-2", "s".repeat(32));
        StandInServer.networkState("skyblock", -1);
        CLIENT.tick();
        assertEquals(2, sent("network_hello").size());
        assertFalse(ServerUIClient.itemReady(CLIENT));
        assertTrue(button("서버 도우미 · 스카이블록").visible);
        assertFalse(button("보관함").active);
    }

    @Test
    void bigViewKeepsTheTabOnReturn() {
        handshake();
        press("크게 보기");
        assertInstanceOf(ServerUIScreen.class, CLIENT.screen);
        press("보관함");
        // The big view stores its storage tab in returnTab, and the remounted inventory panel
        // opens on it, so 서버 가방 is visible.
        press("돌아가기");
        assertInstanceOf(InventoryScreen.class, CLIENT.screen);
        assertTrue(button("서버 가방").visible);
    }

    @Test
    void disconnectHidesThePanel() {
        handshake();
        // After leaving, the old connection no longer counts, so the next tick hides every panel
        // button.
        CLIENT.leave();
        CLIENT.tick();
        assertFalse(panelShown());
    }
}
