/*
 * Places the panel's parts inside its rect: a 6 px inset, the header at the top, the tab row under
 * it, six actions in two columns and three rows, and two footer buttons at the bottom.
 */
package local.server.serverui;

import java.util.List;
import java.util.stream.IntStream;

final class PanelLayout {
    record Rect(int x, int y, int width, int height) {
        int right() {
            return x + width;
        }

        int bottom() {
            return y + height;
        }
    }

    record Spec(Rect panel, Rect header, List<Rect> actions, List<Rect> footer) {}

    private PanelLayout() {}

    /** Actions start 4 px under the tab row, which NetworkUi.tabs puts 2 px under the header. */
    static Spec of(Rect panel) {
        int x = panel.x() + 6;
        int width = panel.width() - 12;
        int column = (width - 4) / 2;
        Rect header = new Rect(x, panel.y() + 6, width, 34);
        int top = header.bottom() + 2 + 18 + 4;
        int footerY = panel.bottom() - 6 - 20;
        return new Spec(panel, header,
                IntStream.range(0, 6).mapToObj(i -> new Rect(
                        x + i % 2 * (column + 4), top + i / 2 * 24, column, 20)).toList(),
                List.of(new Rect(x, footerY, column, 20),
                        new Rect(x + column + 4, footerY, column, 20)));
    }
}
