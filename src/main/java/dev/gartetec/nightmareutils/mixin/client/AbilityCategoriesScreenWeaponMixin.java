/*
 * Makes the ability categories screen show and edit skill presets stored on a held weapon instead
 * of the player's own while weapon ability editing is on. The init, loadPreset and active-preset
 * hooks first call weaponStack(), and on null the screen keeps its normal behavior. On init the
 * active and selected preset come from the player, are pushed to WeaponTensuraAbilitySync, and the
 * shadowed slot fields are refilled from the stack. The two packet redirects check only
 * WeaponTensuraAbilitySync.isActive(). They apply preset changes and slot clears locally instead
 * of sending them to the server.
 */
package dev.gartetec.nightmareutils.mixin.client;

import dev.architectury.networking.NetworkManager;
import dev.gartetec.nightmareutils.api.weapon.WeaponItemAbilityStorage;
import dev.gartetec.nightmareutils.api.weapon.WeaponPresetAlignment;
import dev.gartetec.nightmareutils.api.weapon.WeaponSkillCompat;
import dev.gartetec.nightmareutils.client.WeaponTensuraAbilitySync;
import dev.gartetec.nightmareutils.client.WeaponTensuraGuiClient;
import dev.gartetec.nightmareutils.client.weapon.WeaponPresetScreenAccess;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.client.screen.AbilityCategoriesScreen;
import io.github.manasmods.tensura.network.c2s.RequestAbilityModeChangePacket;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = AbilityCategoriesScreen.class, remap = false)
public abstract class AbilityCategoriesScreenWeaponMixin implements WeaponPresetScreenAccess {

    @Shadow
    protected int activePreset;
    @Shadow
    protected int selectedPreset;
    @Shadow
    protected ManasSkill slot1;
    @Shadow
    protected ManasSkill slot2;
    @Shadow
    protected ManasSkill slot3;
    @Shadow
    protected ManasSkillInstance slot1Instance;
    @Shadow
    protected ManasSkillInstance slot2Instance;
    @Shadow
    protected ManasSkillInstance slot3Instance;

    /**
     * Runs after the screen's own init, so the presets it loaded are replaced with the weapon's,
     * and the selected preset starts equal to the active one.
     */
    @Inject(method = "init", at = @At("TAIL"), remap = false)
    private void nightmareutils$weaponPresetInit(CallbackInfo ci) {
        if (weaponStack() == null) return;
        Player player = Minecraft.getInstance().player;
        if (player == null) return;
        this.activePreset = WeaponPresetAlignment.playerActivePreset(player);
        this.selectedPreset = this.activePreset;
        WeaponTensuraAbilitySync.setSelectedPreset(this.selectedPreset);
        nightmareutils$loadWeaponPreset();
    }

    /**
     * Cancels the original loadPreset only in weapon mode, so outside it the player's own presets
     * load as usual.
     */
    @Inject(method = "loadPreset", at = @At("HEAD"), cancellable = true, remap = false)
    private void nightmareutils$weaponLoadPreset(CallbackInfo ci) {
        if (weaponStack() == null) return;
        nightmareutils$loadWeaponPreset();
        ci.cancel();
    }

    /**
     * Targets the sendToServer call inside the init lambda named lambda$init$3. While the sync is
     * active, a CHANGE_PRESET request stores the selected preset as active locally and sends
     * nothing, and any other packet goes to the server unchanged.
     */
    @Redirect(
            method = "lambda$init$3",
            at = @At(value = "INVOKE", target = "Ldev/architectury/networking/NetworkManager;sendToServer(Lnet/minecraft/network/protocol/common/custom/CustomPacketPayload;)V", remap = false),
            remap = false
    )
    private void nightmareutils$weaponPresetActivate(CustomPacketPayload packet) {
        if (WeaponTensuraAbilitySync.isActive() && packet instanceof RequestAbilityModeChangePacket changePacket
                && changePacket.action() == RequestAbilityModeChangePacket.Action.CHANGE_PRESET) {
            WeaponTensuraAbilitySync.setActivePreset(this.selectedPreset);
            return;
        }
        NetworkManager.sendToServer(packet);
    }

