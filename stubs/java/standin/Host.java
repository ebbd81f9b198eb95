// Stand-in host part: starts the mod as NeoForge would (mod-bus events in NeoForge's order), then runs a
// server with one world folder, players, ticks and commands, and the client half in the same process.
package standin;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.race.api.RaceStorage;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.Tensura;
import io.github.manasmods.tensura.client.TensuraKeybinds;
import io.github.manasmods.tensura.handler.client.PlayerInputHandler;
import io.github.manasmods.tensura.storage.TensuraStorages;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class Host {
    /** Game content the stand-ins register in their static initialisers, loaded before the mod. */
    private static final String[] CONTENT = {
        "net.minecraft.world.level.block.Blocks", "net.minecraft.world.item.Items",
        "net.minecraft.world.entity.EntityType", "net.minecraft.world.entity.ai.attributes.Attributes",
        "net.minecraft.world.effect.MobEffects"
    };
    private static final String SKILLS_KEY = "standin:manascore_skills";
    private static final String RACE_KEY = "standin:manascore_race";
    private static final String TENSURA_KEY = "standin:tensura_storages";

    private static ModLoader loaded;
    private static List<Registry<?>> registries;
    public static final List<String> REPORT = new ArrayList<>();
    public static MixinCheck MIXINS;

    public final MinecraftServer server;
    public final Path worldDir;
    /** The server player the local client plays as, and its client-side twin. */
    public ServerPlayer clientOwner;
    public LocalPlayer clientPlayer;
    public final Tracking tracking = new Tracking(this);

    private Host(MinecraftServer server, Path worldDir) {
        this.server = server;
        this.worldDir = worldDir;
    }

    /** Loads the mod once per JVM, with {@code gameDir} as the game folder (config/ lies below it). */
    public static synchronized ModLoader loadMod(Path gameDir) throws Exception {
        if (loaded != null) {
            return loaded;
        }
        FMLPaths.setGameDir(gameDir);
        FMLEnvironment.dist = Dist.CLIENT;
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        for (String name : CONTENT) {
            Class.forName(name, true, cl);
        }
        // Tensura (with ManasCore and Architectury beneath it) is constructed before the mods that depend on it,
        // each mod with a bus of its own; every mod-bus event is posted on each bus in that order.
        IEventBus tensuraBus = BusBuilder.builder().build();
        Tensura.init(tensuraBus);
        ModLoader loader = new ModLoader();
        loader.load();
        List<IEventBus> buses = List.of(tensuraBus, loader.modBus);
        registries = new ArrayList<>();
        BuiltInRegistries.REGISTRY.forEach(registries::add);
        registries.add(SkillAPI.getSkillRegistry());
        registries.add(RaceAPI.getRaceRegistry());
        for (Registry<?> registry : registries) {
            buses.forEach(bus -> bus.post(new RegisterEvent(registry.key(), registry)));
        }
        // The world's biomes are a datapack registry: no RegisterEvent, only their tags are bound at start.
        registries.add(Level.standinBiomes());
        Map<EntityType<?>, AttributeSupplier> attributes = new HashMap<>();
        buses.forEach(bus -> bus.post(new EntityAttributeCreationEvent(attributes)));
        attributes.forEach(DefaultAttributes::put);
        buses.forEach(bus -> bus.post(new RegisterPayloadHandlersEvent()));
        buses.forEach(bus -> bus.post(new FMLClientSetupEvent()));
        buses.forEach(bus -> bus.post(new EntityRenderersEvent.RegisterRenderers(EntityRenderers.PROVIDERS)));
        buses.forEach(bus -> bus.post(new RegisterMenuScreensEvent()));
        // Tensura's own client start: its key bindings and input handler.
        TensuraKeybinds.init();
        PlayerInputHandler.init();
        REPORT.add("Loaded mod " + String.join(", ", loader.modIds) + " (" + loader.modClass.getName() + ")");
        REPORT.add("Event bus subscribers: " + loader.subscribers.stream().map(Class::getSimpleName).toList());
        for (Registry<?> registry : registries) {
            List<String> own = registry.keySet().stream().filter(id -> loader.modIds.contains(id.getNamespace()))
                    .map(Object::toString).sorted().toList();
            if (!own.isEmpty()) {
                REPORT.add("Registered in " + registry.key().location() + ": " + own);
            }
        }
        MIXINS = MixinCheck.run(loader.mixinConfigs);
        REPORT.add("Mixins applied: " + MIXINS.applied.size() + ", skipped: " + MIXINS.skipped.size()
                + ", failed: " + MIXINS.failed.size());
        MIXINS.skipped.forEach(m -> REPORT.add("  skipped " + m));
        MIXINS.failed.forEach(m -> REPORT.add("  FAILED " + m));
        loaded = loader;
        return loader;
    }

    /** Starts a server on {@code worldDir} (loading what an earlier run saved there), after loading the mod. */
    public static Host start(Path worldDir) throws Exception {
        loadMod(worldDir.toAbsolutePath().getParent());
        Files.createDirectories(worldDir.resolve("datapacks"));
        Host host = new Host(new MinecraftServer(worldDir), worldDir);
        host.loadWorld();
        DatapackTags.load(worldDir, registries);
        VanillaCommands.register(host.server.getCommands().getDispatcher());
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(host.server.getCommands().getDispatcher()));
        Network.clientPlayer = () -> host.clientPlayer;
        Network.clientServerPlayer = () -> host.clientOwner;
        Network.serverPlayers = () -> host.server.getPlayerList().getPlayers();
        Network.tracks = host.tracking::sees;
        SkillAPI.standinTwin = entity -> entity == null ? null
                : entity == host.clientPlayer ? host.clientOwner
                : entity == host.clientOwner ? host.clientPlayer
                : host.tracking.copyOf(entity) instanceof LivingEntity copy ? copy : null;
        return host;
    }

    public ServerLevel level() {
        return server.overworld();
    }

    /**
     * A player joins with this name (and a UUID derived from it), as an operator when {@code op}; what was saved
     * for that player is loaded first. The first player to join is the one the local client plays as.
     */
    public ServerPlayer join(String name, boolean op) throws IOException {
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes()), name);
        if (op) {
            server.getPlayerList().op(profile);
        }
        ServerPlayer player = new ServerPlayer(server, level(), profile);
        Path saved = playerFile(profile.getId());
        if (Files.exists(saved)) {
            loadEntity(player, NbtIo.readCompressed(saved, NbtAccounter.unlimitedHeap()));
        } else {
            player.moveTo(0.5, 64.0, 0.5, 0.0F, 0.0F);
        }
        server.getPlayerList().placeNewPlayer(player);
        level().addNewPlayer(player);
        if (clientOwner == null) {
            attachClient(player);
        } else {
            clientPlayer.connection.standinAddPlayer(new PlayerInfo(profile, false));
        }
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        // The joiner starts seeing the entities near it, and the players near it start seeing the joiner.
        tracking.update();
        return player;
    }

    /** The client half, as in singleplayer: its own level and local player, the twin of the server player. */
    private void attachClient(ServerPlayer owner) {
        Minecraft mc = Minecraft.getInstance() != null ? Minecraft.getInstance() : new Minecraft();
        LocalPlayer local = new LocalPlayer(new ClientLevel(owner.level().dimension()), owner.getGameProfile());
        mc.gameMode = new MultiPlayerGameMode((containerId, buttonId) -> {
            if (clientOwner.containerMenu.containerId == containerId) {
                clientOwner.containerMenu.clickMenuButton(clientOwner, buttonId);
            }
        });
        for (ServerPlayer other : server.getPlayerList().getPlayers()) {
            local.connection.standinAddPlayer(new PlayerInfo(other.getGameProfile(), false));
        }
        placeClientPlayer(owner, local);
    }

    /** The local player takes the server player's id and place in the client level, and the camera and input. */
    private void placeClientPlayer(ServerPlayer owner, LocalPlayer local) {
        Minecraft mc = Minecraft.getInstance();
        local.setId(owner.getId());
        local.moveTo(owner.getX(), owner.getY(), owner.getZ(), owner.getYRot(), owner.getXRot());
        local.getInventory().selected = owner.getInventory().selected;
        local.level().addFreshEntity(local);
        mc.level = (ClientLevel) local.level();
        mc.player = local;
        mc.setCameraEntity(local);
        mc.setScreen(null);
        clientOwner = owner;
        clientPlayer = local;
        // The client is sent its player's synced data, attributes and storages, as for any entity it sees.
        tracking.pair(owner, local);
    }

    /**
     * NeoForge's respawn: a new player object with the dead one's id takes its place at the world spawn. ManasCore's
     * and Tensura's storages go over to it, then ServerPlayer.restoreFrom (and its Clone event), then the respawn
     * event; the client gets a new local player on the same connection.
     */
    private void respawn(ServerPlayer dead) {
        server.getPlayerList().remove(dead);
        dead.remove(Entity.RemovalReason.KILLED);
        ServerPlayer player = new ServerPlayer(server, level(), dead.getGameProfile());
        player.setId(dead.getId());
        SkillStorage.loadFor(player, SkillStorage.saveFor(dead));
        RaceStorage.loadFor(player, RaceStorage.saveFor(dead));
        TensuraStorages.loadFor(player, TensuraStorages.saveFor(dead));
        player.restoreFrom(dead);
        player.moveTo(0.5, 64.0, 0.5, 0.0F, 0.0F);
        server.getPlayerList().placeNewPlayer(player);
        level().addNewPlayer(player);
        if (dead == clientOwner) {
            clientPlayer.discard();
            placeClientPlayer(player, new LocalPlayer(clientPlayer.level(), player.getGameProfile(), clientPlayer.connection));
        }
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player, false));
    }

    /** The player leaves: the logout event, then its data is saved and it is removed from the world. */
    public void leave(ServerPlayer player) throws IOException {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        savePlayer(player);
        server.getPlayerList().remove(player);
        player.discard();
        if (clientPlayer != null) {
            clientPlayer.connection.standinRemovePlayer(player.getUUID());
        }
        if (player == clientOwner) {
            clientOwner = null;
            clientPlayer = null;
            Minecraft.getInstance().player = null;
            Minecraft.getInstance().level = null;
            Minecraft.getInstance().crosshairPickEntity = null;
            Minecraft.getInstance().setScreen(null);
            Minecraft.getInstance().gui.getBossOverlay().reset();
        }
        tracking.update();
    }

    /** Runs a command typed by {@code player} (without or with the leading slash). */
    public void command(ServerPlayer player, String command) {
        String line = command.startsWith("/") ? command.substring(1) : command;
        server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), line);
    }

    /**
     * One game tick: the server runs the work payload handlers queued, posts the level tick events around the
     * level's tick (every entity, players with their tick events, game time), ticks each living entity's skills,
     * respawns dead players; then the client side runs its queued work and ticks.
     */
    public void tick() {
        Network.runQueued(false);
        ServerLevel level = level();
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Pre(level));
        level.tick();
        for (Entity entity : level.getAllEntities()) {
            if (entity instanceof LivingEntity living && !living.isRemoved()) {
                SkillStorage.of(living).tick();
            }
        }
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(level));
        for (ServerPlayer player : List.copyOf(server.getPlayerList().getPlayers())) {
            if (player.isDeadOrDying()) {
                respawn(player);
            }
        }
        server.tickServer(() -> true);
        tracking.update();
        syncClient();
        Network.runQueued(true);
        if (clientPlayer != null) {
            Minecraft mc = Minecraft.getInstance();
            mc.tick();
            ((ClientLevel) mc.level).tickEntities();
        }
    }

    /**
     * What the game's own packets keep in step between the server player and its client twin: the inventory,
     * position and health come from the server (the hotbar slot goes the other way, see MultiPlayerGameMode), and
     * each player's game mode reaches the tab list.
     */
    private void syncClient() {
        if (clientPlayer == null) {
            return;
        }
        Inventory from = clientOwner.getInventory();
        Inventory to = clientPlayer.getInventory();
        for (int slot = 0; slot < from.getContainerSize(); slot++) {
            to.setItem(slot, from.getItem(slot).copy());
        }
        clientPlayer.setPos(clientOwner.getX(), clientOwner.getY(), clientOwner.getZ());
        clientPlayer.setHealth(clientOwner.getHealth());
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            PlayerInfo info = clientPlayer.connection.getPlayerInfo(player.getUUID());
            if (info != null) {
                info.setGameMode(player.gameMode.getGameModeForPlayer());
            }
        }
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            tick();
        }
    }

    /** Stops the server: players leave, then entities, game time and rules, and saved data are written. */
    public void stop() throws IOException {
        for (ServerPlayer player : List.copyOf(server.getPlayerList().getPlayers())) {
            leave(player);
        }
        ListTag entities = new ListTag();
        for (Entity entity : level().getAllEntities()) {
            CompoundTag tag = new CompoundTag();
            if (!(entity instanceof Player) && !entity.isRemoved() && entity.save(tag)) {
                entities.add(saveExtras(entity, tag));
            }
        }
        CompoundTag world = new CompoundTag();
        world.put("Entities", entities);
        world.putLong("Time", level().getGameTime());
        CompoundTag rules = new CompoundTag();
        GameRules.standinKeys().forEach((name, key) -> rules.putString(name, server.getGameRules().getRule(key).serialize()));
        world.put("GameRules", rules);
        NbtIo.writeCompressed(world, worldDir.resolve("level.dat"));
        level().getDataStorage().save();
    }

    private void loadWorld() throws IOException {
        Path file = worldDir.resolve("level.dat");
        if (!Files.exists(file)) {
            return;
        }
        CompoundTag world = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
        level().setGameTime(world.getLong("Time"));
        CompoundTag rules = world.getCompound("GameRules");
        GameRules.standinKeys().forEach((name, key) -> {
            if (rules.contains(name, Tag.TAG_STRING)) {
                server.getGameRules().getRule(key).deserialize(rules.getString(name));
            }
        });
        ListTag entities = world.getList("Entities", Tag.TAG_COMPOUND);
        for (int i = 0; i < entities.size(); i++) {
            CompoundTag tag = entities.getCompound(i);
            EntityType.create(tag, level()).ifPresent(entity -> {
                loadEntity(entity, tag);
                level().addFreshEntity(entity);
            });
        }
    }

    private Path playerFile(UUID id) {
        return worldDir.resolve("playerdata").resolve(id + ".dat");
    }

    private void savePlayer(ServerPlayer player) throws IOException {
        Files.createDirectories(playerFile(player.getUUID()).getParent());
        NbtIo.writeCompressed(saveExtras(player, player.saveWithoutId(new CompoundTag())), playerFile(player.getUUID()));
    }

    /** ManasCore keeps skills and race, Tensura existence and abilities in storages of their own; they are saved with the entity. */
    static CompoundTag saveExtras(Entity entity, CompoundTag tag) {
        if (entity instanceof LivingEntity living) {
            tag.put(SKILLS_KEY, SkillStorage.saveFor(living));
            tag.put(RACE_KEY, RaceStorage.saveFor(living));
            CompoundTag storages = TensuraStorages.saveFor(living);
            tag.put(TENSURA_KEY, storages);
            // Tensura's storages are saved beside the persistent data, where the stand-in keeps a copy that may be stale.
            storages.getAllKeys().forEach(tag.getCompound("NeoForgeData")::remove);
        }
        return tag;
    }

    private static void loadEntity(Entity entity, CompoundTag tag) {
        entity.load(tag);
        if (entity instanceof LivingEntity living) {
            SkillStorage.loadFor(living, tag.getCompound(SKILLS_KEY));
            RaceStorage.loadFor(living, tag.getCompound(RACE_KEY));
            TensuraStorages.loadFor(living, tag.getCompound(TENSURA_KEY));
        }
    }
}
