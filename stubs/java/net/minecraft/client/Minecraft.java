// Stand-in for Minecraft's client singleton: player, level, open screen, options, input and key handling.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.resources.SkinManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class Minecraft {
    private static Minecraft instance;

    public LocalPlayer player;
    public Level level;
    public Screen screen;
    public MultiPlayerGameMode gameMode;
    /** The entity under the crosshair, set by the host. */
    public Entity crosshairPickEntity;
    public final Font font = new Font();
    public final Gui gui = new Gui();
    public final Options options = new Options();
    public final MouseHandler mouseHandler = new MouseHandler(this);
    public final KeyboardHandler keyboardHandler = new KeyboardHandler(this);
    private final Window window;
    private final DeltaTracker.Timer timer = new DeltaTracker.Timer();
    private final SoundManager soundManager = new SoundManager();
    private final SkinManager skinManager = new SkinManager();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher(font);
    private Entity cameraEntity;

    /** A window of the default 854x480 size at GUI scale 2. */
    public Minecraft() {
        this(new Window(1L, 427, 240));
    }

    /** Becomes the instance {@link #getInstance()} returns. */
    public Minecraft(Window window) {
        this.window = window;
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public void setScreen(Screen screen) {
        Screen old = this.screen;
        if (old != null && screen != old) {
            old.removed();
        }
        this.screen = screen;
        if (screen != null) {
            KeyMapping.releaseAll();
            screen.added();
            screen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    /**
     * One client tick: the open screen ticks, then key mappings pressed since the last tick are handled; a changed
     * hotbar slot goes to the server.
     */
    public void tick() {
        if (screen != null) {
            screen.tick();
        }
        if (player != null) {
            handleKeybinds();
            if (gameMode != null) {
                gameMode.ensureHasSentCarriedItem();
            }
        }
    }

    private void handleKeybinds() {
        for (int i = 0; i < 9; i++) {
            if (options.keyHotbarSlots[i].consumeClick() && !player.isSpectator()) {
                player.getInventory().selected = i;
            }
        }
    }

    /** Runs the task now: the host's client work runs on the calling thread. */
    public void execute(Runnable task) {
        task.run();
    }

    public Window getWindow() {
        return window;
    }

    public DeltaTracker.Timer getTimer() {
        return timer;
    }

    /** The local player's connection; null while there is no local player. */
    public ClientPacketListener getConnection() {
        return player == null ? null : player.connection;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public SkinManager getSkinManager() {
        return skinManager;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    public Entity getCameraEntity() {
        return cameraEntity;
    }

    public void setCameraEntity(Entity cameraEntity) {
        this.cameraEntity = cameraEntity;
    }
}
