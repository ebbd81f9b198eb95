/*
 * After a skill instance gains a mastery point, it writes the instance's state back to its weapon
 * item. The item frame comes from ItemSkillContext.resolveForRuntime. The write happens only on
 * the server, outside delegation mode, and when the frame shows the skill is not player-owned.
 */
package dev.gartetec.nightmareutils.mixin;

import dev.gartetec.nightmareutils.service.ItemSkillContext;
import dev.gartetec.nightmareutils.service.ItemSkillExecutionService;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Persists mastery progression of weapon-owned skill instances back into their item
 * through {@link ItemSkillContext.Frame#syncItemFromRuntime()}.
 *
 * <p>Delegation mode skips writes.</p>
 */
@Mixin(value = ManasSkillInstance.class, remap = false)
public class ManasSkillInstanceMasteryMixin {

    /**
     * Running at RETURN means the point has already been added before the item is synced.
     */
    @Inject(method = "addMasteryPoint(Lnet/minecraft/world/entity/LivingEntity;)V", at = @At("RETURN"), remap = false)
    private void nightmareutils$persistMastery(LivingEntity entity, CallbackInfo ci) {
        nightmareutils$syncItem(entity);
    }

    private void nightmareutils$syncItem(LivingEntity entity) {
        // Client-side calls and non-player entities never touch the item.
        if (entity.level().isClientSide() || !(entity instanceof ServerPlayer player)) {
            return;
        }
        if (ItemSkillExecutionService.isDelegatingToSkill()) {
            return;
        }
        ManasSkillInstance self = (ManasSkillInstance) (Object) this;
        ItemSkillContext.Frame frame = ItemSkillContext.resolveForRuntime(self, player);
        // A null frame or a player-owned skill leaves mastery stored only on the player.
        if (frame != null && !frame.playerOwnsSkill()) {
            frame.syncItemFromRuntime();
        }
    }
}
