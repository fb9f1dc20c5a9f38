/*
 * Builds and updates the in-game server helper panel: a header, three tabs (network, travel,
 * storage) and a footer, all placed from a PanelLayout.Spec. The constructor creates every button
 * once and collects them into an unmodifiable widgets list. After that, refresh only changes
 * visibility, activity, labels and tooltips. refresh reads readiness and state from
 * ServerUIClient, packs them into a snapshot, and does nothing when that snapshot equals the
 * previous one. Tab changes go through select, which refuses every tab but NETWORK until item data
 * is ready.
 */
package local.server.serverui;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

final class UiPanel {
    private final Minecraft client;
    private final Font font;
    private final PanelLayout.Spec layout;
    private final HeaderButton header;
    private final List<PanelButton> tabs = new ArrayList<>();
    private final List<PanelButton> network = new ArrayList<>();
    private final List<PanelButton> travel = new ArrayList<>();
    private final List<PanelButton> storage = new ArrayList<>();
    private final List<PanelButton> footer = new ArrayList<>();
    private final List<PanelButton> widgets;
    /**
     * Groups thousands with commas whatever the player's locale, e.g. 1234567 becomes 1,234,567.
     */
    private final NumberFormat walletFormat = NumberFormat.getIntegerInstance(Locale.US);
    /**
     * Holds the last applied snapshot so refresh can skip calls where nothing changed.
     */
    private final UiViewState viewState = new UiViewState();
    private UiActions.Tab selected;

    UiPanel(
            Minecraft client,
            Font font,
            PanelLayout.Spec layout,
            UiActions.Tab initial,
            String returnLabel,
            Runnable returnAction) {
        this.client = client;
        this.font = font;
        this.layout = layout;
        this.selected = initial;

        header = new HeaderButton(font, layout.header(), layout.panel());

        // NetworkUi.tabs must supply at least three rects, one per tab, in this order.
        List<PanelLayout.Rect> tabLayout = NetworkUi.tabs(layout);
        tabs.add(new PanelButton(font, "서버", tabLayout.get(0), null,
                () -> select(UiActions.Tab.NETWORK)));
        tabs.add(new PanelButton(font, "메인 기능", tabLayout.get(1), null,
                () -> select(UiActions.Tab.TRAVEL)));
        tabs.add(new PanelButton(font, "보관함", tabLayout.get(2), null,
                () -> select(UiActions.Tab.STORAGE)));
        tabs.getFirst().help("현재 서버, 서버 이동과 공통 데이터 상태를 확인합니다.");
        tabs.get(1).help("메인 서버의 통합 메뉴, 콘텐츠, 계정 연결과 출석 보상을 엽니다.");
        tabs.get(2).help("메인 서버의 보호 칸 5개와 서버 가방을 확인합니다.");

        // Route buttons use action rects from index 0 upward; the first route gets a grass block
        // icon and the rest get a sapling.
        for (int i = 0; i < NetworkUi.ROUTES.size(); i++) {
            final UiActions.Route route = NetworkUi.ROUTES.get(i);
            Item icon = i == 0 ? Items.GRASS_BLOCK : Items.OAK_SAPLING;
            PanelButton button = new PanelButton(font, route.label(),
                    layout.actions().get(i), icon, () -> ServerUIClient.navigate(client, route));
            button.help(route.help());
            network.add(button);
        }
        // Added after the route buttons, so network.getLast() in refresh always refers to this
        // status button.
        PanelButton statusRefresh = new PanelButton(font, "공통 포인트 조회",
                layout.actions().get(2), Items.PAPER,
                () -> ServerUIClient.requestStatus(client));
        statusRefresh.help("내 계정의 공통 포인트를 조회합니다. 이 버튼을 눌렀을 때만 조회합니다.");
        network.add(statusRefresh);

        // travelIcons is indexed by position in TRAVEL, so TRAVEL can hold at most four routes.
        Item[] travelIcons = {Items.EMERALD, Items.IRON_SWORD, Items.NAME_TAG, Items.GOLD_INGOT};
        for (int i = 0; i < UiActions.TRAVEL.size(); i++) {
            final UiActions.Route route = UiActions.TRAVEL.get(i);
            PanelButton button = new PanelButton(font, route.label(),
                    layout.actions().get(i), travelIcons[i], () -> ServerUIClient.command(client, route));
            button.help(route.help());
            travel.add(button);
        }

        // The storage list holds PROTECTED_SLOTS swap buttons first and the bag button after them,
        // at index PROTECTED_SLOTS; refresh relies on that order.
        for (int i = 0; i < Wire.PROTECTED_SLOTS; i++) {
            final int slot = UiActions.protectedSlot(i);
            storage.add(new PanelButton(font, "보호 " + (i + 1),
                    layout.actions().get(i), Items.SHIELD,
                    () -> ServerUIClient.send(client, "PROTECT_SWAP", slot)));
        }
        storage.add(new PanelButton(font, "서버 가방", layout.actions().get(Wire.PROTECTED_SLOTS),
                Items.CHEST,
                () -> ServerUIClient.send(client, "OPEN_BAG", -1)));

        footer.add(new PanelButton(font, "보관함 갱신", layout.footer().get(0), null,
                () -> ServerUIClient.refresh(client)));
        footer.getFirst().help("사용할 수 있는 메인 보관 정보를 다시 조회합니다.");
        // The return action runs only while ServerUIClient reports ready.
        footer.add(new PanelButton(font, returnLabel, layout.footer().get(1), null, () -> {
            if (ServerUIClient.ready(client)) returnAction.run();
        }));
        // The tooltip is chosen by comparing returnLabel with one fixed label.
        footer.get(1).help(returnLabel.equals("크게 보기")
                ? "작은 화면에서도 모든 버튼을 볼 수 있는 별도 창을 엽니다."
                : "인벤토리로 돌아갑니다. ESC로도 돌아갈 수 있습니다.");

        // The widgets list puts the header first, then tabs, network, travel, storage and footer
        // buttons.
        List<PanelButton> mounted = new ArrayList<>();
        mounted.add(header);
        mounted.addAll(tabs);
        mounted.addAll(network);
        mounted.addAll(travel);
        mounted.addAll(storage);
        mounted.addAll(footer);
        widgets = List.copyOf(mounted);
        // With show false, ready is false, so every widget starts hidden and inactive.
        refresh(false);
    }

