/*
 * Carries a player's mimic shape, borrowed skin and mimicry state from server to clients as three
 * custom payloads. Each payload record pairs a type id with a hand-written codec whose read
 * mirrors its write field for field. Its handle method defers the client-side update to the main
 * thread through the payload context. The static send methods build a fresh payload from the
 * server player's current data, either for the player and everyone tracking them or for one chosen
 * viewer. Players lacking the accessor interfaces produce empty payloads instead of failing.
 */
package dev.gartetec.nightmareutils.network;

import dev.gartetec.nightmareutils.client.morph.MimicMorphClientHandlers;
import dev.gartetec.nightmareutils.client.morph.MimicSkinClient;
import dev.gartetec.nightmareutils.mimicry.MimicryState;
import dev.gartetec.nightmareutils.morph.MimicShapeAccess;
import dev.gartetec.nightmareutils.morph.MimicSkinAccess;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jetbrains.annotations.NotNull;

public final class MimicMorphPackets {
    /**
     * These ids name the channels the payload types register under, so client and server must use
     * the same ones.
     */
    public static final ResourceLocation SHAPE_SYNC_ID =
            ResourceLocation.fromNamespaceAndPath("nightmareutils", "mimic_shape_sync");
    public static final ResourceLocation SKIN_SYNC_ID =
            ResourceLocation.fromNamespaceAndPath("nightmareutils", "mimic_skin_sync");
    public static final ResourceLocation MIMICRY_STATE_SYNC_ID =
            ResourceLocation.fromNamespaceAndPath("nightmareutils", "mimicry_state_sync");

    private MimicMorphPackets() {
    }

    /**
     * typeId is an entity registry key string; "minecraft:empty" with variant -1 marks that no
     * shape is assumed. entityTag is the shape's saved data without its type id.
     */
    public record ShapeSyncPayload(UUID playerId, String typeId, int variant, CompoundTag entityTag)
            implements CustomPacketPayload {
        public static final Type<ShapeSyncPayload> TYPE = new Type<>(SHAPE_SYNC_ID);
        public static final StreamCodec<RegistryFriendlyByteBuf, ShapeSyncPayload> CODEC =
                StreamCodec.of(ShapeSyncPayload::write, ShapeSyncPayload::read);

        private static void write(RegistryFriendlyByteBuf buf, ShapeSyncPayload payload) {
            buf.writeUUID(payload.playerId());
            buf.writeUtf(payload.typeId());
            // The variant is sent as a VarInt, so the -1 marker still survives the round trip.
            buf.writeVarInt(payload.variant());
            buf.writeNbt(payload.entityTag());
        }

        private static ShapeSyncPayload read(RegistryFriendlyByteBuf buf) {
            // The argument order must match the write order above, because the buffer is read
            // sequentially.
            return new ShapeSyncPayload(
                    buf.readUUID(),
                    buf.readUtf(),
                    buf.readVarInt(),
                    buf.readNbt()
            );
        }

        public void handle(IPayloadContext ctx) {
            // enqueueWork runs the update on the client's main thread rather than the network
            // thread, so game state is only touched there.
            ctx.enqueueWork(() -> MimicMorphClientHandlers.applyShape(playerId, typeId, variant, entityTag));
        }

        @Override
        public @NotNull Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record SkinSyncPayload(
            UUID playerId,
            Optional<UUID> skinHostId,
            Optional<String> skinHostName,
            Optional<CompoundTag> skinTextures
    ) implements CustomPacketPayload {
        public static final Type<SkinSyncPayload> TYPE = new Type<>(SKIN_SYNC_ID);
        public static final StreamCodec<RegistryFriendlyByteBuf, SkinSyncPayload> CODEC =
                StreamCodec.of(SkinSyncPayload::write, SkinSyncPayload::read);

        private static void write(RegistryFriendlyByteBuf buf, SkinSyncPayload payload) {
            buf.writeUUID(payload.playerId());
            // Each optional field is preceded by a presence flag. read checks the flag before
            // consuming a value, so an absent field costs no further bytes.
            buf.writeBoolean(payload.skinHostId().isPresent());
            payload.skinHostId().ifPresent(buf::writeUUID);
            buf.writeBoolean(payload.skinHostName().isPresent());
            payload.skinHostName().ifPresent(buf::writeUtf);
            buf.writeBoolean(payload.skinTextures().isPresent());
            payload.skinTextures().ifPresent(buf::writeNbt);
        }

        private static SkinSyncPayload read(RegistryFriendlyByteBuf buf) {
            UUID playerId = buf.readUUID();
            Optional<UUID> host = buf.readBoolean() ? Optional.of(buf.readUUID()) : Optional.empty();
            Optional<String> name = buf.readBoolean() ? Optional.of(buf.readUtf()) : Optional.empty();
            Optional<CompoundTag> textures = buf.readBoolean() ? Optional.of(buf.readNbt()) : Optional.empty();
            return new SkinSyncPayload(playerId, host, name, textures);
        }

        public void handle(IPayloadContext ctx) {
            // Empty optionals are passed on as null, which is how an absent host, name or texture
            // set is handed to the client skin store.
            ctx.enqueueWork(() -> MimicSkinClient.setSkinHost(
                    playerId,
                    skinHostId.orElse(null),
                    skinHostName.orElse(null),
                    skinTextures.orElse(null)
            ));
        }

        @Override
        public @NotNull Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * The player's mimicry state compound (persistent data, which the game never sends to
     * clients). An empty tag means no mimicry is active.
     */
    public record MimicryStateSyncPayload(UUID playerId, CompoundTag state) implements CustomPacketPayload {
        public static final Type<MimicryStateSyncPayload> TYPE = new Type<>(MIMICRY_STATE_SYNC_ID);
        public static final StreamCodec<RegistryFriendlyByteBuf, MimicryStateSyncPayload> CODEC =
                StreamCodec.of(MimicryStateSyncPayload::write, MimicryStateSyncPayload::read);

        private static void write(RegistryFriendlyByteBuf buf, MimicryStateSyncPayload payload) {
            buf.writeUUID(payload.playerId());
            buf.writeNbt(payload.state());
        }

        private static MimicryStateSyncPayload read(RegistryFriendlyByteBuf buf) {
            return new MimicryStateSyncPayload(buf.readUUID(), buf.readNbt());
        }

        public void handle(IPayloadContext ctx) {
            ctx.enqueueWork(() -> MimicMorphClientHandlers.applyMimicryState(playerId, state));
        }

        @Override
        public @NotNull Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Broadcasts shape to {@code player} and everyone tracking them (including self). */
    public static void broadcastShapeTracking(ServerPlayer player) {
        ShapeSyncPayload payload = buildShapePayload(player);
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player, payload);
        PacketDistributor.sendToPlayer(player, payload);
    }

    /** Sends shape state for {@code changed} to a single {@code viewer}. */
    public static void sendShape(ServerPlayer changed, ServerPlayer viewer) {
        // Only the viewer receives this payload, which describes changed, so one viewer can be
        // brought up to date with another player's shape.
        PacketDistributor.sendToPlayer(viewer, buildShapePayload(changed));
    }

    public static void broadcastSkinTracking(ServerPlayer player) {
        // The payload is built once from the player's current skin data, and the same instance
        // goes to every recipient.
        SkinSyncPayload payload = buildSkinPayload(player);
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player, payload);
        PacketDistributor.sendToPlayer(player, payload);
    }

