package dev.gartetec.nightmareutils.mixin;

import dev.gartetec.nightmareutils.api.EntitySkillUsePolicy;
import dev.gartetec.nightmareutils.service.ItemSkillBridgeService;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.impl.SkillStorage;

import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * This applies the same learn policy at storage level, using the storage owner, so direct calls to
 * SkillStorage.learnSkill are checked too. A learn from outside the item skill bridge evicts the
 * owner's projected copies of the skill first, as a learned id is refused a second instance.
 */
@Mixin(value = SkillStorage.class, remap = false)
public class SkillStorageLearnMixin {

    /**
     * The body never runs; Mixin binds this to the target's getOwner.
     */
    @Shadow
    public LivingEntity getOwner() { throw new AssertionError(); }

    @Inject(method = "learnSkill", at = @At("HEAD"), cancellable = true, remap = false)
    private void nightmareutils$blockSentientForPlayers(
            ManasSkillInstance instance,
            MutableComponent component,
            CallbackInfoReturnable<Boolean> cir) {
        if (EntitySkillUsePolicy.shouldBlockLearn(this.getOwner(), instance)) {
            cir.setReturnValue(false);
            cir.cancel();
        } else if (this.getOwner() instanceof ServerPlayer player && !ItemSkillBridgeService.isInternalBridge()) {
            ItemSkillBridgeService.evictProjectedForSkill(player, instance.getSkillId());
        }
    }
}