    private void select(UiActions.Tab tab) {
        if (!ServerUIClient.ready(client)) return;
        // NETWORK needs only a ready connection; the other tabs also need item readiness.
        if (tab != UiActions.Tab.NETWORK && !ServerUIClient.itemReady(client)) return;
        selected = tab;
        refresh(true);
    }

    UiActions.Tab selected() {
        return selected;
    }

    /**
     * Sets the tab with no readiness check and no refresh; the next refresh(true) applies it.
     */
    void selectForReturn(UiActions.Tab tab) {
        selected = tab;
    }

    List<PanelButton> widgets() {
        return widgets;
    }

    void refresh(boolean show) {
        boolean ready = show && ServerUIClient.ready(client);
        boolean itemReady = ready && ServerUIClient.itemReady(client);
        // Falls back to NETWORK when item data is missing, e.g. STORAGE was selected and the item
        // session then dropped.
        if (ready && !itemReady) selected = UiActions.Tab.NETWORK;
        boolean navigationReady = ready && ServerUIClient.navigationReady(client);
        boolean requestReady = ready && ServerUIClient.statusRequestReady(client);
        NetworkWire.State networkState = ready ? ServerUIClient.networkState() : null;
        Wire.StateData state = itemReady ? ServerUIClient.state() : null;
        // The snapshot records selected after any forced switch, so the switch counts as a change;
        // an unchanged snapshot returns early, before labels and tooltips are rebuilt.
        if (!viewState.changed(new UiViewState.Snapshot(ready, itemReady, navigationReady,
                requestReady, selected, networkState, state))) return;

        for (PanelButton button : widgets) {
            button.visible = ready;
            button.active = ready;
        }
        // The header stays visible while ready but is never clickable.
        header.active = false;

        for (PanelButton button : network) {
            button.visible = ready && selected == UiActions.Tab.NETWORK;
            button.active = button.visible;
        }
        // Route buttons also need navigationReady, and the status button needs requestReady.
        for (int i = 0; i < NetworkUi.ROUTES.size(); i++) {
            network.get(i).active = network.get(i).visible && navigationReady;
        }
        network.getLast().active = network.getLast().visible && requestReady;

        for (PanelButton button : travel) {
            button.visible = itemReady && selected == UiActions.Tab.TRAVEL;
            button.active = button.visible;
        }
        for (PanelButton button : storage) {
            button.visible = itemReady && selected == UiActions.Tab.STORAGE;
            button.active = button.visible;
        }

        tabs.get(0).selected = selected == UiActions.Tab.NETWORK;
        tabs.get(1).selected = selected == UiActions.Tab.TRAVEL;
        tabs.get(1).active = itemReady;
        tabs.get(2).selected = selected == UiActions.Tab.STORAGE;
        tabs.get(2).active = itemReady;
        // The storage refresh button in the footer shows only on the STORAGE tab when item data is
        // present.
        footer.getFirst().visible = itemReady && selected == UiActions.Tab.STORAGE;
        footer.getFirst().active = footer.getFirst().visible;

        // When not ready, header text and tooltips keep their old values, since every widget is
        // hidden.
        if (!ready) return;
        header.message(NetworkUi.backend(networkState));
        header.detail = NetworkUi.common(networkState);

        if (!itemReady) {
            header.help(header.detail + "\n메인과 스카이블록의 아이템은 서버별로 보관됩니다.");
            return;
        }

        // Any negative coin value is shown as an unreadable wallet; the state parser lets only -1
        // through.
        String wallet = state.coins() < 0
                ? "지갑 조회 불가"
                : "지갑 " + walletFormat.format(state.coins());
        // Only the STORAGE tab replaces the header detail with wallet and bag usage; other tabs
        // keep the network line.
        if (selected == UiActions.Tab.STORAGE) {
            header.detail = wallet + " · 가방 " + state.bagUsed() + "/" + state.bagSize();
        }
        header.help(NetworkUi.common(networkState) + "\n메인 보관함: " + wallet
                + " · 가방 " + state.bagUsed() + "/" + state.bagSize());

        for (int i = 0; i < Wire.PROTECTED_SLOTS; i++) {
            Wire.SlotView slot = state.protect().get(i);
            // A slot counts as empty when its amount is 0 or its label is blank, whatever the
            // other field holds.
            String contents = slot.amount() == 0 || slot.label().isBlank()
                    ? "비어 있음" : slot.label() + " ×" + slot.amount();
            storage.get(i).message("보호 " + (i + 1) + " · " + contents);
            storage.get(i).help("보호 칸 " + (i + 1) + ": " + contents
                    + "\n주로 사용하는 손의 아이템과 교환합니다. 실제 교환은 서버에서 처리합니다.");
        }
        storage.get(Wire.PROTECTED_SLOTS).message("서버 가방 " + state.bagUsed() + "/" + state.bagSize());
        storage.get(Wire.PROTECTED_SLOTS).help("서버 가방: " + state.bagUsed() + "칸 사용 / "
                + state.bagSize() + "칸\n클릭하면 실제 서버 보관함을 엽니다.");
    }