    public static void sendSkin(ServerPlayer changed, ServerPlayer viewer) {
        // Same single-recipient send as sendShape, but for skin data.
        PacketDistributor.sendToPlayer(viewer, buildSkinPayload(changed));
    }

    /** Sends the mimicry state of {@code player} to them and everyone tracking them. */
    public static void broadcastStateTracking(ServerPlayer player) {
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player, buildStatePayload(player));
    }

    public static void broadcastState(ServerPlayer changed, ServerPlayer viewer) {
        // Despite the name, this sends only to the one viewer and describes changed.
        PacketDistributor.sendToPlayer(viewer, buildStatePayload(changed));
    }

    /**
     * A player with nothing stored under TAG_STATE yields an empty compound, because getCompound
     * returns a new empty tag for a missing key.
     */
    private static MimicryStateSyncPayload buildStatePayload(ServerPlayer player) {
        // A copy, so the payload never shares the compound with the server's persistent data.
        return new MimicryStateSyncPayload(player.getUUID(),
                player.getPersistentData().getCompound(MimicryState.TAG_STATE).copy());
    }

    private static SkinSyncPayload buildSkinPayload(ServerPlayer player) {
        // Each accessor value may be null, and ofNullable turns a null into an empty optional
        // rather than failing.
        if (player instanceof MimicSkinAccess access) {
            UUID skin = access.nightmareutils$getMimicSkinUuid();
            String name = access.nightmareutils$getMimicSkinName();
            CompoundTag textures = access.nightmareutils$getMimicSkinTextures();
            return new SkinSyncPayload(
                    player.getUUID(),
                    Optional.ofNullable(skin),
                    Optional.ofNullable(name),
                    Optional.ofNullable(textures)
            );
        }
        // Without the accessor, a payload with all three optional fields empty is sent, carrying
        // no skin host.
        return new SkinSyncPayload(player.getUUID(), Optional.empty(), Optional.empty(), Optional.empty());
    }

    private static ShapeSyncPayload buildShapePayload(ServerPlayer player) {
        if (player instanceof MimicShapeAccess access) {
            LivingEntity shape = access.nightmareutils$getMimicShape();
            if (shape == null) {
                // A player without a shape sends the empty marker: "minecraft:empty", variant -1
                // and an empty tag.
                return new ShapeSyncPayload(player.getUUID(), "minecraft:empty", -1, new CompoundTag());
            }
            CompoundTag tag = new CompoundTag();
            // saveWithoutId writes the entity's data but leaves out the type id, which travels
            // separately as typeId.
            shape.saveWithoutId(tag);
            return new ShapeSyncPayload(
                    player.getUUID(),
                    EntityType.getKey(shape.getType()).toString(),
                    access.nightmareutils$getMimicShapeVariant(),
                    tag
            );
        }
        // Players without the accessor are treated like players with no shape.
        return new ShapeSyncPayload(player.getUUID(), "minecraft:empty", -1, new CompoundTag());
    }
}
