/*
 * Edits weapon skill presets on the server from a list of skill ids carried in the opening
 * payload. Buttons pick a preset, a slot and a skill. Every change is sent as an ActionPayload
 * carrying the payload's hand, and the screen only keeps the current choices. Picking a preset is
 * sent at once; a skill click binds only after a slot has been chosen. The panel is 254×163,
 * centred from the window size in both init and render.
 */
package dev.gartetec.nightmareutils.client.screen;

import dev.gartetec.nightmareutils.api.weapon.WeaponItemAbilityStorage;
import dev.gartetec.nightmareutils.network.WeaponPresetPackets;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.resources.ResourceLocation;

public class WeaponSkillPresetScreen extends Screen {
    private static final ResourceLocation BG =
            ResourceLocation.fromNamespaceAndPath("tensura", "textures/gui/ability_selection/ability_selection_gui.png");

    /**
     * Kept for its hand, which goes into every action this screen sends.
     */
    private final WeaponPresetPackets.OpenPayload payload;
    private final List<ResourceLocation> skills;
    private int selectedPreset;
    /**
     * -1 means no slot chosen yet; a skill click then only updates the name shown.
     */
    private int selectedSlot = -1;
    private ResourceLocation selectedSkill;

    public WeaponSkillPresetScreen(WeaponPresetPackets.OpenPayload payload) {
        super(Component.literal("Weapon Skill Presets"));
        this.payload = payload;
        // The skill list is copied once at construction; the buttons are built from this copy in
        // init.
        this.skills = new ArrayList<>(payload.skillIds());
        this.selectedPreset = payload.selectedPreset();
    }

    @Override
    protected void init() {
        // This centring must match the one in render, or the buttons would drift off the panel.
        int left = (width - 254) / 2;
        int top = (height - 163) / 2;

        for (int preset = 0; preset < WeaponItemAbilityStorage.PRESET_COUNT; preset++) {
            // The loop variable is copied into a final local so each button's lambda keeps its own
            // preset.
            int p = preset;
            addRenderableWidget(Button.builder(Component.literal(String.valueOf(preset + 1)), b -> {
                        selectedPreset = p;
                        // Actions that do not concern a slot or a skill send -1 and null for them.
                        sendAction(WeaponPresetPackets.ActionPayload.ACTION_SELECT_PRESET, p, -1, null, false);
                    })
                    .bounds(left + 5 + preset * 10, top + 147, 10, 11)
                    .build());
        }

        for (int slot = 0; slot < WeaponItemAbilityStorage.SLOTS_PER_PRESET; slot++) {
            int s = slot;
            addRenderableWidget(Button.builder(Component.literal("S" + (slot + 1)), b -> {
                        // The slot choice stays on this screen until a skill is clicked.
                        selectedSlot = s;
                    })
                    .bounds(left + 180 + slot * 22, top + 18, 20, 20)
                    .build());
        }

        addRenderableWidget(Button.builder(Component.literal("Set Active"), b -> {
                    sendAction(WeaponPresetPackets.ActionPayload.ACTION_SET_ACTIVE_PRESET, selectedPreset, -1, null, false);
                })
                .bounds(left + 180, top + 140, 70, 20)
                .build());

        int listTop = top + 40;
        for (int i = 0; i < skills.size(); i++) {
            ResourceLocation id = skills.get(i);
            int y = listTop + i * 22;
            // Rows are 22 pixels apart from top+40. Row 4 would land at top+128, past top+120, so
            // at most four skills get buttons.
            if (y > top + 120) {
                break;
            }
            addRenderableWidget(Button.builder(Component.literal(shortId(id)), b -> {
                        selectedSkill = id;
                        if (selectedSlot >= 0) {
                            sendAction(WeaponPresetPackets.ActionPayload.ACTION_BIND_SLOT, selectedPreset, selectedSlot, id, false);
                        }
                    })
                    .bounds(left + 10, y, 150, 20)
                    .build());
            addRenderableWidget(Button.builder(Component.literal("T"), b -> {
                        sendAction(WeaponPresetPackets.ActionPayload.ACTION_TOGGLE_SKILL, selectedPreset, -1, id, false);
                    })
                    .bounds(left + 165, y, 20, 20)
                    .build());
        }

        addRenderableWidget(Button.builder(Component.literal("Close"), b -> onClose())
                .bounds(left + 200, top + 4, 50, 20)
                .build());
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);
        int left = (width - 254) / 2;
        int top = (height - 163) / 2;
        graphics.blit(BG, left, top, 0, 0, 254, 163);
        graphics.drawString(font, "Weapon presets (no filter)", left + 8, top + 8, 0xFFFFFF);
        if (selectedSkill != null) {
            // An id with no registered skill draws no name.
            ManasSkill skill = SkillAPI.getSkillRegistry().get(selectedSkill);
            if (skill != null) {
                graphics.drawString(font, skill.getName().getString(), left + 8, top + 130, 0xA0A0FF);
            }
        }
        // Only the widgets: super.render would draw the background again over the panel and text.
        for (Renderable renderable : this.renderables) {
            renderable.render(graphics, mouseX, mouseY, partialTick);
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    private static String shortId(ResourceLocation id) {
        String path = id.getPath();
        // Only the path is shown; one longer than 18 characters is cut to 18 and given an
        // ellipsis.
        return path.length() > 18 ? path.substring(0, 18) + "…" : path;
    }

    private void sendAction(int action, int preset, int slot, ResourceLocation skillId, boolean boolValue) {
        // Without a server connection the action is dropped and nothing is sent.
        if (Minecraft.getInstance().getConnection() == null) {
            return;
        }
        WeaponPresetPackets.ActionPayload packet = new WeaponPresetPackets.ActionPayload(
                payload.hand(), action, preset, slot, skillId, boolValue, 0);
        Minecraft.getInstance().getConnection().send(new ServerboundCustomPayloadPacket(packet));
    }
}