    /**
     * Button drawn with a flat fill, an outline, an optional item icon and truncated text, in
     * place of the default button look.
     */
    static class PanelButton extends Button {
        final Font font;
        final ItemStack icon;
        /**
         * Set by refresh for the current tab; it changes the fill, outline and text colors.
         */
        boolean selected;
        private String helpText;
        private String labelText;

        PanelButton(
                Font font,
                String label,
                PanelLayout.Rect rect,
                Item icon,
                Runnable action) {
            super(rect.x(), rect.y(), rect.width(), rect.height(), Component.literal(label),
                    press -> action.run(), DEFAULT_NARRATION);
            this.font = font;
            // A null icon becomes EMPTY, which turns off icon drawing.
            this.icon = icon == null ? ItemStack.EMPTY : new ItemStack(icon);
            labelText = label;
        }

        void message(String text) {
            // Skips setMessage when the text is unchanged, so repeated refreshes don't build new
            // Components.
            if (text.equals(labelText)) return;
            labelText = text;
            setMessage(Component.literal(text));
        }

        void help(String text) {
            // Works the same way for tooltips; helpText starts as null, so the first call always
            // sets one.
            if (text.equals(helpText)) return;
            helpText = text;
            setTooltip(Tooltip.create(Component.literal(text)));
        }

