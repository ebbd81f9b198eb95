// Stand-in for ManasCore's KeybindingManager: keeps the registered keybindings so the host can press them.
package io.github.manasmods.manascore.keybind.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class KeybindingManager {
    private static final List<ManasKeybinding> KEYBINDINGS = new ArrayList<>();

    private KeybindingManager() {
    }

    public static void register(ManasKeybinding... keybindings) {
        Collections.addAll(KEYBINDINGS, keybindings);
    }

    public static List<ManasKeybinding> getKeybindings() {
        return Collections.unmodifiableList(KEYBINDINGS);
    }
}
