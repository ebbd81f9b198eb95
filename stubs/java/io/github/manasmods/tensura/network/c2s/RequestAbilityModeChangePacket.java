// Stand-in for Tensura's RequestAbilityModeChangePacket: the client's request to change presets, slots, modes or toggles.
package io.github.manasmods.tensura.network.c2s;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ability.AbilitySlot;
import io.github.manasmods.tensura.storage.ability.IAbility;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jetbrains.annotations.Nullable;

/**
 * CHANGE_PRESET moves the active preset: by {@code presetDelta} when {@code alternative}, else to preset
 * {@code presetDelta} counted from 1. CHANGE_MODE cycles the mode of a slot of the active preset (backwards when
 * {@code alternative}). TOGGLE_ABILITY toggles the skill. SET_SLOT and CLEAR_SLOT write a slot of {@code preset}.
 */
public record RequestAbilityModeChangePacket(Action action, int preset, int slot, @Nullable ResourceLocation skill, int mode,
                                             double presetDelta, boolean alternative) implements CustomPacketPayload {
    public enum Action {
        CHANGE_PRESET,
        CHANGE_MODE,
        TOGGLE_ABILITY,
        SET_SLOT,
        CLEAR_SLOT
    }

    public static final Type<RequestAbilityModeChangePacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("tensura", "request_ability_mode_change"));
    public static final StreamCodec<FriendlyByteBuf, RequestAbilityModeChangePacket> STREAM_CODEC =
            StreamCodec.of(RequestAbilityModeChangePacket::write, RequestAbilityModeChangePacket::read);

    public static RequestAbilityModeChangePacket changePresetPacket(double presetDelta, boolean alternative) {
        return new RequestAbilityModeChangePacket(Action.CHANGE_PRESET, 0, 0, null, 0, presetDelta, alternative);
    }

    public static RequestAbilityModeChangePacket changeModePacket(int slot, boolean reverse) {
        return new RequestAbilityModeChangePacket(Action.CHANGE_MODE, 0, slot, null, 0, 0, reverse);
    }

    public static RequestAbilityModeChangePacket toggleAbilityPacket(ResourceLocation skill) {
        return new RequestAbilityModeChangePacket(Action.TOGGLE_ABILITY, 0, 0, skill, 0, 0, false);
    }

    public static RequestAbilityModeChangePacket setSlotPacket(int preset, int slot, ResourceLocation skill, int mode) {
        return new RequestAbilityModeChangePacket(Action.SET_SLOT, preset, slot, skill, mode, 0, false);
    }

    public static RequestAbilityModeChangePacket clearSlotPacket(int preset, int slot) {
        return new RequestAbilityModeChangePacket(Action.CLEAR_SLOT, preset, slot, null, 0, 0, false);
    }

    private static void write(FriendlyByteBuf buf, RequestAbilityModeChangePacket packet) {
        buf.writeEnum(packet.action);
        buf.writeVarInt(packet.preset);
        buf.writeVarInt(packet.slot);
        buf.writeNullable(packet.skill, FriendlyByteBuf::writeResourceLocation);
        buf.writeVarInt(packet.mode);
        buf.writeDouble(packet.presetDelta);
        buf.writeBoolean(packet.alternative);
    }

    private static RequestAbilityModeChangePacket read(FriendlyByteBuf buf) {
        return new RequestAbilityModeChangePacket(buf.readEnum(Action.class), buf.readVarInt(), buf.readVarInt(),
                buf.readNullable(FriendlyByteBuf::readResourceLocation), buf.readVarInt(), buf.readDouble(), buf.readBoolean());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(RequestAbilityModeChangePacket packet, IPayloadContext context) {
        if (context.player() instanceof ServerPlayer player) {
            context.enqueueWork(() -> packet.apply(player));
        }
    }

    private void apply(ServerPlayer player) {
        IAbility ability = TensuraStorages.getAbilityFrom(player);
        ManasSkill named = skill == null ? null : SkillAPI.getSkillRegistry().get(skill);
        switch (action) {
            case CHANGE_PRESET -> ability.setActivePreset(alternative
                    ? ability.getActivePreset() + (int) presetDelta : (int) presetDelta - 1);
            case CHANGE_MODE -> {
                AbilitySlot current = ability.getAbilitySlot(slot);
                if (!(current.getSkill() instanceof TensuraSkill tensuraSkill)) return;
                ManasSkillInstance instance = SkillAPI.getSkillsFrom(player).getSkill(tensuraSkill).orElse(null);
                if (instance == null) return;
                ability.setAbilitySlot(slot, tensuraSkill, tensuraSkill.nextMode(player, instance, current.getMode(), alternative));
            }
            case TOGGLE_ABILITY -> {
                ManasSkillInstance instance = named == null ? null : SkillAPI.getSkillsFrom(player).getSkill(named).orElse(null);
                if (instance == null || !instance.canBeToggled(player)) return;
                instance.setToggled(!instance.isToggled());
                if (instance.isToggled()) {
                    instance.onToggleOn(player);
                } else {
                    instance.onToggleOff(player);
                }
                SkillAPI.getSkillsFrom(player).markDirty();
            }
            case SET_SLOT -> ability.setAbilitySlot(preset, slot, named, mode);
            case CLEAR_SLOT -> ability.setAbilitySlot(preset, slot, null, 0);
        }
        ability.markDirty();
    }
}
