/*
 * Lets the player browse the menu's mimicry entries and confirm one, in a container screen with a
 * search box, a seven-row scrolling list and a wrapped, scrollable detail pane under a preview
 * icon. The shown rows live in filtered, which updateFiltered rebuilds from the menu's entries
 * whenever the search text or picker state changes. In entity mode the unfiltered list has one row
 * per entity type. Clicking a type with several variants switches the list into a variant picker,
 * which Escape leaves. The confirm button sends the selection's index in the menu's full entry
 * list. That index goes to the local menu first and then to the server as a container button
 * click.
 */
package dev.gartetec.nightmareutils.client.screen;

import dev.gartetec.nightmareutils.client.mimicry.MimicryPreviewRenderer;
import dev.gartetec.nightmareutils.menu.MimicryTestMenu;
import dev.gartetec.nightmareutils.mimicry.MimicryAnalysisService;
import dev.gartetec.nightmareutils.mimicry.MimicryEntry;
import dev.gartetec.nightmareutils.mimicry.MimicryMode;

import io.github.manasmods.tensura.client.screen.templates.IScrollBar;
import io.github.manasmods.tensura.util.client.RenderHelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Inventory;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

public class MimicryTestScreen extends AbstractContainerScreen<MimicryTestMenu> implements IScrollBar {
    private static final ResourceLocation BACKGROUND = ResourceLocation.fromNamespaceAndPath("tensura", "textures/gui/skill_creation/skill_creation.png");
    private static final ResourceLocation ABILITY_BAR = ResourceLocation.fromNamespaceAndPath("tensura", "textures/gui/ability_button.png");
    /**
     * Preview icon position relative to the panel origin, and its square size in pixels.
     */
    private static final int ICON_X = 156;
    private static final int ICON_Y = 6;
    private static final int ICON_SIZE = 32;
    /**
     * The IScrollBar logic reads and writes the scroll state through the accessors at the end of
     * the class.
     */
    private float scrollOffset;
    protected boolean scrolling;
    /**
     * Index into filtered of the top visible row; rows from here up to seven further are drawn.
     */
    private int listStartIndex;
    private List<MimicryEntry> filtered = new ArrayList<>();
    /**
     * Null means nothing is selected; the preview, the detail pane and the confirm button only act
     * when this is set.
     */
    private MimicryEntry selectedEntry;
    /**
     * First visible wrapped line of the detail text. It may overshoot while scrolling and is
     * clamped back each frame in renderBg.
     */
    private int textStartIndex;
    private EditBox searchField;
    /**
     * This is a field, so a re-run of init (for example after a resize) can restore the search
     * into the newly built field.
     */
    private String nameFilter = "";
    /**
     * In picker mode filtered holds only the variants of variantPickerType, and row clicks select
     * instead of opening a picker.
     */
    private boolean variantPicker;
    @Nullable
    private ResourceLocation variantPickerType;

    public MimicryTestScreen(MimicryTestMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.imageWidth = 233;
        this.imageHeight = 140;
    }

