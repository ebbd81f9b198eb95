// Stand-in for Tensura's AbilityCategoriesScreen: the abilities tab; picks a category and shows/activates ability presets.
package io.github.manasmods.tensura.client.screen;

import dev.architectury.networking.NetworkManager;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.battlewill.Battlewill;
import io.github.manasmods.tensura.ability.magic.Magic;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.client.screen.templates.SimpleScreen;
import io.github.manasmods.tensura.network.c2s.RequestAbilityModeChangePacket;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ability.IAbility;
import io.github.manasmods.tensura.util.client.RenderHelper;
import io.github.manasmods.tensura.util.client.ScreenHelper;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class AbilityCategoriesScreen extends SimpleScreen {
    public enum AbilityType {
        SKILL,
        MAGIC,
        BATTLEWILL;

        public Component getName() {
            return Component.translatable("tensura.ability_type." + name().toLowerCase(java.util.Locale.ROOT));
        }

        /** Whether a skill belongs to this category. */
        public boolean includes(ManasSkill skill) {
            return switch (this) {
                case SKILL -> skill instanceof Skill;
                case MAGIC -> skill instanceof Magic;
                case BATTLEWILL -> skill instanceof Battlewill;
            };
        }
    }

    static final int SLOT_X = 180;
    static final int SLOT_Y = 18;
    static final int SLOT_SIZE = 20;
    static final int SLOT_SPACING = 22;

    protected int activePreset;
    protected int selectedPreset;
    protected ManasSkill slot1;
    protected ManasSkill slot2;
    protected ManasSkill slot3;
    protected ManasSkillInstance slot1Instance;
    protected ManasSkillInstance slot2Instance;
    protected ManasSkillInstance slot3Instance;

    public AbilityCategoriesScreen() {
        super(ScreenHelper.getMenuName(1), 254, 163);
    }

    // The lambdas of init are, in order: 0 category buttons, 1 previous preset, 2 next preset,
    // 3 activate the selected preset (sends CHANGE_PRESET). Keep this order.
    @Override
    protected void init() {
        super.init();
        for (Button tab : ScreenHelper.getMenuTabs(1, guiLeft, guiTop)) {
            addRenderableWidget(tab);
        }
        AbilityType[] types = AbilityType.values();
        for (int i = 0; i < types.length; i++) {
            AbilityType type = types[i];
            addRenderableWidget(Button.builder(type.getName(), button -> ScreenHelper.openScreen(new AbilitySelectionScreen(type)))
                    .bounds(guiLeft + 20, guiTop + 40 + i * 30, 140, 20).build());
        }
        addRenderableWidget(Button.builder(Component.literal("<"), button -> selectPreset(selectedPreset - 1))
                .bounds(guiLeft + 180, guiTop + 120, 12, 12).build());
        addRenderableWidget(Button.builder(Component.literal(">"), button -> selectPreset(selectedPreset + 1))
                .bounds(guiLeft + 230, guiTop + 120, 12, 12).build());
        addRenderableWidget(Button.builder(Component.translatable("tensura.ability.preset.activate"), button -> {
                    NetworkManager.sendToServer(RequestAbilityModeChangePacket.changePresetPacket(selectedPreset - activePreset, true));
                    activePreset = selectedPreset;
                    ScreenHelper.clicked();
                })
                .bounds(guiLeft + 180, guiTop + 138, 62, 16).build());

        IAbility abilityData = TensuraStorages.getAbilityFrom(minecraft.player);
        activePreset = abilityData.getActivePreset();
        selectedPreset = activePreset;
        loadPreset(abilityData);
    }

    protected void selectPreset(int preset) {
        selectedPreset = Math.floorMod(preset, IAbility.PRESETS);
        loadPreset(TensuraStorages.getAbilityFrom(minecraft.player));
    }

    /** Shows slots 1 to 3 of the selected preset. */
    protected void loadPreset(IAbility abilityData) {
        slot1 = abilityData.getAbilitySlot(selectedPreset, 0).getSkill();
        slot2 = abilityData.getAbilitySlot(selectedPreset, 1).getSkill();
        slot3 = abilityData.getAbilitySlot(selectedPreset, 2).getSkill();
        slot1Instance = instanceOf(slot1);
        slot2Instance = instanceOf(slot2);
        slot3Instance = instanceOf(slot3);
    }

    /** The player's own instance of a slotted skill, or a default one if the player does not have it. */
    protected ManasSkillInstance instanceOf(ManasSkill skill) {
        if (skill == null) return null;
        ManasSkillInstance learned = SkillAPI.getSkillsFrom(minecraft.player).getSkill(skill).orElse(null);
        return learned != null ? learned : skill.createDefaultInstance();
    }

    /** A right click on a slot clears it in the selected preset. */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        for (int slot = 0; slot < 3; slot++) {
            int x = guiLeft + SLOT_X + slot * SLOT_SPACING;
            int y = guiTop + SLOT_Y;
            if (button == 1 && RenderHelper.mouseOver(mouseX, mouseY, x, x + SLOT_SIZE, y, y + SLOT_SIZE)) {
                NetworkManager.sendToServer(RequestAbilityModeChangePacket.clearSlotPacket(selectedPreset, slot));
                setSlot(slot, null, null);
                ScreenHelper.clicked();
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /** The frames of slots 1 to 3 (plain fills here), where a click or the wheel acts on a slot. */
    static void drawSlots(GuiGraphics graphics, int guiLeft, int guiTop) {
        for (int slot = 0; slot < 3; slot++) {
            int x = guiLeft + SLOT_X + slot * SLOT_SPACING;
            graphics.fill(x, guiTop + SLOT_Y, x + SLOT_SIZE, guiTop + SLOT_Y + SLOT_SIZE, 0xFF373737);
        }
    }

    private void setSlot(int slot, ManasSkill skill, ManasSkillInstance instance) {
        if (slot == 0) {
            slot1 = skill;
            slot1Instance = instance;
        } else if (slot == 1) {
            slot2 = skill;
            slot2Instance = instance;
        } else {
            slot3 = skill;
            slot3Instance = instance;
        }
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        RenderHelper.drawCenteredText(graphics, font, title, guiLeft, guiTop + 8, imageWidth, 0xFFFFFF);
        drawSlots(graphics, guiLeft, guiTop);
        ManasSkillInstance[] slots = {slot1Instance, slot2Instance, slot3Instance};
        for (int slot = 0; slot < 3; slot++) {
            Component name = slots[slot] == null ? Component.translatable("tensura.skill.empty") : slots[slot].getDisplayName();
            graphics.drawString(font, Component.literal((slot + 1) + ": ").append(name), guiLeft + 180, guiTop + 44 + slot * 12, 0xFFFFFF);
        }
        graphics.drawString(font, Component.translatable("tensura.ability.preset", selectedPreset + 1),
                guiLeft + 194, guiTop + 122, selectedPreset == activePreset ? 0x55FF55 : 0xFFFFFF);
    }
}
