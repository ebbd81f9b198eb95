// Stand-in for Minecraft's ServerPlayerGameMode: a server player's current and previous game mode.
package net.minecraft.server.level;

import net.minecraft.world.level.GameType;

public class ServerPlayerGameMode {
    private GameType gameModeForPlayer = GameType.SURVIVAL;
    private GameType previousGameModeForPlayer;

    public ServerPlayerGameMode(ServerPlayer player) {
    }

    public GameType getGameModeForPlayer() {
        return gameModeForPlayer;
    }

    /** The mode before the last change, or null. */
    public GameType getPreviousGameModeForPlayer() {
        return previousGameModeForPlayer;
    }

    /** Sets both modes, as loading a saved player does. */
    protected void setGameModeForPlayer(GameType gameType, GameType previous) {
        previousGameModeForPlayer = previous;
        gameModeForPlayer = gameType;
    }

    /** Switches mode; false when the player is already in it. */
    public boolean changeGameModeForPlayer(GameType gameType) {
        if (gameType == gameModeForPlayer) {
            return false;
        }
        previousGameModeForPlayer = gameModeForPlayer;
        gameModeForPlayer = gameType;
        return true;
    }
}
