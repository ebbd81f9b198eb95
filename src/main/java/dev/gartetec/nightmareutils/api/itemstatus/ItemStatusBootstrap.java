package dev.gartetec.nightmareutils.api.itemstatus;

/**
 * One-time registration of default {@link ItemStatusProvider}s.
 */
public final class ItemStatusBootstrap {
    private ItemStatusBootstrap() {
    }

    /**
     * Each call appends another provider instance, so calling this more than once registers
     * duplicates.
     */
    public static void init() {
        ItemStatusRegistry.register(new NightmareWeaponItemStatusProvider());
    }
}