    @Override
    protected void init() {
        super.init();
        // Every init, including a re-init, starts the list from the top.
        this.scrollOffset = 0.0F;
        this.listStartIndex = 0;
        this.searchField = new EditBox(this.font, this.leftPos + 19, this.topPos + 27, 79, 9, Component.empty());
        this.searchField.setBordered(false);
        // Any edit of the search text returns to the top of the list and rebuilds the rows.
        this.searchField.setResponder(s -> {
            this.nameFilter = s;
            this.setScrollOffset(0.0F);
            this.setListStartIndex(0);
            this.updateFiltered();
        });
        this.addRenderableWidget(this.searchField);
        if (this.nameFilter == null) {
            this.nameFilter = "";
        } else {
            // Puts the previous search back into the new field; the rebuild below runs regardless.
            this.searchField.setValue(this.nameFilter);
        }

        this.updateFiltered();
    }

    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        // Drawn after everything else so the confirm tooltip sits on top.
        this.renderTooltip(graphics, mouseX, mouseY);
    }

    public void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.pose().pushPose();
        graphics.pose().scale(0.8F, 0.8F, 1.0F);
        int scaledX = 70;
        // Dividing by the 0.8 scale makes the title land at titleLabelY once scaled; x 70 in
        // scaled units is 56 pixels.
        int scaledY = (int)(this.titleLabelY / 0.8F);
        RenderHelper.drawCenteredText(graphics, this.font, this.title, scaledX, scaledY, 16777215, false);
        graphics.pose().popPose();
    }

    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        int x = (this.width - this.imageWidth) / 2;
        int y = (this.height - this.imageHeight) / 2;
        graphics.blit(BACKGROUND, x, y, 0, 0, this.imageWidth, this.imageHeight);
        // With start 3 and 8 rows, min(3 + 7, 8) = 8, so rows 3 to 7 are drawn.
        int lastVisible = Math.min(this.getListStartIndex() + this.getScrollBarRenderCount(), this.filtered.size());
        this.renderButtons(graphics, mouseX, mouseY, lastVisible);
        this.renderScrollBar(graphics, mouseX, mouseY);
        if (this.selectedEntry != null) {
            MimicryPreviewRenderer.render(graphics, this.leftPos + ICON_X, this.topPos + ICON_Y, ICON_SIZE, ICON_SIZE, this.selectedEntry,
                    mouseX, mouseY);
            MutableComponent detail = Component.empty();
            // In the picker a heading comes first. The loop below adds another newline before the
            // first line, which leaves a blank line under the heading.
            if (this.variantPicker) {
                detail.append(Component.translatable("nightmareutils.mimicry.menu.variant_picker"));
                detail.append("\n");
            }
            List<Component> lines = this.menu.getDetailLines(this.selectedEntry);

            for (int i = 0; i < lines.size(); i++) {
                if (i > 0 || this.variantPicker) {
                    detail.append("\n");
                }

                detail.append(lines.get(i));
            }

            // The text is wrapped to 110 pixels, the width of the pane before scaling.
            List<FormattedCharSequence> sequences = this.font.split(detail, 110);
            // The window is seven lines. With 10 lines the start is clamped to 0..3, so a stored 5
            // becomes 3 and is written back. With 4 lines max(0, -3) pins it to 0.
            int descriptionStart = Math.clamp(this.textStartIndex, 0, Math.max(0, sequences.size() - 7));
            int descriptionEnd = Math.min(descriptionStart + 7, sequences.size());
            this.textStartIndex = descriptionStart;
            boolean hoveringDescription = RenderHelper.mouseOver(mouseX, mouseY, this.leftPos + 125, this.leftPos + 219,
                    this.topPos + 48, this.topPos + 108);
            graphics.pose().pushPose();
            graphics.pose().scale(0.85F, 0.85F, 1.0F);
            // Dividing by 0.85 cancels the scale so the text starts at leftPos+125, topPos+48 on
            // screen. For leftPos 100 that is 225 / 0.85 → 264, which draws at about 224.
            int sx = (int)((this.leftPos + 125) / 0.85F);
            int sy = (int)((this.topPos + 48) / 0.85F);
            RenderHelper.drawScrollableTextInAreaSetHighlight(graphics, this.font, sequences, sx, sy, 110, 72, 0,
                    descriptionStart, descriptionEnd, hoveringDescription, 8750469, 863042);
            graphics.pose().popPose();
            if (hoveringDescription) {
                // While hovered, the whole detail text appears as a tooltip wrapped at 200 pixels,
                // so lines outside the seven-line window can be read.
                this.setTooltipForNextRenderPass(this.font.split(detail, 200));
            }
        }
    }

    private void renderButtons(GuiGraphics graphics, int mouseX, int mouseY, int lastVisible) {
        for (int i = this.getListStartIndex(); i < lastVisible && i < this.filtered.size(); i++) {
            int bx = this.leftPos + 6;
            // Rows are 13 pixels high from topPos+43 and are numbered from the visible start, so
            // row listStartIndex is drawn at the top.
            int by = this.topPos + 43 + (i - this.getListStartIndex()) * 13;
            int offset = 0;
            boolean hovering = mouseX >= bx && mouseY >= by && mouseX < bx + 89 && mouseY < by + 13;
            if (hovering) {
                // The bar texture is 89×26 with two 13-pixel states; hovering moves to the lower
                // half.
                offset += 13;
            }

            graphics.blit(ABILITY_BAR, bx, by, 0.0F, offset, 89, 13, 89, 26);
            MimicryEntry entry = this.filtered.get(i);
            MutableComponent name = Component.literal(this.listLabel(entry));
            RenderHelper.drawShortenedTextWithTooltip(graphics, this.font, name, name, bx, by, 3, 3, 88, 13,
                    mouseX, mouseY, 16777215, true, this);
        }

        // The confirm button covers 162..181 by 116..135. Its highlight is cut from the background
        // texture just below the panel's own height.
        if (mouseX >= this.leftPos + 162 && mouseX < this.leftPos + 182 && mouseY >= this.topPos + 116
                && mouseY < this.topPos + 136 && this.selectedEntry != null) {
            graphics.blit(BACKGROUND, this.leftPos + 162, this.topPos + 116, 0, this.imageHeight, 20, 20);
        }
    }

    private String listLabel(MimicryEntry entry) {
        // The search predicate uses this label too, so a search matches what the row shows.
        // Outside the picker, entity rows show their type name, since they stand for a whole type.
        if (this.variantPicker) {
            return entry.displayName;
        } else {
            return this.menu.getMode() == MimicryMode.ENTITY && "entity".equals(entry.kind)
                    ? MimicryAnalysisService.entityTypeDisplayName(entry)
                    : entry.displayName;
        }
    }

    protected void renderTooltip(GuiGraphics graphics, int x, int y) {
        if (x >= this.leftPos + 162 && x < this.leftPos + 182 && y >= this.topPos + 116 && y < this.topPos + 136
                && this.selectedEntry != null) {
            graphics.renderTooltip(this.font, Component.translatable("nightmareutils.mimicry.menu.confirm"), x, y);
        }
    }

    public boolean mouseClicked(double x, double y, int button) {
        // The scroll bar gets the click before anything else.
        if (this.clickedScrollBar(x, y)) {
            return true;
        } else {
            // A click anywhere off the search field takes focus from it.
            if (!this.searchField.isHovered()) {
                this.searchField.setFocused(false);
            }

            if (x >= this.leftPos + 162 && x < this.leftPos + 182 && y >= this.topPos + 116 && y < this.topPos + 136
                    && this.selectedEntry != null) {
                // The id is the index in the menu's full entry list, not in filtered; a selection
                // missing from that list yields -1 and nothing is sent.
                int id = this.menu.getEntries().indexOf(this.selectedEntry);
                if (id < 0) {
                    return false;
                }

                // The local menu must accept the id first. Only then is the same id sent to the
                // server as an inventory button click.
                if (this.menu.clickMenuButton(this.minecraft.player, id)) {
                    if (this.minecraft.gameMode == null) {
                        return false;
                    }

                    Minecraft.getInstance().getSoundManager()
                            .play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
                    this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, id);
                    return true;
                }
            }

            // This must match the row geometry in renderButtons, or clicks would hit a different
            // row than the one drawn.
            int lastDisplayed = Math.min(this.getListStartIndex() + this.getScrollBarRenderCount(), this.filtered.size());

            for (int i = this.getListStartIndex(); i < lastDisplayed; i++) {
                int px = this.leftPos + 6;
                int py = this.topPos + 43 + (i - this.getListStartIndex()) * 13;
                if (x >= px && y >= py && x < px + 89 && y < py + 13) {
                    Minecraft.getInstance().getSoundManager()
                            .play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
                    MimicryEntry clicked = this.filtered.get(i);
                    if (this.variantPicker) {
                        this.selectedEntry = clicked;
                        this.textStartIndex = 0;
                        return true;
                    }

                    // Entity rows with a type id open the picker; any other entry is selected
                    // directly below.
                    if (this.menu.getMode() == MimicryMode.ENTITY && "entity".equals(clicked.kind)
                            && clicked.entityTypeId != null) {
                        this.openVariantPicker(clicked.entityTypeId);
                        return true;
                    }

                    this.selectedEntry = clicked;
                    this.textStartIndex = 0;
                    return true;
                }
            }

            return super.mouseClicked(x, y, button);
        }
    }

    private void openVariantPicker(ResourceLocation typeId) {
        // Variants are ordered by their variant number, so the first one listed is the lowest.
        List<MimicryEntry> variants = this.menu.getEntries().stream()
                .filter(e -> "entity".equals(e.kind) && typeId.equals(e.entityTypeId))
                .sorted(Comparator.comparingInt(e -> e.variant))
                .toList();
        // With 0 or 1 variants no picker is needed: the only variant is selected, or the selection
        // is cleared when there is none.
        if (variants.size() <= 1) {
            this.selectedEntry = variants.isEmpty() ? null : variants.get(0);
            this.textStartIndex = 0;
        } else {
            this.variantPicker = true;
            this.variantPickerType = typeId;
            // The first variant is preselected, so the detail pane is filled as soon as the picker
            // opens.
            this.selectedEntry = variants.get(0);
            this.setScrollOffset(0.0F);
            this.setListStartIndex(0);
            this.updateFiltered();
        }
    }

    private void closeVariantPicker() {
        this.variantPicker = false;
        this.variantPickerType = null;
        // Leaving the picker also drops the chosen variant, so confirm stays inactive until a new
        // row is picked.
        this.selectedEntry = null;
        this.setScrollOffset(0.0F);
        this.setListStartIndex(0);
        this.updateFiltered();
    }

    private void updateFiltered() {
        if (this.variantPicker && this.variantPickerType != null) {
            // The picker shows every variant of its type and ignores the search text.
            this.filtered = this.menu.getEntries().stream()
                    .filter(e -> "entity".equals(e.kind) && this.variantPickerType.equals(e.entityTypeId))
                    .sorted(Comparator.comparingInt(e -> e.variant))
                    .collect(Collectors.toCollection(ArrayList::new));
            this.scrolledScrollBar(0.0);
        } else {
            List<MimicryEntry> source = this.menu.getEntries();
            // A blank or whitespace-only search counts as no search. The match is a
            // case-insensitive substring test, and search results are not grouped by type.
            if (this.nameFilter != null && !this.nameFilter.isBlank()) {
                this.filtered = new ArrayList<>();
                Predicate<MimicryEntry> predicate = e -> this.listLabel(e).toLowerCase()
                        .contains(this.nameFilter.toLowerCase());

                for (MimicryEntry entry : source) {
                    if (predicate.test(entry)) {
                        this.filtered.add(entry);
                    }
                }
            } else if (this.menu.getMode() == MimicryMode.ENTITY) {
                // One entry per entity type; variants are chosen in the picker
                Map<ResourceLocation, MimicryEntry> grouped = new LinkedHashMap<>();

                for (MimicryEntry entry : source) {
                    // Entries without a type id are left out of the grouped view; putIfAbsent
                    // keeps the first entry of each type as its row.
                    if (entry.entityTypeId != null) {
                        grouped.putIfAbsent(entry.entityTypeId, entry);
                    }
                }

                // LinkedHashMap keeps the types in the order they first appear in the menu's list.
                this.filtered = new ArrayList<>(grouped.values());
            } else {
                this.filtered = new ArrayList<>(source);
            }

            this.scrolledScrollBar(0.0);
        }
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) {
        if (RenderHelper.mouseOver(mouseX, mouseY, this.leftPos + 125, this.leftPos + 219, this.topPos + 43,
                this.topPos + 109)) {
            // Over the detail pane the wheel moves the text one line per notch, with no upper
            // bound here; renderBg clamps it.
            this.textStartIndex = Math.max(this.textStartIndex + (int)(-deltaY), 0);
        } else {
            this.scrolledScrollBar(deltaY);
        }

        return super.mouseScrolled(mouseX, mouseY, deltaX, deltaY);
    }

    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // A drag on the scroll bar takes priority over the default drag handling.
        return this.draggedScrollBar(mouseY) || super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // In the picker Escape returns to the full list instead of closing the screen.
        if (this.variantPicker && keyCode == GLFW.GLFW_KEY_ESCAPE) {
            this.closeVariantPicker();
            return true;
        } else if (this.searchField.keyPressed(keyCode, scanCode, modifiers)) {
            return true;
        } else if (this.searchField.isFocused() && this.searchField.isVisible() && keyCode != GLFW.GLFW_KEY_ESCAPE) {
            return true;
        } else {
            // The swap-offhand key is reported as handled and does nothing on this screen.
            return this.minecraft != null && this.minecraft.options.keySwapOffhand.matches(keyCode, scanCode)
                    || super.keyPressed(keyCode, scanCode, modifiers);
        }
    }

    public int getScrollBarX() {
        return this.leftPos + 98;
    }

    public int getScrollBarY() {
        return this.topPos + 43;
    }

    public int getScrollBarTotalSpace() {
        // Seven rows of 13 pixels give the track height of 91.
        return 91;
    }

    public int getScrollBarListSize() {
        return this.filtered.size();
    }

    public int getScrollBarRenderCount() {
        return 7;
    }

    public float getScrollOffset() {
        return this.scrollOffset;
    }

    public void setScrollOffset(float scrollOffset) {
        this.scrollOffset = scrollOffset;
    }

    public boolean isScrolling() {
        return this.scrolling;
    }

    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }

    public int getListStartIndex() {
        return this.listStartIndex;
    }

    public void setListStartIndex(int listStartIndex) {
        this.listStartIndex = listStartIndex;
    }
}
