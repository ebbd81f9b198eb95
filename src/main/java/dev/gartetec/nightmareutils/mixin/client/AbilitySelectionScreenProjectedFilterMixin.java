/*
 * After the ability selection screen rebuilds its list, removes every skill instance whose tag
 * marks it as item-projected. When the client is editing weapon abilities, the list is left
 * complete.
 */
package dev.gartetec.nightmareutils.mixin.client;

import dev.gartetec.nightmareutils.client.WeaponTensuraGuiClient;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.client.screen.AbilitySelectionScreen;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = AbilitySelectionScreen.class, remap = false)
public abstract class AbilitySelectionScreenProjectedFilterMixin {

    @Shadow
    protected List<ManasSkillInstance> abilities;

    @Inject(method = "updateAllAbilities", at = @At("TAIL"), remap = false)
    private void nightmareutils$stripProjectedSkills(CallbackInfo ci) {
        if (WeaponTensuraGuiClient.isEditingWeaponAbilities(Minecraft.getInstance().player)) return;
        // Instances without a tag are kept. The removal happens in place on the shadowed list, so
        // that list must support removeIf.
        abilities.removeIf(instance -> {
            CompoundTag tag = instance.getTag();
            return tag != null && tag.getBoolean("nightmareutils_item_projected");
        });
    }
}
