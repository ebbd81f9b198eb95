/*
 * Defines the two custom payloads of the weapon ability-preset editor and handles both directions
 * of that exchange. The server's openFor sends a snapshot of the held weapon to the client: its
 * skill ids and its preset slots, packed by encodePresets. The client's handleOpen then opens the
 * editor, and edits come back as ActionPayloads through sendActionToServer. On the server,
 * handleAction queues applyAction, which checks the item in hand again before changing it. Each
 * payload's write and read must keep the same field order, or decoding shifts onto the wrong
 * fields.
 */
package dev.gartetec.nightmareutils.network;

import dev.gartetec.nightmareutils.api.weapon.NightmareWeaponUtil;
import dev.gartetec.nightmareutils.api.weapon.WeaponItemAbilityStorage;
import dev.gartetec.nightmareutils.api.weapon.WeaponPresetAlignment;
import dev.gartetec.nightmareutils.api.weapon.WeaponSkillCompat;
import dev.gartetec.nightmareutils.client.WeaponTensuraGuiClient;
import dev.gartetec.nightmareutils.service.ItemEditSync;
import dev.gartetec.nightmareutils.service.ItemSkillToggleService;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class WeaponPresetPackets {
    /**
     * Each id becomes its payload's Type, which names the payload on the wire, so both sides must
     * register the same ids.
     */
    public static final ResourceLocation OPEN_ID = ResourceLocation.fromNamespaceAndPath("nightmareutils", "weapon_preset_open");
    public static final ResourceLocation ACTION_ID = ResourceLocation.fromNamespaceAndPath("nightmareutils", "weapon_preset_action");

    private WeaponPresetPackets() {}

    /**
     * Snapshot of the held weapon: the hand it is in, the preset indices to show, the skill ids
     * read from the item, and every preset slot packed as opaque bytes by encodePresets.
     */
    public record OpenPayload(InteractionHand hand, int activePreset, int selectedPreset,
                              List<ResourceLocation> skillIds, byte[] presetBytes) implements CustomPacketPayload {
        public static final Type<OpenPayload> TYPE = new Type<>(OPEN_ID);
        public static final StreamCodec<FriendlyByteBuf, OpenPayload> CODEC = StreamCodec.of(OpenPayload::write, OpenPayload::read);

        /**
         * Field order here is the wire format: enum hand, two varints, a varint count followed by
         * that many ids, then the length-prefixed preset bytes.
         */
        private static void write(FriendlyByteBuf buf, OpenPayload payload) {
            buf.writeEnum(payload.hand);
            buf.writeVarInt(payload.activePreset);
            buf.writeVarInt(payload.selectedPreset);
            buf.writeVarInt(payload.skillIds.size());

            for (ResourceLocation id : payload.skillIds) {
                buf.writeResourceLocation(id);
            }

            buf.writeByteArray(payload.presetBytes);
        }

        /**
         * Mirrors write exactly. The count read first tells the loop how many ids follow, so an
         * empty skill list reads back as an empty list.
         */
        private static OpenPayload read(FriendlyByteBuf buf) {
            InteractionHand hand = buf.readEnum(InteractionHand.class);
            int active = buf.readVarInt();
            int selected = buf.readVarInt();
            int count = buf.readVarInt();
            List<ResourceLocation> skills = new ArrayList<>();

            for (int i = 0; i < count; i++) {
                skills.add(buf.readResourceLocation());
            }

            return new OpenPayload(hand, active, selected, skills, buf.readByteArray());
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * One client request. The action code picks the branch in applyAction, and each branch reads
     * only the fields it needs, leaving the rest as filler.
     */
    public record ActionPayload(InteractionHand hand, int action, int preset, int slot,
                                ResourceLocation skillId, boolean boolValue, int mode) implements CustomPacketPayload {
        /**
         * Codes 0 and 3 reach a branch that changes nothing. Code 4 has no branch of its own and
         * falls to the default, which also does nothing.
         */
        public static final int ACTION_SELECT_PRESET = 0;
        public static final int ACTION_BIND_SLOT = 1;
        public static final int ACTION_TOGGLE_SKILL = 2;
        public static final int ACTION_SET_ACTIVE_PRESET = 3;
        public static final int ACTION_CYCLE_WEAPON_PRESET = 4;
        public static final int ACTION_CHANGE_WEAPON_MODE = 5;

        public static final Type<ActionPayload> TYPE = new Type<>(ACTION_ID);
        public static final StreamCodec<FriendlyByteBuf, ActionPayload> CODEC = StreamCodec.of(ActionPayload::write, ActionPayload::read);

        private static void write(FriendlyByteBuf buf, ActionPayload payload) {
            buf.writeEnum(payload.hand);
            buf.writeVarInt(payload.action);
            buf.writeVarInt(payload.preset);
            buf.writeVarInt(payload.slot);
            // writeNullable writes a presence flag before the id, so a null skillId costs one byte
            // and reads back as null.
            buf.writeNullable(payload.skillId, FriendlyByteBuf::writeResourceLocation);
            buf.writeBoolean(payload.boolValue);
            buf.writeVarInt(payload.mode);
        }

        private static ActionPayload read(FriendlyByteBuf buf) {
            return new ActionPayload(
                    buf.readEnum(InteractionHand.class),
                    buf.readVarInt(),
                    buf.readVarInt(),
                    buf.readVarInt(),
                    buf.readNullable(FriendlyByteBuf::readResourceLocation),
                    buf.readBoolean(),
                    buf.readVarInt());
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Does nothing unless the stack in that hand is a nightmare weapon. The skill list is built
     * from the instances stored on the item, not from the player's own skills.
     */
    public static void openFor(ServerPlayer player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);

        if (!NightmareWeaponUtil.isNightmareWeapon(stack)) {
            return;
        }

        List<ResourceLocation> skills = WeaponSkillCompat
                .readInstances(stack)
                .stream()
                .map(ManasSkillInstance::getSkillId)
                .toList();
        byte[] presetBytes = encodePresets(stack);
        int playerPreset = WeaponPresetAlignment.playerActivePreset(player);

        // The player's current preset is sent as both the active and the selected preset.
        OpenPayload payload = new OpenPayload(hand, playerPreset, playerPreset, skills, presetBytes);
        player.connection.send(new ClientboundCustomPayloadPacket(payload));
    }

    public static void sendActionToServer(ActionPayload payload) {
        // With no connection, for example outside a world, the action is dropped without any
        // error.
        if (Minecraft.getInstance().getConnection() == null) {
            return;
        }

        Minecraft.getInstance().getConnection().send(new ServerboundCustomPayloadPacket(payload));
    }

    /**
     * Runs on the client. enqueueWork moves the GUI opening onto the main thread, and only the
     * hand from the payload is used here.
     */
    public static void handleOpen(OpenPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (Minecraft.getInstance().player == null) {
                return;
            }

            WeaponTensuraGuiClient.beginWeaponAbilityEditor(payload.hand());
        });
    }

    public static void handleAction(ActionPayload payload, IPayloadContext ctx) {
        // Actions only count when they come from a server player; anything else is ignored before
        // any work is queued.
        if (!(ctx.player() instanceof ServerPlayer player)) {
            return;
        }

        ctx.enqueueWork(() -> applyAction(player, payload));
    }

    /**
     * Reads the stack when the queued work runs, not when the packet arrived. The weapon and
     * permission checks guard every action, because the client may have switched items since it
     * opened the editor.
     */
    private static void applyAction(ServerPlayer player, ActionPayload payload) {
        ItemStack stack = player.getItemInHand(payload.hand());

        if (!NightmareWeaponUtil.isNightmareWeapon(stack) || !NightmareWeaponUtil.canUseSpecialFunctions(player, stack)) {
            return;
        }

        switch (payload.action()) {
            case ActionPayload.ACTION_SELECT_PRESET, ActionPayload.ACTION_SET_ACTIVE_PRESET -> {
            }
            case ActionPayload.ACTION_BIND_SLOT -> {
                if (!isPresetSlot(payload.preset(), payload.slot())) {
                    return;
                }

                // A non-null skill is accepted only if the item itself holds an instance with that
                // id. A null id passes through and clears the slot, because skill resolves to null
                // below.
                if (payload.skillId() != null && !hasSkillInstance(stack, payload.skillId())) {
                    return;
                }

                ManasSkill skill = payload.skillId() == null ? null : SkillAPI.getSkillRegistry().get(payload.skillId());
                WeaponItemAbilityStorage.setSlot(stack, payload.preset(), payload.slot(), skill, payload.mode());
                // Runs only after storage has changed, so the synced copy reflects the new
                // binding.
                ItemEditSync.afterItemChanged(player, stack);
            }
            case ActionPayload.ACTION_TOGGLE_SKILL -> {
                // A null id is ignored; the toggle service receives the player, the stack and the
                // id.
                if (payload.skillId() != null) {
                    ItemSkillToggleService.toggleOnItem(player, stack, payload.skillId());
                }
            }
            case ActionPayload.ACTION_CHANGE_WEAPON_MODE -> {
                // A negative preset means the player's currently active preset
                int actionPreset = payload.preset() >= 0 ? payload.preset() : WeaponPresetAlignment.playerActivePreset(player);

                // Checked after the negative-preset fallback, so a fallback that resolves out of
                // range is still rejected.
                if (!isPresetSlot(actionPreset, payload.slot())) {
                    return;
                }

                WeaponItemAbilityStorage.cycleSlotMode(stack, actionPreset, payload.slot(), player, payload.boolValue());
                // The message reads the slot after cycleSlotMode, so it reports the new mode; the
                // item is synced afterwards.
                notifyWeaponModeChanged(player, stack, actionPreset, payload.slot());
                ItemEditSync.afterItemChanged(player, stack);
            }
            default -> {
            }
        }
    }

    /**
     * Bounds are half-open: preset 0 and slot 0 are valid, while -1 or a value equal to
     * PRESET_COUNT or SLOTS_PER_PRESET is rejected.
     */
    private static boolean isPresetSlot(int preset, int slot) {
        return preset >= 0 && preset < WeaponItemAbilityStorage.PRESET_COUNT && slot >= 0 && slot < WeaponItemAbilityStorage.SLOTS_PER_PRESET;
    }

    /**
     * Linear scan of the item's stored instances; an item with no instances always gives false.
     */
    private static boolean hasSkillInstance(ItemStack stack, ResourceLocation skillId) {
        return WeaponSkillCompat
                .readInstances(stack)
                .stream()
                .anyMatch(inst -> skillId.equals(inst.getSkillId()));
    }

    /**
     * Shows the action-bar message only when the slot holds a skill that is a TensuraSkill. Empty
     * slots and other skill types change nothing visible.
     */
    private static void notifyWeaponModeChanged(ServerPlayer player, ItemStack stack, int preset, int slot) {
        WeaponItemAbilityStorage.StoredSlot stored = WeaponItemAbilityStorage.getSlot(stack, preset, slot);
        if (stored == null || stored.skillId() == null) {
            return;
        }

        ManasSkill skill = stored.resolveSkill();
        if (skill instanceof TensuraSkill tensuraSkill) {
            // Prefers the item's own instance so the display name matches it, and creates a
            // default instance only when the item lacks one.
            ManasSkillInstance instance = WeaponSkillCompat
                    .readInstances(stack)
                    .stream()
                    .filter(inst -> stored.skillId().equals(inst.getSkillId()))
                    .findFirst()
                    .orElseGet(skill::createDefaultInstance);

            // The final true places the message above the hotbar instead of in chat; the mode name
            // comes from the skill for the stored mode.
            player.displayClientMessage(Component.translatable(
                    "tensura.skill.mode.changed",
                    instance.getChatDisplayName(false),
                    tensuraSkill.getModeName(instance, stored.mode())), true);
        }
    }

    /**
     * Writes slots preset by preset, with every slot of a preset before the next preset. An empty
     * slot still writes an absent flag and mode 0, so each slot occupies a fixed position that a
     * reader can walk in the same order.
     */
    private static byte[] encodePresets(ItemStack stack) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());

        // 9 presets with 3 slots each: nullable skill id followed by its mode
        for (int preset = 0; preset < WeaponItemAbilityStorage.PRESET_COUNT; preset++) {
            for (int slot = 0; slot < WeaponItemAbilityStorage.SLOTS_PER_PRESET; slot++) {
                WeaponItemAbilityStorage.StoredSlot stored = WeaponItemAbilityStorage.getSlot(stack, preset, slot);
                buf.writeNullable(stored == null ? null : stored.skillId(), FriendlyByteBuf::writeResourceLocation);
                buf.writeVarInt(stored == null ? 0 : stored.mode());
            }
        }

        // Copies the readable bytes into a plain array before releasing the buffer, so the array
        // stays valid afterwards.
        byte[] bytes = new byte[buf.readableBytes()];
        buf.readBytes(bytes);
        buf.release();
        return bytes;
    }
}
