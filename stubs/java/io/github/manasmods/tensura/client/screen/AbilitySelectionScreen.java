// Stand-in for Tensura's AbilitySelectionScreen: lists the player's learned abilities of one category and puts them into ability slots.
package io.github.manasmods.tensura.client.screen;

import java.util.ArrayList;
import java.util.List;

import dev.architectury.networking.NetworkManager;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.ability.magic.Magic;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.client.screen.templates.IScrollBar;
import io.github.manasmods.tensura.client.screen.templates.SimpleScreen;
import io.github.manasmods.tensura.network.c2s.RequestAbilityModeChangePacket;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ability.IAbility;
import io.github.manasmods.tensura.util.client.RenderHelper;
import io.github.manasmods.tensura.util.client.ScreenHelper;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

public class AbilitySelectionScreen extends SimpleScreen implements IScrollBar {
    private static final int LIST_X = 6;
    private static final int LIST_Y = 43;
    private static final int ROW_WIDTH = 89;
    private static final int ROW_HEIGHT = 13;
    private static final int ROWS = 7;
    private static final int TOGGLE_X = 200;
    private static final int TOGGLE_Y = 37;

    protected List<ManasSkillInstance> abilities = new ArrayList<>();
    public List<ManasSkillInstance> filtered = new ArrayList<>();
    protected int activePreset;
    protected int selectedPreset;
    public ManasSkill slot1;
    public ManasSkill slot2;
    public ManasSkill slot3;
    public ManasSkillInstance slot1Instance;
    public ManasSkillInstance slot2Instance;
    public ManasSkillInstance slot3Instance;
    public ManasSkillInstance selectedAbility;
    protected AbilityCategoriesScreen.AbilityType abilityType;
    protected Skill.SkillType skillFilter;
    protected Magic.MagicType magicFilter;
    private float scrollOffset;
    private boolean scrolling;
    private int listStartIndex;

    public AbilitySelectionScreen(AbilityCategoriesScreen.AbilityType abilityType) {
        super(abilityType.getName(), 254, 163);
        this.abilityType = abilityType;
    }

