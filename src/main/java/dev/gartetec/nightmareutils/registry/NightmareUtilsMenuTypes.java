/*
 * Registers one menu type, built through the NeoForge extension so its constructor also receives a
 * data buffer written by the server when the menu opens. register must be called on the mod bus
 * before registry events for the holder to resolve.
 */
package dev.gartetec.nightmareutils.registry;

import dev.gartetec.nightmareutils.menu.MimicryTestMenu;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class NightmareUtilsMenuTypes {
    private static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.MENU, "nightmareutils");

    public static final DeferredHolder<MenuType<?>, MenuType<MimicryTestMenu>> MIMICRY_TEST =
            MENUS.register("mimicry_test_menu", () -> IMenuTypeExtension.create(MimicryTestMenu::new));

    private NightmareUtilsMenuTypes() {
    }

    public static void register(IEventBus bus) {
        MENUS.register(bus);
    }
}
