// Stand-in for Tensura's IScrollBar: a scroll bar over a list; the screen supplies the geometry and keeps the offset and the first shown row.
package io.github.manasmods.tensura.client.screen.templates;

import net.minecraft.client.gui.GuiGraphics;

public interface IScrollBar {
    int SCROLL_BAR_WIDTH = 12;
    int SCROLL_BAR_HANDLE_HEIGHT = 15;

    int getScrollBarX();

    int getScrollBarY();

    int getScrollBarTotalSpace();

    int getScrollBarListSize();

    int getScrollBarRenderCount();

    float getScrollOffset();

    void setScrollOffset(float scrollOffset);

    boolean isScrolling();

    void setScrolling(boolean scrolling);

    int getListStartIndex();

    void setListStartIndex(int listStartIndex);

    /** Rows that do not fit; 0 when the whole list is shown. */
    default int getScrollBarHiddenRows() {
        return Math.max(0, getScrollBarListSize() - getScrollBarRenderCount());
    }

    /** Mouse wheel: one row per unit (up is positive); 0 only re-clamps to the list's current size. */
    default void scrolledScrollBar(double delta) {
        int hidden = getScrollBarHiddenRows();
        if (hidden == 0) {
            setScrollOffset(0.0F);
            setListStartIndex(0);
            return;
        }
        float offset = Math.clamp(getScrollOffset() - (float) delta / hidden, 0.0F, 1.0F);
        setScrollOffset(offset);
        setListStartIndex(Math.round(offset * hidden));
    }

    /** A click on the bar starts dragging it (and moves it there); a click elsewhere stops dragging. */
    default boolean clickedScrollBar(double mouseX, double mouseY) {
        int x = getScrollBarX();
        int y = getScrollBarY();
        boolean onBar = mouseX >= x && mouseX < x + SCROLL_BAR_WIDTH && mouseY >= y && mouseY < y + getScrollBarTotalSpace();
        setScrolling(onBar && getScrollBarHiddenRows() > 0);
        if (isScrolling()) draggedScrollBar(mouseY);
        return onBar;
    }

    /** Dragging puts the handle's middle under the mouse. */
    default boolean draggedScrollBar(double mouseY) {
        if (!isScrolling()) return false;
        int hidden = getScrollBarHiddenRows();
        float track = getScrollBarTotalSpace() - SCROLL_BAR_HANDLE_HEIGHT;
        float offset = Math.clamp((float) (mouseY - getScrollBarY() - SCROLL_BAR_HANDLE_HEIGHT / 2.0) / track, 0.0F, 1.0F);
        setScrollOffset(offset);
        setListStartIndex(Math.round(offset * hidden));
        return true;
    }

    /** The bar's image: not drawn (no rendering here). */
    default void renderScrollBar(GuiGraphics graphics, int mouseX, int mouseY) {
    }
}