    // The lambdas of init are, in order: 0 back, 1 skill type filters, 2 magic type filters,
    // 3 previous preset, 4 next preset, 5 activate the selected preset (sends CHANGE_PRESET). Keep this order.
    @Override
    protected void init() {
        super.init();
        for (Button tab : ScreenHelper.getMenuTabs(1, guiLeft, guiTop)) {
            addRenderableWidget(tab);
        }
        addRenderableWidget(Button.builder(Component.translatable("gui.back"), button -> ScreenHelper.openScreen(1))
                .bounds(guiLeft + 6, guiTop + 6, 40, 14).build());
        if (abilityType == AbilityCategoriesScreen.AbilityType.SKILL) {
            Skill.SkillType[] types = Skill.SkillType.values();
            for (int i = 0; i < types.length; i++) {
                Skill.SkillType type = types[i];
                addRenderableWidget(Button.builder(Component.translatable("tensura.skill.type." + type.name().toLowerCase(java.util.Locale.ROOT)),
                                button -> setFilter(skillFilter == type ? null : type, null))
                        .bounds(guiLeft + 6 + i * 15, guiTop + 25, 14, 14).build());
            }
        }
        if (abilityType == AbilityCategoriesScreen.AbilityType.MAGIC) {
            Magic.MagicType[] types = Magic.MagicType.values();
            for (int i = 0; i < types.length; i++) {
                Magic.MagicType type = types[i];
                addRenderableWidget(Button.builder(Component.translatable("tensura.magic.type." + type.name().toLowerCase(java.util.Locale.ROOT)),
                                button -> setFilter(null, magicFilter == type ? null : type))
                        .bounds(guiLeft + 6 + i * 15, guiTop + 25, 14, 14).build());
            }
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
        updateAllAbilities();
        updateFilteredAbilities();
    }

    /** Rebuilds the list of the player's learned abilities of this screen's category. */
    protected void updateAllAbilities() {
        abilities.clear();
        for (ManasSkillInstance instance : SkillAPI.getSkillsFrom(minecraft.player).getLearnedSkills()) {
            if (abilityType.includes(instance.getSkill())) abilities.add(instance);
        }
    }

    /** The abilities passing the type filter, sorted by name; the list scrolls back into range. */
    protected void updateFilteredAbilities() {
        filtered.clear();
        for (ManasSkillInstance instance : abilities) {
            ManasSkill skill = instance.getSkill();
            if (skillFilter != null && !(skill instanceof Skill s && s.getType() == skillFilter)) continue;
            if (magicFilter != null && !(skill instanceof Magic m && m.getType() == magicFilter)) continue;
            filtered.add(instance);
        }
        filtered.sort(java.util.Comparator.comparing(AbilitySelectionScreen::sortName));
        scrolledScrollBar(0.0);
    }

    private static String sortName(ManasSkillInstance instance) {
        return instance.getDisplayName().getString();
    }

    protected void setFilter(Skill.SkillType skillType, Magic.MagicType magicType) {
        skillFilter = skillType;
        magicFilter = magicType;
        updateFilteredAbilities();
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

    protected ManasSkillInstance instanceOf(ManasSkill skill) {
        if (skill == null) return null;
        ManasSkillInstance learned = SkillAPI.getSkillsFrom(minecraft.player).getSkill(skill).orElse(null);
        return learned != null ? learned : skill.createDefaultInstance();
    }

    /**
     * The toggle button (for the selected ability), the three slots (handleClickedSlot), the list rows (select an ability)
     * and the scroll bar.
     */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (clickedScrollBar(mouseX, mouseY)) return true;
        if (selectedAbility != null && RenderHelper.mouseOver(mouseX, mouseY, guiLeft + TOGGLE_X, guiLeft + TOGGLE_X + 13,
                guiTop + TOGGLE_Y, guiTop + TOGGLE_Y + 16)) {
            NetworkManager.sendToServer(RequestAbilityModeChangePacket.toggleAbilityPacket(selectedAbility.getSkillId()));
            ScreenHelper.clicked();
            return true;
        }
        for (int slot = 1; slot <= 3; slot++) {
            int x = guiLeft + AbilityCategoriesScreen.SLOT_X + (slot - 1) * AbilityCategoriesScreen.SLOT_SPACING;
            int y = guiTop + AbilityCategoriesScreen.SLOT_Y;
            if (RenderHelper.mouseOver(mouseX, mouseY, x, x + AbilityCategoriesScreen.SLOT_SIZE, y, y + AbilityCategoriesScreen.SLOT_SIZE)) {
                return handleClickedSlot(slot, button);
            }
        }
        int last = Math.min(listStartIndex + ROWS, filtered.size());
        for (int i = listStartIndex; i < last; i++) {
            int x = guiLeft + LIST_X;
            int y = guiTop + LIST_Y + (i - listStartIndex) * ROW_HEIGHT;
            if (mouseX >= x && mouseY >= y && mouseX < x + ROW_WIDTH && mouseY < y + ROW_HEIGHT) {
                selectedAbility = filtered.get(i);
                ScreenHelper.clicked();
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * Slot is 1 to 3. A left click puts the selected ability (mode 0) into that slot of the selected preset, if the skill
     * allows it; a right click clears the slot.
     */
    protected boolean handleClickedSlot(int slot, int button) {
        Player player = minecraft.player;
        if (button == 0) {
            if (selectedAbility == null || !(selectedAbility.getSkill() instanceof TensuraSkill skill)) return false;
            if (!skill.canBeSlotted(selectedAbility, player, 0)) return false;
            ResourceLocation id = selectedAbility.getSkillId();
            switch (slot) {
                case 1 -> NetworkManager.sendToServer(RequestAbilityModeChangePacket.setSlotPacket(selectedPreset, 0, id, 0));
                case 2 -> NetworkManager.sendToServer(RequestAbilityModeChangePacket.setSlotPacket(selectedPreset, 1, id, 0));
                case 3 -> NetworkManager.sendToServer(RequestAbilityModeChangePacket.setSlotPacket(selectedPreset, 2, id, 0));
                default -> {
                    return false;
                }
            }
            setSlot(slot - 1, skill, selectedAbility);
            ScreenHelper.clicked();
            return true;
        }
        if (button == 1 && slot >= 1 && slot <= 3) {
            NetworkManager.sendToServer(RequestAbilityModeChangePacket.clearSlotPacket(selectedPreset, slot - 1));
            setSlot(slot - 1, null, null);
            ScreenHelper.clicked();
            return true;
        }
        return false;
    }

    /** Scrolling over a slot (1 to 3) cycles the mode of that slot's ability; scrolling down goes backwards. */
    protected boolean handleScrolledSlot(int slot, double delta) {
        NetworkManager.sendToServer(RequestAbilityModeChangePacket.changeModePacket(slot - 1, delta < 0));
        return true;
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
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        for (int slot = 1; slot <= 3; slot++) {
            int x = guiLeft + AbilityCategoriesScreen.SLOT_X + (slot - 1) * AbilityCategoriesScreen.SLOT_SPACING;
            int y = guiTop + AbilityCategoriesScreen.SLOT_Y;
            if (RenderHelper.mouseOver(mouseX, mouseY, x, x + AbilityCategoriesScreen.SLOT_SIZE, y, y + AbilityCategoriesScreen.SLOT_SIZE)) {
                return handleScrolledSlot(slot, scrollY);
            }
        }
        scrolledScrollBar(scrollY);
        return true;
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return draggedScrollBar(mouseY) || super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        RenderHelper.drawCenteredText(graphics, font, title, guiLeft, guiTop + 8, imageWidth, 0xFFFFFF);
        AbilityCategoriesScreen.drawSlots(graphics, guiLeft, guiTop);
        int last = Math.min(listStartIndex + ROWS, filtered.size());
        for (int i = listStartIndex; i < last; i++) {
            ManasSkillInstance instance = filtered.get(i);
            RenderHelper.drawShortenedTextWithTooltip(graphics, font, instance.getDisplayName(), instance.getDisplayName(),
                    guiLeft + LIST_X, guiTop + LIST_Y + (i - listStartIndex) * ROW_HEIGHT, 3, 3, ROW_WIDTH - 1, ROW_HEIGHT,
                    mouseX, mouseY, instance == selectedAbility ? 0xFFFF55 : 0xFFFFFF, true, this);
        }
        if (selectedAbility != null) {
            graphics.fill(guiLeft + TOGGLE_X, guiTop + TOGGLE_Y, guiLeft + TOGGLE_X + 13, guiTop + TOGGLE_Y + 16, 0xFF373737);
            graphics.drawString(font, selectedAbility.getDisplayName(), guiLeft + 110, guiTop + 44, 0xFFFFFF);
            graphics.drawString(font, Component.translatable(selectedAbility.isToggled() ? "tensura.ability.toggled_on" : "tensura.ability.toggled_off"),
                    guiLeft + 110, guiTop + 56, 0xA0A0A0);
        }
        ManasSkillInstance[] slots = {slot1Instance, slot2Instance, slot3Instance};
        for (int slot = 0; slot < 3; slot++) {
            Component name = slots[slot] == null ? Component.translatable("tensura.skill.empty") : slots[slot].getDisplayName();
            graphics.drawString(font, Component.literal((slot + 1) + ": ").append(name), guiLeft + 110, guiTop + 80 + slot * 12, 0xFFFFFF);
        }
        graphics.drawString(font, Component.translatable("tensura.ability.preset", selectedPreset + 1),
                guiLeft + 194, guiTop + 122, selectedPreset == activePreset ? 0x55FF55 : 0xFFFFFF);
        renderScrollBar(graphics, mouseX, mouseY);
    }

    @Override
    public int getScrollBarX() {
        return guiLeft + LIST_X + ROW_WIDTH + 3;
    }

    @Override
    public int getScrollBarY() {
        return guiTop + LIST_Y;
    }

    @Override
    public int getScrollBarTotalSpace() {
        return ROWS * ROW_HEIGHT;
    }

    @Override
    public int getScrollBarListSize() {
        return filtered.size();
    }

    @Override
    public int getScrollBarRenderCount() {
        return ROWS;
    }

    @Override
    public float getScrollOffset() {
        return scrollOffset;
    }

    @Override
    public void setScrollOffset(float scrollOffset) {
        this.scrollOffset = scrollOffset;
    }

    @Override
    public boolean isScrolling() {
        return scrolling;
    }

    @Override
    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }

    @Override
    public int getListStartIndex() {
        return listStartIndex;
    }

    @Override
    public void setListStartIndex(int listStartIndex) {
        this.listStartIndex = listStartIndex;
    }
}
