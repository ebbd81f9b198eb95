// Stand-in host part: the in-process channel between the server and the one local client; payloads are
// encoded and decoded through their registered codec and handed to the handler on the other side.
package standin;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiPredicate;
import java.util.function.Consumer;
import java.util.function.Supplier;

import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.trading.MerchantOffers;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class Network {
    private record Registration(StreamCodec<? super RegistryFriendlyByteBuf, ?> codec, IPayloadHandler<?> handler,
                                boolean toClient, String version) {
    }

    private static final Map<ResourceLocation, Registration> REGISTRATIONS = new HashMap<>();
    private static final Queue<Runnable> SERVER_WORK = new ArrayDeque<>();
    private static final Queue<Runnable> CLIENT_WORK = new ArrayDeque<>();
    /** The local client's player, and the server player it plays as. Set by the host. */
    public static Supplier<Player> clientPlayer = () -> null;
    public static Supplier<ServerPlayer> clientServerPlayer = () -> null;
    public static Supplier<List<ServerPlayer>> serverPlayers = List::of;
    /** Whether a player tracks an entity (the host's Tracking). */
    public static BiPredicate<ServerPlayer, Entity> tracks = (player, entity) -> false;
    /** Where the client's lines that have no screen to show on (the particles it is sent) are printed. */
    public static Consumer<String> clientLines = line -> { };

    private Network() {
    }

    public static <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, boolean toClient, String version) {
        REGISTRATIONS.put(type.id(), new Registration(codec, handler, toClient, version));
    }

    public static boolean isRegistered(ResourceLocation id) {
        return REGISTRATIONS.containsKey(id);
    }

    public static void toServer(CustomPacketPayload payload) {
        ServerPlayer sender = clientServerPlayer.get();
        if (sender != null) {
            deliver(payload, false, sender, SERVER_WORK);
        }
    }

    public static void toClient(ServerPlayer player, CustomPacketPayload payload) {
        if (player != null && player == clientServerPlayer.get() && clientPlayer.get() != null) {
            deliver(payload, true, clientPlayer.get(), CLIENT_WORK);
        }
    }

    public static List<ServerPlayer> allPlayers() {
        return serverPlayers.get();
    }

    /** The players tracking the entity; the entity itself, when a player, is included once. */
    public static List<ServerPlayer> trackingAndSelf(Entity entity) {
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer p : serverPlayers.get()) {
            if (tracks.test(p, entity)) {
                out.add(p);
            }
        }
        if (entity instanceof ServerPlayer self) {
            out.add(self);
        }
        return out;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void deliver(CustomPacketPayload payload, boolean toClient, Player receiverPlayer, Queue<Runnable> work) {
        Registration reg = REGISTRATIONS.get(payload.type().id());
        if (reg == null) {
            throw new IllegalStateException("Unregistered payload " + payload.type().id());
        }
        if (reg.toClient() != toClient) {
            throw new IllegalStateException("Payload " + payload.type().id() + " may not be sent "
                    + (toClient ? "to the client" : "to the server"));
        }
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), receiverPlayer.registryAccess());
        ((StreamCodec) reg.codec()).encode(buf, payload);
        CustomPacketPayload decoded = (CustomPacketPayload) ((StreamCodec) reg.codec()).decode(buf);
        IPayloadContext context = new IPayloadContext() {
            @Override
            public Player player() {
                return receiverPlayer;
            }

            @Override
            public CompletableFuture<Void> enqueueWork(Runnable task) {
                CompletableFuture<Void> done = new CompletableFuture<>();
                synchronized (work) {
                    work.add(() -> {
                        task.run();
                        done.complete(null);
                    });
                }
                return done;
            }
        };
        ((IPayloadHandler) reg.handler()).handle(decoded, context);
    }

    /**
     * A menu opened on the server for the local client's player: the client builds its side of the menu from
     * the extra data and shows the screen bound to the menu type.
     */
    public static void openMenu(ServerPlayer player, AbstractContainerMenu menu, Component title, RegistryFriendlyByteBuf extraData) {
        Player local = clientPlayer.get();
        if (player != clientServerPlayer.get() || local == null) {
            return;
        }
        AbstractContainerMenu clientMenu = menu.getType().create(menu.containerId, local.getInventory(), extraData);
        local.containerMenu = clientMenu;
        Screen screen = MenuScreens.create(menu.getType(), clientMenu, local.getInventory(), title);
        if (screen != null) {
            Minecraft.getInstance().setScreen(screen);
        }
    }

    /** The merchant-offers packet: the client's open trade menu takes a copy of the offers, the level and xp. */
    public static void merchantOffers(ServerPlayer player, int containerId, MerchantOffers offers, int level, int xp,
            boolean showProgress, boolean canRestock) {
        Player local = clientPlayer.get();
        if (player == clientServerPlayer.get() && local != null && local.containerMenu.containerId == containerId
                && local.containerMenu instanceof MerchantMenu menu) {
            menu.setOffers(offers.copy());
            menu.setXp(xp);
            menu.setMerchantLevel(level);
            menu.setShowProgressBar(showProgress);
        }
    }

    /** The server closed the player's menu: the client's container screen closes with it. */
    public static void closeMenu(ServerPlayer player) {
        Player local = clientPlayer.get();
        if (player == clientServerPlayer.get() && local != null && local.containerMenu != local.inventoryMenu) {
            local.containerMenu = local.inventoryMenu;
            Minecraft.getInstance().setScreen(null);
        }
    }

    /** A boss bar sent to the player (added or changed), or its removal: the local client's HUD keeps it. */
    public static void bossBar(ServerPlayer player, BossEvent event, boolean remove) {
        if (player == clientServerPlayer.get() && clientPlayer.get() != null) {
            Minecraft.getInstance().gui.getBossOverlay().standinUpdate(event, remove);
        }
    }

    /** Particles sent to the player: the local client prints one line per send. */
    public static void particles(ServerPlayer player, ParticleOptions type, double x, double y, double z, int count) {
        if (player == clientServerPlayer.get() && clientPlayer.get() != null) {
            clientLines.accept(String.format(Locale.ROOT, "[particles] %s x%d at %.2f %.2f %.2f",
                    BuiltInRegistries.PARTICLE_TYPE.getKey(type.getType()), count, x, y, z));
        }
    }

    /** Runs the work handlers queued for the server (or client) side; the host calls this once per tick. */
    public static void runQueued(boolean clientSide) {
        Queue<Runnable> work = clientSide ? CLIENT_WORK : SERVER_WORK;
        while (true) {
            Runnable next;
            synchronized (work) {
                next = work.poll();
            }
            if (next == null) {
                return;
            }
            next.run();
        }
    }
}
