/*
 * Turns a slot index into overlay-local pixel positions. index/3 gives the column and index%3 the
 * row, and each row is shifted right by ROW_U and down by ROW_STRIDE. frameBlit chooses which
 * atlas sprite and source rectangle a frame uses. The icon, mastery bar and label helpers add
 * fixed insets, which differ between left and right, to the same slot origin. Every method is pure
 * arithmetic on the constants and keeps no state.
 */
package dev.gartetec.nightmareutils.client.weapon.astral;

/**
 * Pixel geometry for the weapon HUD slot frames on {@code ability_overlay.png}
 * (97×104): a 41px spine column and a second (deep-storage) column at x = 46,
 * rows on a 35px stride.
 *
 * <p>All x/y are overlay-local (relative to the overlay's top-left).</p>
 */
public final class WeaponAstralHudLayout {

    private WeaponAstralHudLayout() {
    }

    // ── Atlas cell geometry (ability_overlay.png, 97×104) ───────────────────
    public static final int TEX_W = 97;
    public static final int TEX_H = 104;
    public static final int CELL_W = 41;
    public static final int CELL_H = 34;
    public static final int ROW_STRIDE = 35;
    public static final int SPINE_W = 41;
    public static final int CELL_GAP = 3;
    public static final int COL_EXTRA_GAP = 2;
    public static final int COL2_X = SPINE_W + CELL_GAP + COL_EXTRA_GAP; // 46

    // ── Per-row x offsets ────────────────────────────────────────────────────
    public static final int[] ROW_U = {0, 7, 14};
    public static final int OVERLAY_W = COL2_X + ROW_U[2] + CELL_W; // 101
    public static final int OVERLAY_H = TEX_H; // 104

    // ── Source u for non-deep frames ─────────────────────────────────────────
    public static final int COL_INACTIVE_U = 0;

    // ── Per-region frame dimensions (screen = source) ────────────────────────
    public static final int FRAME_W = 40;
    public static final int FRAME_H = 33;
    /**
     * Filled second-column frames take their source from these per-row tables instead of the ROW_U
     * shift. The V values match row*ROW_STRIDE: 0, 35 and 70.
     */
    private static final int[] DEEP_FILLED_U = {44, 51, 56};
    private static final int[] DEEP_FILLED_V = {0, 35, 70};

    // ── Extra-empty col-2 frame (32×31 blit) ─────────────────────────────────
    public static final int EXTRA_EMPTY_U = 51;
    public static final int EXTRA_EMPTY_V = 1;
    public static final int EXTRA_EMPTY_W = 32;
    public static final int EXTRA_EMPTY_H = 31;

    // ── Icon / mastery / label insets ────────────────────────────────────────
    public static final int ICON_INSET_LEFT = 10;
    public static final int ICON_INSET_RIGHT = 3;
    public static final int ICON_Y = 3;
    public static final int MASTERY_INSET_LEFT = 2;
    public static final int MASTERY_INSET_RIGHT = 34;
    public static final int MASTERY_BASE_Y = 28;
    public static final int MASTERY_MAX_H = 22;
    public static final int ICON_DRAW_SIZE = 32;
    public static final int COOLDOWN_OVERLAY_SIZE = 28;
    public static final int INFO_ROW_H = 12;

    /**
     * Evaluates to 101 - 41 = 60.
     */
    public static float rightHudOffset() {
        return OVERLAY_W - SPINE_W;
    }

    public static int slotColumn(int slotIndex) {
        return slotIndex / 3;
    }

    public static int slotRow(int slotIndex) {
        return slotIndex % 3;
    }

    /**
     * For slot 4 (column 1, row 1), x = 46 + 7 = 53, and slotScreenY gives 35.
     */
    public static int slotScreenX(int slotIndex) {
        return slotColumn(slotIndex) * COL2_X + ROW_U[slotRow(slotIndex)];
    }

    public static int slotScreenY(int slotIndex) {
        return slotRow(slotIndex) * ROW_STRIDE;
    }

