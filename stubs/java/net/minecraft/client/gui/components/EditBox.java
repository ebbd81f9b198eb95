// Stand-in for Minecraft's EditBox: a one-line text field with a cursor, a length limit and a change responder.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursorPos;
    private boolean bordered = true;
    private boolean isEditable = true;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    private void onValueChange(String newValue) {
        if (responder != null) {
            responder.accept(newValue);
        }
    }

    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursorPos = value.length();
        onValueChange(value);
    }

    public String getValue() {
        return value;
    }

    public void setMaxLength(int length) {
        maxLength = length;
        if (value.length() > length) {
            value = value.substring(0, length);
            cursorPos = Math.min(cursorPos, length);
            onValueChange(value);
        }
    }

    public int getCursorPosition() {
        return cursorPos;
    }

    public void moveCursorTo(int pos) {
        cursorPos = Math.clamp(pos, 0, value.length());
    }

    /** Inserts at the cursor, dropping characters not allowed in chat and whatever exceeds the length limit. */
    public void insertText(String text) {
        StringBuilder allowed = new StringBuilder();
        text.chars().filter(c -> c != '\u00a7' && c >= ' ' && c != 127).forEach(allowed::appendCodePoint);
        int room = maxLength - value.length();
        String inserted = allowed.length() > room ? allowed.substring(0, Math.max(0, room)) : allowed.toString();
        if (inserted.isEmpty()) {
            return;
        }
        value = value.substring(0, cursorPos) + inserted + value.substring(cursorPos);
        cursorPos += inserted.length();
        onValueChange(value);
    }

    /** Deletes {@code count} characters after the cursor, or before it when negative. */
    public void deleteChars(int count) {
        int from = Math.clamp(Math.min(cursorPos, cursorPos + count), 0, value.length());
        int to = Math.clamp(Math.max(cursorPos, cursorPos + count), 0, value.length());
        if (from == to) {
            return;
        }
        value = value.substring(0, from) + value.substring(to);
        cursorPos = from;
        onValueChange(value);
    }

    public boolean canConsumeInput() {
        return isVisible() && isFocused() && isEditable;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!canConsumeInput()) {
            return false;
        }
        // Only Backspace, Delete, the arrows, Home and End are handled, and modifiers are ignored;
        // the game's EditBox also handles select-all, copy, cut and paste, word jumps with
        // Control, and selection with Shift.
        switch (keyCode) {
            case 259 -> deleteChars(-1);
            case 261 -> deleteChars(1);
            case 262 -> moveCursorTo(cursorPos + 1);
            case 263 -> moveCursorTo(cursorPos - 1);
            case 268 -> moveCursorTo(0);
            case 269 -> moveCursorTo(value.length());
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (!canConsumeInput() || codePoint == '\u00a7' || codePoint < ' ' || codePoint == 127) {
            return false;
        }
        insertText(Character.toString(codePoint));
        return true;
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        int textX = (int) mouseX - getX() - (bordered ? 4 : 0);
        // No scroll offset is added here, unlike the game, so a click is mapped as if the text
        // always starts at the box's left edge.
        moveCursorTo(font.plainSubstrByWidth(value, textX).length());
    }

    /** Draws the current text. */
    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The game also draws the border, the cursor and the selection, and scrolls long text;
        // this stub draws none of these.
        graphics.drawString(font, value, getX() + (bordered ? 4 : 0), getY(), 0xE0E0E0);
    }

    public void setBordered(boolean bordered) {
        this.bordered = bordered;
    }

    public void setEditable(boolean editable) {
        this.isEditable = editable;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
