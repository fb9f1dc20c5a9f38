/*
 * The big view: the same panel, up to 320 px wide and centred, opened from the inventory's panel.
 * Its return button and ESC go back to that inventory screen, whose new panel gets this view's tab.
 */
package local.server.serverui;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;

final class ServerUIScreen extends Screen {
    private final InventoryScreen inventory;
    private final UiActions.Tab tab;
    private UiPanel panel;

    ServerUIScreen(InventoryScreen inventory, UiActions.Tab tab) {
        super(Component.literal("서버 도우미"));
        this.inventory = inventory;
        this.tab = tab;
    }

    @Override
    protected void init() {
        int panelWidth = Math.min(320, width - 20);
        panel = new UiPanel(minecraft, font, PanelLayout.of(new PanelLayout.Rect(
                (width - panelWidth) / 2, (height - 166) / 2, panelWidth, 166)),
                tab, "돌아가기", this::onClose);
        panel.widgets().forEach(this::addRenderableWidget);
    }

    @Override
    public void tick() {
        panel.refresh(true);
    }

    @Override
    public void onClose() {
        ServerUIClient.returnTab = panel.selected();
        minecraft.setScreen(inventory);
    }
}