    /**
     * Only empty slots in column 1 get the smaller sprite; an empty column-0 slot keeps the full
     * frame.
     */
    public static boolean useExtraEmptyFrame(int slotIndex, boolean filled) {
        return slotColumn(slotIndex) == 1 && !filled;
    }

    public record SlotFrameBlit(float destX, float destY, int destW, int destH, float srcU, float srcV) {
    }

    /**
     * Source + destination rect for one weapon HUD slot frame; empty second-column
     * slots use the smaller extra-empty sprite centered in the frame.
     */
    public static SlotFrameBlit frameBlit(int slotIndex, boolean filled) {
        int row = slotRow(slotIndex);
        int sx = slotScreenX(slotIndex);
        int sy = slotScreenY(slotIndex);

        if (useExtraEmptyFrame(slotIndex, filled)) {
            // The padding works out to (40-32)/2 = 4 and (33-31)/2 = 1. For slot 4 that gives
            // destination (57, 36) and source (51+7, 1+35) = (58, 36).
            int destPadX = (FRAME_W - EXTRA_EMPTY_W) / 2;
            int destPadY = (FRAME_H - EXTRA_EMPTY_H) / 2;
            return new SlotFrameBlit(
                    sx + destPadX,
                    sy + destPadY,
                    EXTRA_EMPTY_W,
                    EXTRA_EMPTY_H,
                    EXTRA_EMPTY_U + ROW_U[row],
                    EXTRA_EMPTY_V + row * ROW_STRIDE);
        }

        // Both paddings are zero, so full frames sit exactly at the slot origin.
        int padX = 0;
        int padY = 0;
        if (slotColumn(slotIndex) == 1 && filled) {
            return new SlotFrameBlit(
                    sx + padX, sy + padY,
                    FRAME_W, FRAME_H,
                    DEEP_FILLED_U[row],
                    DEEP_FILLED_V[row]);
        }
        // For column 0, source and destination coincide: slot 2 (row 2) reads and draws at (14,
        // 70).
        return new SlotFrameBlit(
                sx + padX, sy + padY,
                FRAME_W, FRAME_H,
                COL_INACTIVE_U + ROW_U[row],
                row * ROW_STRIDE);
    }

    /**
     * The inset is 10 on the left and 3 on the right, so the icon for slot 0 sits at x 10 or x 3.
     */
    public static int iconDrawX(boolean isLeftSide, int slotIndex) {
        return slotScreenX(slotIndex) + (isLeftSide ? ICON_INSET_LEFT : ICON_INSET_RIGHT);
    }

    public static int iconDrawY(int slotIndex) {
        return slotScreenY(slotIndex) + ICON_Y;
    }

    public static int masteryBarX(boolean isLeftSide, int slotIndex) {
        return slotScreenX(slotIndex) + (isLeftSide ? MASTERY_INSET_LEFT : MASTERY_INSET_RIGHT);
    }

    /**
     * With the 22-pixel maximum, a full bar spans 6 to 28 below the row top, and an empty one has
     * zero height at 28.
     */
    public static int masteryBarY(int slotIndex, int barHeight) {
        return slotScreenY(slotIndex) + MASTERY_BASE_Y - barHeight;
    }

    public static int labelX(boolean isLeftSide, int slotIndex) {
        // iconGap is just the side inset (10 or 3). Left labels therefore start 44 pixels right of
        // the slot x, while right labels start at the slot x.
        int iconGap = iconDrawX(isLeftSide, slotIndex) - slotScreenX(slotIndex);
        return slotScreenX(slotIndex) + (isLeftSide ? iconGap + 34 : 0);
    }

    public static int labelNameY(int slotIndex) {
        return slotScreenY(slotIndex) + 8;
    }

    public static int labelModeY(int slotIndex) {
        return slotScreenY(slotIndex) + 21;
    }

    public static int labelWidth() {
        return 19;
    }
}