    /**
     * Applies a new active preset from outside, resets the selection to it and reloads the slot
     * fields. It does nothing when no weapon is being edited.
     */
    @Override
    public void nightmareutils$onWeaponActivePreset(int preset) {
        if (weaponStack() == null) return;
        this.activePreset = preset;
        this.selectedPreset = preset;
        nightmareutils$loadWeaponPreset();
    }

    /**
     * While the sync is active, any RequestAbilityModeChangePacket sent from mouseClicked,
     * whatever its action, clears that packet's slot in the selected preset and reloads the slots.
     * Other packets go to the server as before.
     */
    @Redirect(
            method = "mouseClicked",
            at = @At(value = "INVOKE", target = "Ldev/architectury/networking/NetworkManager;sendToServer(Lnet/minecraft/network/protocol/common/custom/CustomPacketPayload;)V", remap = false),
            remap = false
    )
    private void nightmareutils$weaponClearSlot(CustomPacketPayload packet) {
        if (WeaponTensuraAbilitySync.isActive() && packet instanceof RequestAbilityModeChangePacket changePacket) {
            WeaponTensuraAbilitySync.clearSlot(changePacket.slot(), this.selectedPreset);
            nightmareutils$loadWeaponPreset();
            return;
        }
        NetworkManager.sendToServer(packet);
    }

    /**
     * Clears all six slot fields first, so a preset slot with nothing stored shows as empty
     * instead of keeping the previous preset's skill.
     */
    private void nightmareutils$loadWeaponPreset() {
        ItemStack stack = weaponStack();
        if (stack == null) return;
        this.slot1 = null;
        this.slot2 = null;
        this.slot3 = null;
        this.slot1Instance = null;
        this.slot2Instance = null;
        this.slot3Instance = null;
        nightmareutils$applyWeaponSlot(stack, 0);
        nightmareutils$applyWeaponSlot(stack, 1);
        nightmareutils$applyWeaponSlot(stack, 2);
    }

    /**
     * Reads one slot of the selected preset, and a missing entry or an unresolvable skill leaves
     * that slot null. Any slot value other than 0 or 1 fills slot3.
     */
    private void nightmareutils$applyWeaponSlot(ItemStack stack, int slot) {
        WeaponItemAbilityStorage.StoredSlot stored = WeaponItemAbilityStorage.getSlot(stack, this.selectedPreset, slot);
        if (stored == null) return;
        ManasSkill skill = stored.resolveSkill();
        if (skill == null) return;
        List<ManasSkillInstance> weaponInstances = WeaponSkillCompat.readInstances(stack);
        // Uses the weapon's saved instance of the same skill so its state carries over, and
        // creates a default instance if none matches. If two instances share a skill, the first in
        // the list wins.
        ManasSkillInstance instance = weaponInstances.stream()
                .filter(ability -> ability.getSkill().equals(skill))
                .findFirst()
                .orElseGet(skill::createDefaultInstance);
        if (slot == 0) {
            this.slot1 = skill;
            this.slot1Instance = instance;
        } else if (slot == 1) {
            this.slot2 = skill;
            this.slot2Instance = instance;
        } else {
            this.slot3 = skill;
            this.slot3Instance = instance;
        }
    }

    /**
     * Returns the held stack only when weapon editing is on, an editing hand is set and a player
     * exists. An empty stack also yields null.
     */
    @Nullable
    private static ItemStack weaponStack() {
        Player player = Minecraft.getInstance().player;
        if (!WeaponTensuraGuiClient.isEditingWeaponAbilities(player)) return null;
        InteractionHand hand = WeaponTensuraGuiClient.editingHand();
        if (hand == null || player == null) return null;
        ItemStack stack = player.getItemInHand(hand);
        return stack.isEmpty() ? null : stack;
    }
}
