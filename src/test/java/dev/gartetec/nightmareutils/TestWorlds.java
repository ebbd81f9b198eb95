package dev.gartetec.nightmareutils;

import java.nio.file.Files;
import java.nio.file.Path;

import standin.Host;

/** Test helper: a fresh world folder for each test, below one game folder for the whole run. */
public final class TestWorlds {
    private static final Path GAME_DIR = Path.of("target", "test-game").toAbsolutePath();

    private TestWorlds() {
    }

    public static Host start() throws Exception {
        Files.createDirectories(GAME_DIR);
        return Host.start(Files.createTempDirectory(GAME_DIR, "world"));
    }
}
