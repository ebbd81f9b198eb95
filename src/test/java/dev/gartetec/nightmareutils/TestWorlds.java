package dev.gartetec.nightmareutils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import standin.ChatLog;
import standin.Host;

/** Test helper: a fresh world folder for each test, below one game folder for the whole run; the text shown. */
public final class TestWorlds {
    private static final Path GAME_DIR = Path.of("target", "test-game").toAbsolutePath();

    private TestWorlds() {
    }

    public static Host start() throws Exception {
        Files.createDirectories(GAME_DIR);
        return Host.start(Files.createTempDirectory(GAME_DIR, "world"));
    }

    /** The chat and action-bar texts shown so far; the log is then cleared. */
    public static List<String> shown() {
        List<String> texts = ChatLog.lines().stream().map(ChatLog.Line::text).toList();
        ChatLog.clear();
        return texts;
    }
}
