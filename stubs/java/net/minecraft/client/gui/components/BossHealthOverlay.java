// Stand-in for Minecraft's BossHealthOverlay: the boss bars the server sent to this client, by id (drawn by the host
// as text).
package net.minecraft.client.gui.components;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.BossEvent;

public class BossHealthOverlay {
    private final Map<UUID, BossEvent> events = new LinkedHashMap<>();

    /** A boss event packet: the bar as the server has it now (added or changed), or its removal. */
    public void standinUpdate(BossEvent sent, boolean remove) {
        if (remove) {
            events.remove(sent.getId());
            return;
        }
        BossEvent bar = events.computeIfAbsent(sent.getId(), id -> new BossEvent(id, sent.getName(), sent.getColor(), sent.getOverlay()) {
        });
        bar.setName(sent.getName());
        bar.setProgress(sent.getProgress());
        bar.setColor(sent.getColor());
        bar.setOverlay(sent.getOverlay());
    }

    public Collection<BossEvent> standinEvents() {
        return events.values();
    }

    public void reset() {
        events.clear();
    }
}
