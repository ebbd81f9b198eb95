package dev.gartetec.nightmareutils;

import dev.gartetec.nightmareutils.network.WeaponPresetPackets;

import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.handler.client.OverlayHandler;

import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import standin.ChatLog;
import standin.Host;

/** Test helper for the weapon jobs: reads a stack's weapon data, the player's skills, and works the client. */
public final class WeaponTestKit {
    public static final String BREAK = "nightmareutils:block_break_test";
    public static final String SHAPE = "nightmareutils:particle_shape_test";

    private WeaponTestKit() {
    }

    public static CompoundTag weapon(ItemStack stack) {
        var data = stack.get(DataComponents.CUSTOM_DATA);
        return data == null ? new CompoundTag() : data.copyTag().getCompound("nightmareutils_weapon");
    }

    public static CompoundTag stored(ItemStack stack, String id) {
        var list = weapon(stack).getList("skill_instances", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            if (list.getCompound(i).getString("skill").equals(id)) {
                return list.getCompound(i);
            }
        }
        return new CompoundTag();
    }

    /** Slot {@code slot} of the weapon's preset bank for player preset {@code preset}: "id/mode" or "". */
    public static String slot(ItemStack stack, int preset, int slot) {
        CompoundTag tag = weapon(stack).getCompound("ability_presets").getCompound("preset_" + (100 + preset))
                .getCompound("slot" + slot);
        return tag.contains("id") ? tag.getString("id") + "/" + tag.getInt("mode") : "";
    }

    /** Learned skills as "id" or "id[kind]" for item projections. */
    public static List<String> skills(LivingEntity entity) {
        return SkillAPI.getSkillsFrom(entity).getLearnedSkills().stream().map(i -> {
            CompoundTag tag = i.getTag();
            return i.getSkillId() + (tag != null && tag.getBoolean("nightmareutils_item_projected")
                    ? "[" + tag.getString("nightmareutils_item_source_kind") + "]" : "");
        }).toList();
    }

    /** Runs the commands as the player; those without a leading slash are /nightmareutils subcommands. */
    public static void run(Host host, ServerPlayer player, String... commands) {
        for (String command : commands) {
            host.command(player, command.startsWith("/") ? command : "/nightmareutils " + command);
        }
    }

    /** What the preset screens send to bind a weapon skill to slot 0-2 of preset 0 of the main-hand weapon. */
    public static void bind(int slot, String skill) {
        WeaponPresetPackets.sendActionToServer(new WeaponPresetPackets.ActionPayload(InteractionHand.MAIN_HAND,
                WeaponPresetPackets.ActionPayload.ACTION_BIND_SLOT, 0, slot, ResourceLocation.parse(skill), false, 0));
    }

    public static String lastLine() {
        return ChatLog.lines().getLast().text();
    }

    public static void click(String text) {
        var screen = Minecraft.getInstance().screen;
        for (var child : screen.children()) {
            if (child instanceof AbstractWidget w && w.getMessage().getString().equals(text)) {
                screen.mouseClicked(w.getX() + 1, w.getY() + 1, 0);
                return;
            }
        }
        throw new AssertionError("No widget " + text + " on " + screen);
    }

    /** Draws the open screen (or the HUD) once and returns the text drawn. */
    public static List<String> drawn() {
        Minecraft mc = Minecraft.getInstance();
        GuiGraphics.standinFrameText().clear();
        GuiGraphics graphics = new GuiGraphics(mc);
        if (mc.screen == null) {
            OverlayHandler.render(graphics, mc.getTimer());
        } else {
            mc.screen.renderWithTooltip(graphics, -1, -1, 0.0F);
        }
        return List.copyOf(GuiGraphics.standinFrameText());
    }

    public static void key(KeyMapping mapping, boolean down) {
        Minecraft mc = Minecraft.getInstance();
        mc.keyboardHandler.keyPress(mc.getWindow().getWindow(), mapping.getKey().getValue(), 0, down ? 1 : 0, 0);
    }
}
