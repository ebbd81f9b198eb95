// Stand-in host part: where chat and action-bar text sent to players is collected and printed.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public final class ChatLog {
    /** One line of text a player was shown: chat, or the action bar when {@code actionBar}. */
    public record Line(String player, String text, boolean actionBar) {
    }

    private static final List<Line> LINES = new ArrayList<>();
    private static Consumer<Line> printer = line -> { };

    private ChatLog() {
    }

    public static synchronized void record(String player, String text, boolean actionBar) {
        Line line = new Line(player, text, actionBar);
        LINES.add(line);
        printer.accept(line);
    }

    public static synchronized List<Line> lines() {
        return List.copyOf(LINES);
    }

    public static synchronized void clear() {
        LINES.clear();
    }

    public static void setPrinter(Consumer<Line> out) {
        printer = out;
    }
}
