/*
 * NeoForge constructs this entry class for the mod id "nightmareutils"; its constructor passes the
 * mod event bus to ModLifecycle.init, where all setup happens.
 */
package dev.gartetec.nightmareutils;

import com.mojang.logging.LogUtils;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;

import org.slf4j.Logger;

@Mod(NightmareUtilsMod.MOD_ID)
public final class NightmareUtilsMod {
    public static final String MOD_ID = "nightmareutils";
    public static final Logger LOGGER = LogUtils.getLogger();

    public NightmareUtilsMod(IEventBus modEventBus) {
        ModLifecycle.init(modEventBus);
    }
}
