// Stand-in host part: starts the mod as NeoForge would (mod-bus events in NeoForge's order), then runs a
// server with one world folder, players, ticks and commands, and the client half in the same process.
package standin;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.Tensura;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class Host {
    /** Game content the stand-ins register in their static initialisers, loaded before the mod. */
    private static final String[] CONTENT = {
        "net.minecraft.world.level.block.Blocks", "net.minecraft.world.item.Items",
        "net.minecraft.world.entity.EntityType", "net.minecraft.world.entity.ai.attributes.Attributes",
        "net.minecraft.world.effect.MobEffects"
    };

    private static ModLoader loaded;
    public static final List<String> REPORT = new ArrayList<>();
    public static MixinCheck MIXINS;

    public final MinecraftServer server;
    public final Path worldDir;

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
        List<Registry<?>> registries = new ArrayList<>();
        BuiltInRegistries.REGISTRY.forEach(registries::add);
        registries.add(SkillAPI.getSkillRegistry());
        registries.add(RaceAPI.getRaceRegistry());
        for (Registry<?> registry : registries) {
            buses.forEach(bus -> bus.post(new RegisterEvent(registry.key(), registry)));
        }
        Map<EntityType<?>, AttributeSupplier> attributes = new HashMap<>();
        buses.forEach(bus -> bus.post(new EntityAttributeCreationEvent(attributes)));
        attributes.forEach(DefaultAttributes::put);
        buses.forEach(bus -> bus.post(new RegisterPayloadHandlersEvent()));
        buses.forEach(bus -> bus.post(new FMLClientSetupEvent()));
        buses.forEach(bus -> bus.post(new EntityRenderersEvent.RegisterRenderers(EntityRenderers.PROVIDERS)));
        buses.forEach(bus -> bus.post(new RegisterMenuScreensEvent()));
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

    /** Starts a server on {@code worldDir}, after loading the mod (game folder: the world's parent). */
    public static Host start(Path worldDir) throws Exception {
        loadMod(worldDir.toAbsolutePath().getParent());
        MinecraftServer server = new MinecraftServer(worldDir);
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        return new Host(server, worldDir);
    }

    public ServerLevel level() {
        return server.overworld();
    }

    /** A player joins with this name (and a UUID derived from it), as an operator when {@code op}. */
    public ServerPlayer join(String name, boolean op) {
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes()), name);
        if (op) {
            server.getPlayerList().op(profile);
        }
        ServerPlayer player = new ServerPlayer(server, level(), profile);
        server.getPlayerList().placeNewPlayer(player);
        level().addFreshEntity(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    /** Runs a command typed by {@code player} (without or with the leading slash). */
    public void command(ServerPlayer player, String command) {
        String line = command.startsWith("/") ? command.substring(1) : command;
        server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), line);
    }

    public void stop() {
    }
}
