/*
 * The panel's tabs, the main-server menus of the travel tab and the protected slots of the storage
 * tab.
 */
package local.server.serverui;

import java.util.List;
import java.util.Objects;

final class UiActions {
    enum Tab { NETWORK, TRAVEL, STORAGE }

    record Route(String label, String command, String help) {}

    static final List<Route> TRAVEL = List.of(
            new Route("통합 메뉴", "menu", "메인 서버의 통합 메뉴를 엽니다."),
            new Route("콘텐츠", "content", "메인 서버의 콘텐츠 목록을 엽니다."),
            new Route("계정 연결", "link", "계정 연결 메뉴를 엽니다."),
            new Route("출석 보상", "attendance", "출석 보상 메뉴를 엽니다."));

    private UiActions() {}

    /** Protected button index 0 to 4 is wire slot 0 to 4; any other index throws. */
    static int protectedSlot(int index) {
        return Objects.checkIndex(index, Wire.PROTECTED_SLOTS);
    }
}
