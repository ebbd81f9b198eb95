// Stand-in for Minecraft's ServerBossEvent: a boss bar with the set of players who see it; each of them is sent the
// bar when added, its changes, and its removal.
package net.minecraft.server.level;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

import standin.Network;

public class ServerBossEvent extends BossEvent {
    private final Set<ServerPlayer> players = new LinkedHashSet<>();
    private boolean visible = true;

    public ServerBossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        super(UUID.randomUUID(), name, color, overlay);
    }

    public void addPlayer(ServerPlayer player) {
        if (players.add(player) && visible) {
            Network.bossBar(player, this, false);
        }
    }

    public void removePlayer(ServerPlayer player) {
        if (players.remove(player) && visible) {
            Network.bossBar(player, this, true);
        }
    }

    public void removeAllPlayers() {
        List.copyOf(players).forEach(this::removePlayer);
    }

    public Collection<ServerPlayer> getPlayers() {
        return Collections.unmodifiableSet(players);
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        if (visible != this.visible) {
            this.visible = visible;
            players.forEach(player -> Network.bossBar(player, this, !visible));
        }
    }

    @Override
    public void setName(Component name) {
        // A null name throws here, whereas Minecraft compares the names with a null-safe equality
        // check.
        if (!name.equals(this.name)) {
            super.setName(name);
            broadcast();
        }
    }

    @Override
    public void setProgress(float progress) {
        if (progress != this.progress) {
            super.setProgress(progress);
            broadcast();
        }
    }

    @Override
    public void setColor(BossBarColor color) {
        if (color != this.color) {
            super.setColor(color);
            broadcast();
        }
    }

    @Override
    public void setOverlay(BossBarOverlay overlay) {
        if (overlay != this.overlay) {
            super.setOverlay(overlay);
            broadcast();
        }
    }

    private void broadcast() {
        if (visible) {
            players.forEach(player -> Network.bossBar(player, this, false));
        }
    }
}
