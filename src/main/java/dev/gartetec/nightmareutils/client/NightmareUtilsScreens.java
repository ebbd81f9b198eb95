/*
 * Ties the mimicry test menu type to its screen class when the client fires the menu-screen
 * registration event. The class is picked up through its client-only event-bus annotation.
 */
package dev.gartetec.nightmareutils.client;

import dev.gartetec.nightmareutils.client.screen.MimicryTestScreen;
import dev.gartetec.nightmareutils.registry.NightmareUtilsMenuTypes;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

/** Registers custom menu screens on the client. */
@EventBusSubscriber(modid = "nightmareutils", value = Dist.CLIENT)
public final class NightmareUtilsScreens {
    private NightmareUtilsScreens() {
    }

    @SubscribeEvent
    public static void registerScreens(RegisterMenuScreensEvent event) {
        // The factory builds a fresh screen each time this menu type is opened for the player.
        event.register(NightmareUtilsMenuTypes.MIMICRY_TEST.get(), (menu, inventory, title) ->
                new MimicryTestScreen(menu, inventory, title));
    }
}
