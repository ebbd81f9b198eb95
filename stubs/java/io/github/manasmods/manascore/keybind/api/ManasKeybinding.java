// Stand-in for ManasCore's ManasKeybinding: a key mapping that runs its press handler, and its release handler with the held time.
package io.github.manasmods.manascore.keybind.api;

import java.util.function.LongConsumer;

import net.minecraft.client.KeyMapping;

public class ManasKeybinding extends KeyMapping {
    private final Runnable onPress;
    private final LongConsumer onRelease;
    private long pressedAt;

    public ManasKeybinding(String name, int defaultKey, KeybindingCategory category, Runnable onPress, LongConsumer onRelease) {
        super(name, defaultKey, category.getCategoryName());
        this.onPress = onPress;
        this.onRelease = onRelease;
    }

    /** Going down runs the press handler; coming up runs the release handler with the milliseconds held. */
    @Override
    public void setDown(boolean down) {
        boolean wasDown = isDown();
        super.setDown(down);
        if (down && !wasDown) {
            pressedAt = System.currentTimeMillis();
            onPress.run();
        } else if (!down && wasDown) {
            release(System.currentTimeMillis() - pressedAt);
        }
    }

    /** Host hook: release after an exact hold time (e.g. ticks * 50). */
    public void release(long heldMillis) {
        super.setDown(false);
        onRelease.accept(heldMillis);
    }
}
