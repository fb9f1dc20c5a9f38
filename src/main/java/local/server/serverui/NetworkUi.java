/*
 * The network tab's server moves, the tab row and the header texts for the proxy's state.
 */
package local.server.serverui;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;
import java.util.stream.IntStream;

final class NetworkUi {
    static final List<UiActions.Route> ROUTES = List.of(
            new UiActions.Route("메인 서버", "server main", "메인 서버로 이동합니다."),
            new UiActions.Route("스카이블록", "server skyblock", "스카이블록 서버로 이동합니다."));

    private NetworkUi() {}

    /** Three equal tabs, 18 px high and 2 px apart, 2 px under the header and as wide as it. */
    static List<PanelLayout.Rect> tabs(PanelLayout.Spec spec) {
        PanelLayout.Rect header = spec.header();
        int width = (header.width() - 4) / 3;
        return IntStream.range(0, 3).mapToObj(i -> new PanelLayout.Rect(
                header.x() + i * (width + 2), header.bottom() + 2, width, 18)).toList();
    }

    static String backend(NetworkWire.State state) {
        return "서버 도우미 · " + switch (state.backend()) {
            case "main" -> "메인 서버";
            case "skyblock" -> "스카이블록";
            default -> state.backend();
        };
    }

    static String common(NetworkWire.State state) {
        return state.points() < 0 ? "공통 포인트 조회 전"
                : "공통 포인트 " + NumberFormat.getIntegerInstance(Locale.US).format(state.points());
    }
}
