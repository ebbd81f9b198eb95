// Stand-in host part: the server's entity tracking (the game's ChunkMap): each player sees the entities within the
// type's tracking range, at most the view distance, measured flat; seeing starts with startSeenByPlayer and the
// StartTracking event and ends with stopSeenByPlayer. The local client gets a copy of each entity its player sees,
// kept in step as the game's packets do (position, synced data, syncable attributes) and ManasCore's and Tensura's
// storage sync.
package standin;

import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import io.github.manasmods.manascore.race.api.RaceStorage;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.storage.ability.AbilityStorage;
import io.github.manasmods.tensura.storage.ep.ExistenceStorage;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public final class Tracking {
    private static final int VIEW_DISTANCE = 10;

    private final Host host;
    private final Map<ServerPlayer, Set<Entity>> seen = new HashMap<>();
    /** Each server entity the local client sees, with its copy in the client level (the local player included). */
    private final Map<Entity, Entity> copies = new IdentityHashMap<>();

    Tracking(Host host) {
        this.host = host;
    }

    public Entity copyOf(Entity entity) {
        return copies.get(entity);
    }

    /** Whether the player sees (tracks) the entity. */
    public boolean sees(ServerPlayer player, Entity entity) {
        return seen.getOrDefault(player, Set.of()).contains(entity);
    }

    /** Who sees what changes with the entities' and players' moves; then the changes go to the client's copies. */
    void update() {
        List<ServerPlayer> players = host.server.getPlayerList().getPlayers();
        for (ServerPlayer viewer : List.copyOf(seen.keySet())) {
            if (!players.contains(viewer)) {
                // A respawned player's connection goes on: its client drops what the dead player saw, then sees it anew.
                boolean respawned = host.clientOwner != null && viewer.getUUID().equals(host.clientOwner.getUUID());
                seen.remove(viewer).forEach(entity -> stopSeeing(viewer, entity, respawned));
            }
        }
        Level clientLevel = host.clientPlayer == null ? null : host.clientPlayer.level();
        copies.values().removeIf(copy -> copy.level() != clientLevel || copy.isRemoved());
        for (ServerPlayer viewer : players) {
            Set<Entity> entities = seen.computeIfAbsent(viewer, player -> new LinkedHashSet<>());
            for (Entity entity : List.copyOf(entities)) {
                if (!inView(viewer, entity)) {
                    entities.remove(entity);
                    stopSeeing(viewer, entity, viewer == host.clientOwner);
                }
            }
            for (Entity entity : viewer.level().getAllEntities()) {
                if (entity != viewer && !entities.contains(entity) && inView(viewer, entity)) {
                    entities.add(entity);
                    if (viewer == host.clientOwner) {
                        addCopy(entity);
                    }
                    entity.startSeenByPlayer(viewer);
                    NeoForge.EVENT_BUS.post(new PlayerEvent.StartTracking(viewer, entity));
                }
            }
        }
        copies.forEach(this::sendChanges);
    }

    /** The viewer stops seeing the entity; the client's copy goes too when {@code client} (the viewer is its player). */
    private void stopSeeing(ServerPlayer viewer, Entity entity, boolean client) {
        entity.stopSeenByPlayer(viewer);
        Entity copy = client ? copies.remove(entity) : null;
        if (copy != null) {
            copy.discard();
        }
    }

    private static boolean inView(ServerPlayer viewer, Entity entity) {
        double range = Math.min(entity.getType().clientTrackingRange(), VIEW_DISTANCE) * 16.0;
        double dx = entity.getX() - viewer.getX();
        double dz = entity.getZ() - viewer.getZ();
        return !entity.isRemoved() && entity.level() == viewer.level() && dx * dx + dz * dz <= range * range;
    }

    /** The client creates the entity it was told of, with the server's id; another player from its tab-list profile. */
    private void addCopy(Entity entity) {
        Level level = host.clientPlayer.level();
        PlayerInfo info = entity instanceof Player ? host.clientPlayer.connection.getPlayerInfo(entity.getUUID()) : null;
        Entity copy = entity instanceof Player ? info == null ? null : new RemotePlayer((ClientLevel) level, info.getProfile())
                : entity.getType().create(level);
        if (copy == null) {
            return;
        }
        copy.setId(entity.getId());
        copy.setUUID(entity.getUUID());
        copy.moveTo(entity.getX(), entity.getY(), entity.getZ(), entity.getYRot(), entity.getXRot());
        copy.setYHeadRot(entity.getYHeadRot());
        pair(entity, copy);
        level.addFreshEntity(copy);
    }

    /** What a client is sent when it starts seeing an entity: synced data, syncable attributes, storages. */
    void pair(Entity entity, Entity copy) {
        List<SynchedEntityData.DataValue<?>> values = entity.getEntityData().getNonDefaultValues();
        if (values != null) {
            copy.getEntityData().assignValues(values);
        }
        if (entity instanceof LivingEntity living && copy instanceof LivingEntity twin) {
            sendAttributes(living.getAttributes().getSyncableAttributes(), twin);
            SkillStorage.of(twin).load(SkillStorage.of(living).save(new CompoundTag()));
            RaceStorage.loadFor(twin, RaceStorage.saveFor(living));
            for (String key : List.of(ExistenceStorage.KEY, AbilityStorage.KEY)) {
                if (living.getPersistentData().contains(key)) {
                    twin.getPersistentData().put(key, living.getPersistentData().getCompound(key).copy());
                }
            }
        }
        copies.put(entity, copy);
    }

    /** Each tick: where the entity is (the local player moves itself), its changed data, attributes and race. */
    private void sendChanges(Entity entity, Entity copy) {
        if (entity != host.clientOwner) {
            copy.setPos(entity.getX(), entity.getY(), entity.getZ());
            copy.setYRot(entity.getYRot());
            copy.setXRot(entity.getXRot());
            copy.setYHeadRot(entity.getYHeadRot());
        }
        List<SynchedEntityData.DataValue<?>> changed = entity.getEntityData().packDirty();
        if (changed != null) {
            copy.getEntityData().assignValues(changed);
        }
        if (entity instanceof LivingEntity living && copy instanceof LivingEntity twin) {
            Set<AttributeInstance> attributes = living.getAttributes().getAttributesToSync();
            sendAttributes(attributes, twin);
            attributes.clear();
            CompoundTag race = RaceStorage.saveFor(living);
            if (!race.equals(RaceStorage.saveFor(twin))) {
                RaceStorage.loadFor(twin, race);
            }
        }
    }

    /** The client sets each attribute's base value and modifiers to the server's. */
    private static void sendAttributes(Collection<AttributeInstance> attributes, LivingEntity copy) {
        for (AttributeInstance instance : List.copyOf(attributes)) {
            AttributeInstance target = copy.getAttribute(instance.getAttribute());
            if (target != null) {
                target.setBaseValue(instance.getBaseValue());
                target.removeModifiers();
                instance.getModifiers().forEach(target::addTransientModifier);
            }
        }
    }
}
