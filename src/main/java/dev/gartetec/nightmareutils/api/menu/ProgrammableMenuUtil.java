/*
 * Static dispatch table that maps a menu id to up to two actions, one for primary mode and one for
 * alternate mode. register fills the two maps independently. open picks a map by alternateMode,
 * wraps its arguments in a ProgrammableMenuContext and runs the action on the calling thread.
 */
package dev.gartetec.nightmareutils.api.menu;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

public final class ProgrammableMenuUtil {
    private static final Map<ResourceLocation, MenuAction> PRIMARY = new ConcurrentHashMap<>();
    private static final Map<ResourceLocation, MenuAction> ALTERNATE = new ConcurrentHashMap<>();

    private ProgrammableMenuUtil() {
    }

    public static void register(ResourceLocation menuId, MenuAction primary, MenuAction alternate) {
        // Null arguments are skipped rather than stored, so passing null for one action leaves any
        // earlier action for that id in place; a non-null action replaces the previous one.
        if (menuId == null) {
            return;
        }
        if (primary != null) {
            PRIMARY.put(menuId, primary);
        }
        if (alternate != null) {
            ALTERNATE.put(menuId, alternate);
        }
    }

    public static boolean open(
            ResourceLocation menuId,
            ResourceLocation callerSkillId,
            ServerPlayer player,
            LivingEntity target,
            boolean alternateMode
    ) {
        if (menuId == null || player == null) {
            return false;
        }
        // There is no fallback between modes: an id registered only with a primary action fails in
        // alternate mode.
        MenuAction action = alternateMode ? ALTERNATE.get(menuId) : PRIMARY.get(menuId);
        if (action == null) {
            // The true flag shows the text in the action bar rather than in chat.
            player.displayClientMessage(Component.literal("No programmable action for menu: " + menuId), true);
            return false;
        }
        action.run(new ProgrammableMenuContext(menuId, callerSkillId, player, target, alternateMode));
        // True only means an action was found and returned without throwing, not that it did
        // anything.
        return true;
    }

    public interface MenuAction {
        void run(ProgrammableMenuContext context);
    }
}
