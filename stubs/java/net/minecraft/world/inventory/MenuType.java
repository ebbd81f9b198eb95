// Stand-in for Minecraft's MenuType: a registered kind of menu and how the client side builds it (NeoForge: with the extra data the server sent).
package net.minecraft.world.inventory;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.IContainerFactory;

public class MenuType<T extends AbstractContainerMenu> {
    public static final MenuType<MerchantMenu> MERCHANT =
            Registry.register(BuiltInRegistries.MENU, "merchant", new MenuType<>((id, inventory, data) -> new MerchantMenu(id, inventory)));

    private final IContainerFactory<T> constructor;

    /** NeoForge's IMenuTypeExtension.create builds menu types through this. */
    public MenuType(IContainerFactory<T> constructor) {
        this.constructor = constructor;
    }

    /** The client-side menu, built from the window id, the player's inventory and the server's extra data. */
    public T create(int containerId, Inventory inventory, RegistryFriendlyByteBuf extraData) {
        return constructor.create(containerId, inventory, extraData);
    }
}
