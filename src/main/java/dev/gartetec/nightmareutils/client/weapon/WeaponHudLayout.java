package dev.gartetec.nightmareutils.client.weapon;

import dev.gartetec.nightmareutils.client.weapon.astral.WeaponAstralHudLayout;

/**
 * Pixel geometry for the weapon ability overlay and its {@code INFO} text band.
 */
public final class WeaponHudLayout {
    private WeaponHudLayout() {
    }

    public static final int SPINE_W = WeaponAstralHudLayout.SPINE_W;

    public static final int ROW_STRIDE = WeaponAstralHudLayout.ROW_STRIDE;

    /**
     * Row height here is the full texture height (104), not the 34 px cell height.
     */
    public static final int ROW_H = WeaponAstralHudLayout.TEX_H;

    public static final int COL_GAP = 12;

    public static final int OVERLAY_W = 94;
    public static final int OVERLAY_H = 104;
    public static final int INFO_ROW_H = 12;

    /** Column step is spine width plus column gap (41 + 12). */
    public static int columnX(int slotIndex) {
        // Integer division puts slots 0 to 2 at x = 0 and slots 3 to 5 at x = 53.
        return slotIndex / 3 * 53;
    }

    public static int rowInColumn(int slotIndex) {
        return WeaponAstralHudLayout.slotRow(slotIndex);
    }

    public static float rightHudOffset() {
        // Equals the column step used by columnX.
        return 53.0F;
    }
}