        @Override
        protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
            // Fill priority runs inactive, then selected, then hovered or focused, then normal.
            int fill = !active ? 0xFF172432 : selected ? 0xFF1C4548
                    : isHoveredOrFocused() ? 0xFF293E51 : 0xFF1B2E40;
            graphics.fill(getX(), getY(), getRight(), getBottom(), fill);
            graphics.outline(getX(), getY(), getWidth(), getHeight(),
                    isFocused() ? 0xFFEAF8F3 : selected ? 0xFF64DCC5 : 0xFF385069);
            // The icon is drawn only on buttons at least 84 wide and 20 tall; then the text is
            // left-aligned 26 px in, and otherwise it is centered.
            boolean showIcon = !icon.isEmpty() && getWidth() >= 84 && getHeight() >= 20;
            int textX = getX() + (showIcon ? 26 : 6);
            if (showIcon) {
                // (getHeight() - 16) / 2 centers the 16 px item vertically; a height of 20 puts it
                // 2 px down.
                graphics.fakeItem(icon, getX() + 5, getY() + (getHeight() - 16) / 2);
            }
            String shown = fit(font, getMessage().getString(), getRight() - textX - 5);
            int color = !active ? 0xFFA1ADBB : selected ? 0xFF89F1D8 : 0xFFF0F5FC;
            int x = showIcon ? textX : getX() + (getWidth() - font.width(shown)) / 2;
            // (getHeight() - 9) / 2 centers a 9 px text line; a height of 20 gives an offset of 5.
            graphics.text(font, shown, x, getY() + (getHeight() - 9) / 2, color, false);
        }

        /**
         * Returns the text unchanged when it fits; otherwise it cuts the text to the width minus
         * that of "..." and appends "...". When pixels is narrower than the ellipsis, only "..."
         * is returned.
         */
        static String fit(Font font, String text, int pixels) {
            if (font.width(text) <= pixels) return text;
            return font.plainSubstrByWidth(text, Math.max(0, pixels - font.width("..."))) + "...";
        }
    }

    /**
     * A title that can't be clicked, which paints the whole panel background and shows a title
     * plus a detail line.
     */
    private static final class HeaderButton extends PanelButton {
        private final PanelLayout.Rect panel;
        /**
         * Set by refresh, and drawn only when the header rect is at least 32 px tall.
         */
        private String detail = "";

        HeaderButton(Font font, PanelLayout.Rect rect, PanelLayout.Rect panel) {
            super(font, "서버 도우미", rect, null, () -> {});
            this.panel = panel;
        }

        @Override
        protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
            // Fills the full panel rect, not only the header's own bounds, then adds a 2 px accent
            // strip along the top edge.
            graphics.fill(panel.x(), panel.y(), panel.right(), panel.bottom(), 0xF0132133);
            graphics.outline(panel.x(), panel.y(), panel.width(), panel.height(), 0xFF425974);
            graphics.fill(panel.x() + 1, panel.y() + 1, panel.right() - 1, panel.y() + 3, 0xFF64DCC5);
            graphics.text(font, PanelButton.fit(font, getMessage().getString(), getWidth()),
                    getX(), getY() + 5, 0xFFB0F7E6, false);
            if (getHeight() >= 32) {
                graphics.text(font, PanelButton.fit(font, detail, getWidth()),
                        getX(), getY() + 22, 0xFFC6D2DF, false);
            }
        }
    }
}
