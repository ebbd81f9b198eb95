// Stand-in for Minecraft's ServerPlayer: a player on the server with its game mode (saved with it), camera, open
// menu and permission level (from the server's operator list); chat goes to standin.ChatLog.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import io.netty.buffer.Unpooled;

import java.util.OptionalInt;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public final ServerPlayerGameMode gameMode;
    public ServerGamePacketListenerImpl connection;
    private Entity camera;
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile gameProfile) {
        super(level, BlockPos.ZERO, 0.0F, gameProfile);
        this.server = server;
        this.gameMode = new ServerPlayerGameMode(this);
        this.camera = this;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    // ---- game mode ----

    @Override
    public boolean isSpectator() {
        return gameMode.getGameModeForPlayer() == GameType.SPECTATOR;
    }

    @Override
    public boolean isCreative() {
        return gameMode.getGameModeForPlayer() == GameType.CREATIVE;
    }

    /** Switches the game mode; false when already in it. Leaving spectator puts the camera back on the player. */
    public boolean setGameMode(GameType gameType) {
        if (!gameMode.changeGameModeForPlayer(gameType)) {
            return false;
        }
        if (gameType != GameType.SPECTATOR) {
            setCamera(this);
        }
        return true;
    }

    /** A spectator's attack looks through the target instead. */
    @Override
    public void attack(Entity target) {
        if (isSpectator()) {
            setCamera(target);
        } else {
            super.attack(target);
        }
    }

    public Entity getCamera() {
        return camera == null ? this : camera;
    }

    /** Looks through the entity (itself when null); on a change the player moves to the new camera's position. */
    public void setCamera(@Nullable Entity entity) {
        Entity previous = getCamera();
        this.camera = entity == null ? this : entity;
        if (previous != camera && camera.level() == level()) {
            teleportTo(camera.getX(), camera.getY(), camera.getZ());
        }
    }

    /** Follows the camera entity while it lives; sneaking or its death puts the camera back on the player. */
    @Override
    public void tick() {
        super.tick();
        Entity current = getCamera();
        if (current != this) {
            if (current.isAlive()) {
                moveTo(current.getX(), current.getY(), current.getZ(), current.getYRot(), current.getXRot());
                if (isShiftKeyDown()) {
                    setCamera(this);
                }
            } else {
                setCamera(this);
            }
        }
    }

    // ---- messages and permissions ----

    @Override
    public void sendSystemMessage(Component message) {
        standin.ChatLog.record(getGameProfile().getName(), message.getString(), false);
    }

    @Override
    protected int getPermissionLevel() {
        return server.getProfilePermissions(getGameProfile());
    }

    // ---- menus ----

    private void nextContainerCounter() {
        containerCounter = containerCounter % 100 + 1;
    }

    @Override
    public OptionalInt openMenu(@Nullable MenuProvider provider) {
        return openMenu(provider, buf -> { });
    }

    /** Opens the provider's menu on the server; the extra data goes with it to the client side. */
    @Override
    public OptionalInt openMenu(@Nullable MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraDataWriter) {
        if (provider == null) {
            return OptionalInt.empty();
        }
        if (containerMenu != inventoryMenu) {
            closeContainer();
        }
        nextContainerCounter();
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) {
            return OptionalInt.empty();
        }
        RegistryFriendlyByteBuf extraData = new RegistryFriendlyByteBuf(Unpooled.buffer(), registryAccess());
        extraDataWriter.accept(extraData);
        this.containerMenu = menu;
        standin.Network.openMenu(this, menu, provider.getDisplayName(), extraData);
        return OptionalInt.of(containerCounter);
    }

    @Override
    public void sendMerchantOffers(int containerId, MerchantOffers offers, int level, int xp, boolean showProgress,
            boolean canRestock) {
        standin.Network.merchantOffers(this, containerId, offers, level, xp, showProgress, canRestock);
    }

    /** The server closes the menu, and tells the client. */
    @Override
    public void closeContainer() {
        doCloseContainer();
        standin.Network.closeMenu(this);
    }

    /** Closes the open menu here only (the client closed its side and said so). */
    public void doCloseContainer() {
        super.closeContainer();
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("playerGameType", gameMode.getGameModeForPlayer().getId());
        if (gameMode.getPreviousGameModeForPlayer() != null) {
            tag.putInt("previousPlayerGameType", gameMode.getPreviousGameModeForPlayer().getId());
        }
    }

    /** The saved game mode comes back, with the one before it. */
    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains("playerGameType", Tag.TAG_ANY_NUMERIC)) {
            gameMode.setGameModeForPlayer(GameType.byId(tag.getInt("playerGameType")),
                    tag.contains("previousPlayerGameType", Tag.TAG_ANY_NUMERIC) ? GameType.byId(tag.getInt("previousPlayerGameType")) : null);
        }
    }

    /** Unless the death is cancelled, every player is told of it in chat, as the game sends its death message. */
    @Override
    public void die(DamageSource source) {
        boolean wasDead = dead;
        super.die(source);
        if (dead && !wasDead) {
            Component message = source.getLocalizedDeathMessage(this);
            server.getPlayerList().getPlayers().forEach(player -> player.sendSystemMessage(message));
        }
    }

    /**
     * What a new player object takes on respawn from the dead one it replaces (NeoForge's restoreFrom): the game mode,
     * the attributes' base values (with full health), the inventory only with keepInventory (or from a spectator), and
     * of the persistent data only the PlayerPersisted compound; then the Clone event, where mods carry more over.
     */
    public void restoreFrom(ServerPlayer that) {
        gameMode.setGameModeForPlayer(that.gameMode.getGameModeForPlayer(), that.gameMode.getPreviousGameModeForPlayer());
        getAttributes().assignBaseValues(that.getAttributes());
        setHealth(getMaxHealth());
        if (level().getGameRules().getBoolean(GameRules.RULE_KEEPINVENTORY) || that.isSpectator()) {
            for (int slot = 0; slot < getInventory().getContainerSize(); slot++) {
                getInventory().setItem(slot, that.getInventory().getItem(slot));
            }
            getInventory().selected = that.getInventory().selected;
        }
        if (that.getPersistentData().contains("PlayerPersisted")) {
            getPersistentData().put("PlayerPersisted", that.getPersistentData().get("PlayerPersisted").copy());
        }
        NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(this, that));
    }
}
