/*
 * Immutable bundle of the values ProgrammableMenuUtil.open receives, handed to the chosen
 * MenuAction. The constructor does no checks, so target and callerSkillId may be null if the
 * caller passes null.
 */
package dev.gartetec.nightmareutils.api.menu;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

public final class ProgrammableMenuContext {
    public final ResourceLocation menuId;
    public final ResourceLocation callerSkillId;
    public final ServerPlayer player;
    public final LivingEntity target;
    public final boolean alternateMode;

    public ProgrammableMenuContext(
            ResourceLocation menuId,
            ResourceLocation callerSkillId,
            ServerPlayer player,
            LivingEntity target,
            boolean alternateMode
    ) {
        this.menuId = menuId;
        this.callerSkillId = callerSkillId;
        this.player = player;
        this.target = target;
        this.alternateMode = alternateMode;
    }
}
