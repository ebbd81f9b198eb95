/*
 * Turns Tensura's ability selection screen into an editor for the abilities stored on the held
 * weapon while weapon editing is open. The inject hooks return early when
 * nightmareutils$weaponStack is null, which leaves the screen's own behaviour in place. The
 * sendToServer redirects instead check WeaponTensuraAbilitySync.isActive and otherwise forward the
 * payload unchanged. While editing, the ability list comes from the item and the three slot fields
 * are rebuilt from the item's stored slots. Preset, bind, clear, toggle and mode packets go to
 * WeaponTensuraAbilitySync or weapon packets. selectedPreset is the key for every slot read and
 * write.
 */
package dev.gartetec.nightmareutils.mixin.client;

import dev.architectury.networking.NetworkManager;
import dev.gartetec.nightmareutils.api.weapon.WeaponItemAbilityStorage;
import dev.gartetec.nightmareutils.api.weapon.WeaponPresetAlignment;
import dev.gartetec.nightmareutils.api.weapon.WeaponSkillCompat;
import dev.gartetec.nightmareutils.client.WeaponTensuraAbilitySync;
import dev.gartetec.nightmareutils.client.WeaponTensuraGuiClient;
import dev.gartetec.nightmareutils.client.itemstatus.ItemStatusClientSession;
import dev.gartetec.nightmareutils.client.weapon.WeaponPresetScreenAccess;
import dev.gartetec.nightmareutils.network.WeaponPresetPackets;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.ability.battlewill.Battlewill;
import io.github.manasmods.tensura.ability.magic.Magic;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.client.screen.AbilityCategoriesScreen;
import io.github.manasmods.tensura.client.screen.AbilitySelectionScreen;
import io.github.manasmods.tensura.client.screen.templates.IScrollBar;
import io.github.manasmods.tensura.network.c2s.RequestAbilityModeChangePacket;
import io.github.manasmods.tensura.storage.ability.IAbility;
import io.github.manasmods.tensura.util.client.RenderHelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = AbilitySelectionScreen.class, remap = false)
public abstract class AbilitySelectionScreenWeaponMixin implements WeaponPresetScreenAccess {
	@Shadow protected List<ManasSkillInstance> abilities;
	@Shadow public List<ManasSkillInstance> filtered;
	@Shadow protected int activePreset;
	@Shadow protected int selectedPreset;
	@Shadow public ManasSkill slot1;
	@Shadow public ManasSkill slot2;
	@Shadow public ManasSkill slot3;
	@Shadow public ManasSkillInstance slot1Instance;
	@Shadow public ManasSkillInstance slot2Instance;
	@Shadow public ManasSkillInstance slot3Instance;
	@Shadow public ManasSkillInstance selectedAbility;
	@Shadow protected AbilityCategoriesScreen.AbilityType abilityType;
	@Shadow protected Skill.SkillType skillFilter;
	@Shadow protected Magic.MagicType magicFilter;

	@Shadow protected abstract void loadPreset(IAbility abilityData);

	/**
	 * Size of the centred panel, used to find its top-left corner; with a 480-pixel-wide screen,
	 * guiLeft is (480 - 254) / 2 = 113.
	 */
	private static final int ABILITY_SELECTION_WIDTH = 254;
	private static final int ABILITY_SELECTION_HEIGHT = 163;

	/**
	 * Acts only when a weapon is being edited and an ability is selected. A click inside the box
	 * 215–228 by 37–53, relative to the panel corner, is answered with false and cancelled, so the
	 * screen's own handling of that area never runs.
	 */
	@Inject(method = "mouseClicked", at = @At("HEAD"), cancellable = true, remap = false)
	private void nightmareutils$weaponBlockPlayerOnlyClicks(double mouseX, double mouseY, int button,
			CallbackInfoReturnable<Boolean> cir) {
		if (nightmareutils$weaponStack() == null) {
			return;
		}
		if (selectedAbility == null) {
			return;
		}
		AbilitySelectionScreen screen = (AbilitySelectionScreen) (Object) this;
		int guiLeft = (screen.width - ABILITY_SELECTION_WIDTH) / 2;
		int guiTop = (screen.height - ABILITY_SELECTION_HEIGHT) / 2;
		if (RenderHelper.mouseOver(mouseX, mouseY, guiLeft + 215, guiLeft + 228, guiTop + 37, guiTop + 53)) {
			cir.setReturnValue(false);
			cir.cancel();
		}
	}

	/**
	 * Runs after the screen has built its list. It replaces the list contents in place with the
	 * instances read from the item, then removes entries that do not belong to the current tab.
	 */
	@Inject(method = "updateAllAbilities", at = @At("RETURN"), remap = false)
	private void nightmareutils$weaponAbilityList(CallbackInfo ci) {
		ItemStack stack = nightmareutils$weaponStack();
		if (stack == null) {
			return;
		}
		abilities.clear();
		abilities.addAll(new ArrayList<>(WeaponSkillCompat.readInstances(stack)));
		nightmareutils$stripWrongAbilityKinds();
	}

	/**
	 * Replaces the screen's filtering entirely. It keeps the abilities that match the tab and its
	 * sub-filter, sorts them by display name and scrolls back to the top; ci.cancel stops the
	 * original filter from refilling the list.
	 */
	@Inject(method = "updateFilteredAbilities", at = @At("HEAD"), cancellable = true, remap = false)
	private void nightmareutils$weaponSafeFilter(CallbackInfo ci) {
		if (nightmareutils$weaponStack() == null) {
			return;
		}
		filtered.clear();
		filtered.addAll(abilities.stream().filter(nightmareutils$matchesCurrentTab()).toList());
		filtered.sort(Comparator.comparing(skill -> skill.getDisplayName().getString()));
		((IScrollBar) this).scrolledScrollBar(0.0);
		ci.cancel();
	}

	/**
	 * After init, the screen is aligned to the player's active preset. Both preset fields and the
	 * sync helper must hold it before nightmareutils$loadWeaponPreset runs, because the slot
	 * lookups read selectedPreset.
	 */
	@Inject(method = "init", at = @At("TAIL"), remap = false)
	private void nightmareutils$weaponPresetInit(CallbackInfo ci) {
		ItemStack stack = nightmareutils$weaponStack();
		if (stack == null) {
			return;
		}
		Player player = Minecraft.getInstance().player;
		if (player == null) {
			return;
		}
		activePreset = WeaponPresetAlignment.playerActivePreset(player);
		selectedPreset = activePreset;
		WeaponTensuraAbilitySync.setSelectedPreset(selectedPreset);
		nightmareutils$loadWeaponPreset();
	}

	/**
	 * A left click (button 0) on slot 1, 2 or 3 with an ability selected binds that ability with
	 * mode 0. For example, slot 2 becomes storage slot 1 and fills slot2/slot2Instance. The call
	 * returns true and cancels, so the original handler and its redirected sends do not run. Any
	 * other click falls through to the original code, whose sends are caught by the ordinal
	 * redirects below.
	 */
	@Inject(method = "handleClickedSlot", at = @At("HEAD"), cancellable = true, remap = false)
	private void nightmareutils$weaponSlotBind(int slot, int button, CallbackInfoReturnable<Boolean> cir) {
		if (nightmareutils$weaponStack() == null) {
			return;
		}
		if (button != 0 || selectedAbility == null || slot < 1 || slot > 3) {
			return;
		}
		ManasSkill manasSkill = selectedAbility.getSkill();
		int storageSlot = slot - 1;
		WeaponTensuraAbilitySync.bindSlot(storageSlot, selectedPreset, selectedAbility.getSkillId(), 0);
		if (storageSlot == 0) {
			slot1 = manasSkill;
			slot1Instance = selectedAbility;
		} else if (storageSlot == 1) {
			slot2 = manasSkill;
			slot2Instance = selectedAbility;
		} else {
			slot3 = manasSkill;
			slot3Instance = selectedAbility;
		}
		Player player = Minecraft.getInstance().player;
		if (player != null) {
			player.playSound(SoundEvents.EXPERIENCE_ORB_PICKUP, 0.5F, 1.0F);
		}
		cir.setReturnValue(true);
		cir.cancel();
	}

	/**
	 * abilityData is ignored while editing; the slots always come from the weapon for
	 * selectedPreset.
	 */
	@Inject(method = "loadPreset", at = @At("HEAD"), cancellable = true, remap = false)
	private void nightmareutils$weaponLoadPreset(IAbility abilityData, CallbackInfo ci) {
		if (nightmareutils$weaponStack() == null) {
			return;
		}
		nightmareutils$loadWeaponPreset();
		ci.cancel();
	}

	/**
	 * A CHANGE_PRESET request from this init lambda becomes a local preset switch in the sync
	 * helper and is not sent. Every other payload is forwarded as before.
	 */
	@Redirect(method = "lambda$init$5", at = @At(value = "INVOKE", target = "Ldev/architectury/networking/NetworkManager;sendToServer(Lnet/minecraft/network/protocol/common/custom/CustomPacketPayload;)V", remap = false), remap = false)
	private void nightmareutils$weaponPresetActivate(CustomPacketPayload payload) {
		if (WeaponTensuraAbilitySync.isActive() && payload instanceof RequestAbilityModeChangePacket packet
				&& packet.action() == RequestAbilityModeChangePacket.Action.CHANGE_PRESET) {
			WeaponTensuraAbilitySync.setActivePreset(selectedPreset);
			return;
		}
		NetworkManager.sendToServer(payload);
	}

	/**
	 * While editing a weapon, every ability passes the slotting check, whatever the entity's own
	 * rules say.
	 */
	@Redirect(method = "handleClickedSlot", at = @At(value = "INVOKE", target = "Lio/github/manasmods/tensura/ability/TensuraSkill;canBeSlotted(Lio/github/manasmods/manascore/skill/api/ManasSkillInstance;Lnet/minecraft/world/entity/LivingEntity;I)Z"), remap = false)
	private boolean nightmareutils$weaponCanBeSlotted(TensuraSkill skill, ManasSkillInstance instance,
			LivingEntity entity, int mode) {
		if (nightmareutils$weaponStack() != null) {
			return true;
		}
		return skill.canBeSlotted(instance, entity, mode);
	}

	/**
	 * Sets both presets to the given value and reloads the three slots from the item; it does
	 * nothing when no weapon is being edited.
	 */
	@Override
	public void nightmareutils$onWeaponActivePreset(int preset) {
		if (nightmareutils$weaponStack() == null) {
			return;
		}
		activePreset = preset;
		selectedPreset = preset;
		nightmareutils$loadWeaponPreset();
	}

	/**
	 * Ordinal 0 is the first send in mouseClicked. A TOGGLE_ABILITY with a selection toggles the
	 * skill through the sync helper. The selected instance is then refreshed from the item, so the
	 * screen shows the toggled state.
	 */
	@Redirect(method = "mouseClicked", at = @At(value = "INVOKE", target = "Ldev/architectury/networking/NetworkManager;sendToServer(Lnet/minecraft/network/protocol/common/custom/CustomPacketPayload;)V", ordinal = 0), remap = false)
	private void nightmareutils$weaponToggle(CustomPacketPayload payload) {
		if (WeaponTensuraAbilitySync.isActive() && payload instanceof RequestAbilityModeChangePacket packet
				&& packet.action() == RequestAbilityModeChangePacket.Action.TOGGLE_ABILITY && selectedAbility != null) {
			WeaponTensuraAbilitySync.toggleSkill(selectedAbility.getSkillId());
			nightmareutils$syncSelectedFromStack();
			return;
		}
		NetworkManager.sendToServer(payload);
	}

	/**
	 * A CHANGE_MODE scroll cycles the slot's mode on the local stack and reloads the slots. If the
	 * hand or player is null, nothing changes, and the payload is still not forwarded.
	 */
	@Redirect(method = "handleScrolledSlot", at = @At(value = "INVOKE", target = "Ldev/architectury/networking/NetworkManager;sendToServer(Lnet/minecraft/network/protocol/common/custom/CustomPacketPayload;)V"), remap = false)
	private void nightmareutils$weaponScrollMode(CustomPacketPayload payload) {
		if (WeaponTensuraAbilitySync.isActive() && payload instanceof RequestAbilityModeChangePacket packet
				&& packet.action() == RequestAbilityModeChangePacket.Action.CHANGE_MODE) {
			InteractionHand hand = ItemStatusClientSession.hand();
			Player player = Minecraft.getInstance().player;
			if (hand != null && player != null) {
				ItemStack stack = nightmareutils$weaponStack();
				if (stack != null) {
					WeaponItemAbilityStorage.cycleSlotMode(stack, selectedPreset, packet.slot(), player,
							packet.alternative());
				}
				// action 5: cycle the slot's mode on the server copy as well
				WeaponPresetPackets.sendActionToServer(new WeaponPresetPackets.ActionPayload(hand,
						WeaponPresetPackets.ActionPayload.ACTION_CHANGE_WEAPON_MODE, selectedPreset, packet.slot(), null,
						packet.alternative(), 0));
				nightmareutils$loadWeaponPreset();
			}
			return;
		}
		NetworkManager.sendToServer(payload);
	}

	/**
	 * Finds the first list entry with the selected skill's id and swaps it, and selectedAbility,
	 * for the instance freshly read from the stack. If the stack holds no instance with that id,
	 * the list and selection stay unchanged.
	 */
	private void nightmareutils$syncSelectedFromStack() {
		ItemStack stack = nightmareutils$weaponStack();
		if (stack == null || selectedAbility == null) {
			return;
		}
		ResourceLocation id = selectedAbility.getSkillId();
		List<ManasSkillInstance> fresh = WeaponSkillCompat.readInstances(stack);
		for (int i = 0; i < abilities.size(); i++) {
			if (!id.equals(abilities.get(i).getSkillId())) {
				continue;
			}
			for (ManasSkillInstance instance : fresh) {
				if (id.equals(instance.getSkillId())) {
					abilities.set(i, instance);
					selectedAbility = instance;
					return;
				}
			}
		}
	}

	/**
	 * The first three sends in handleClickedSlot are treated as binds to storage slots 0, 1 and 2,
	 * in that order.
	 */
	@Redirect(method = "handleClickedSlot", at = @At(value = "INVOKE", target = "Ldev/architectury/networking/NetworkManager;sendToServer(Lnet/minecraft/network/protocol/common/custom/CustomPacketPayload;)V", ordinal = 0), remap = false)
	private void nightmareutils$weaponBindSlot0(CustomPacketPayload payload) {
		nightmareutils$redirectBind(payload, 0);
	}

	@Redirect(method = "handleClickedSlot", at = @At(value = "INVOKE", target = "Ldev/architectury/networking/NetworkManager;sendToServer(Lnet/minecraft/network/protocol/common/custom/CustomPacketPayload;)V", ordinal = 1), remap = false)
	private void nightmareutils$weaponBindSlot1(CustomPacketPayload payload) {
		nightmareutils$redirectBind(payload, 1);
	}

	@Redirect(method = "handleClickedSlot", at = @At(value = "INVOKE", target = "Ldev/architectury/networking/NetworkManager;sendToServer(Lnet/minecraft/network/protocol/common/custom/CustomPacketPayload;)V", ordinal = 2), remap = false)
	private void nightmareutils$weaponBindSlot2(CustomPacketPayload payload) {
		nightmareutils$redirectBind(payload, 2);
	}

	/**
	 * The fourth send is treated as a clear; the slot comes from the packet itself rather than
	 * from a fixed index.
	 */
	@Redirect(method = "handleClickedSlot", at = @At(value = "INVOKE", target = "Ldev/architectury/networking/NetworkManager;sendToServer(Lnet/minecraft/network/protocol/common/custom/CustomPacketPayload;)V", ordinal = 3), remap = false)
	private void nightmareutils$weaponClearSlot(CustomPacketPayload payload) {
		if (WeaponTensuraAbilitySync.isActive() && payload instanceof RequestAbilityModeChangePacket packet) {
			WeaponTensuraAbilitySync.clearSlot(packet.slot(), selectedPreset);
			nightmareutils$loadWeaponPreset();
			return;
		}
		NetworkManager.sendToServer(payload);
	}

	/**
	 * Binds the selected ability to the slot and keeps the mode already stored there. For example,
	 * a slot holding mode 2 keeps mode 2 when it is rebound, and an empty slot gets 0. The id is
	 * null when nothing is selected.
	 */
	private void nightmareutils$redirectBind(CustomPacketPayload payload, int slot) {
		if (!WeaponTensuraAbilitySync.isActive() || !(payload instanceof RequestAbilityModeChangePacket)) {
			NetworkManager.sendToServer(payload);
			return;
		}
		ResourceLocation id = selectedAbility == null ? null : selectedAbility.getSkillId();
		ItemStack stack = nightmareutils$weaponStack();
		int mode = stack == null ? 0 : storedMode(stack, slot);
		WeaponTensuraAbilitySync.bindSlot(slot, selectedPreset, id, mode);
		nightmareutils$loadWeaponPreset();
	}

	/**
	 * All six slot fields are cleared first. A slot with no stored entry, or whose skill no longer
	 * resolves, therefore shows empty instead of keeping the previous preset's skill.
	 */
	private void nightmareutils$loadWeaponPreset() {
		ItemStack stack = nightmareutils$weaponStack();
		if (stack == null) {
			return;
		}
		slot1 = null;
		slot2 = null;
		slot3 = null;
		slot1Instance = null;
		slot2Instance = null;
		slot3Instance = null;
		nightmareutils$applyWeaponSlot(stack, 0);
		nightmareutils$applyWeaponSlot(stack, 1);
		nightmareutils$applyWeaponSlot(stack, 2);
	}

	/**
	 * Slot index 0 fills slot1, 1 fills slot2, and any other index fills slot3.
	 */
	private void nightmareutils$applyWeaponSlot(ItemStack stack, int slot) {
		WeaponItemAbilityStorage.StoredSlot stored = WeaponItemAbilityStorage.getSlot(stack, selectedPreset, slot);
		if (stored == null) {
			return;
		}
		ManasSkill skill = stored.resolveSkill();
		if (skill == null) {
			return;
		}
		ManasSkillInstance instance = nightmareutils$findInstance(skill);
		if (slot == 0) {
			slot1 = skill;
			slot1Instance = instance;
		} else if (slot == 1) {
			slot2 = skill;
			slot2Instance = instance;
		} else {
			slot3 = skill;
			slot3Instance = instance;
		}
	}

	/**
	 * Uses the first listed instance of the skill. If the skill is not in the list, for example
	 * after the tab filter stripped it, a default instance is made so the slot still has one to
	 * show.
	 */
	private ManasSkillInstance nightmareutils$findInstance(ManasSkill skill) {
		return abilities.stream()
				.filter(ability -> ability.getSkill().equals(skill))
				.findFirst()
				.orElseGet(skill::createDefaultInstance);
	}

	/**
	 * Reads the mode stored on the item for selectedPreset; an empty slot counts as mode 0.
	 */
	private int storedMode(ItemStack stack, int slot) {
		WeaponItemAbilityStorage.StoredSlot stored = WeaponItemAbilityStorage.getSlot(stack, selectedPreset, slot);
		return stored == null ? 0 : stored.mode();
	}

	/**
	 * Drops instances with no display name and those whose skill class differs from the open tab:
	 * Skill, Magic or Battlewill.
	 */
	private void nightmareutils$stripWrongAbilityKinds() {
		abilities.removeIf(ability -> {
			if (ability.getDisplayName() == null) {
				return true;
			}
			return switch (abilityType) {
				case SKILL -> !(ability.getSkill() instanceof Skill);
				case MAGIC -> !(ability.getSkill() instanceof Magic);
				case BATTLEWILL -> !(ability.getSkill() instanceof Battlewill);
			};
		});
	}

	/**
	 * The predicate is chosen by the tab at the time of the call. A null skillFilter or
	 * magicFilter accepts every subtype; Battlewill has no sub-filter.
	 */
	private Predicate<ManasSkillInstance> nightmareutils$matchesCurrentTab() {
		return switch (abilityType) {
			case SKILL -> instance -> {
				ManasSkill manasSkill = instance.getSkill();
				if (!(manasSkill instanceof Skill skill)) {
					return false;
				}
				return skillFilter == null || skill.getType() == skillFilter;
			};
			case MAGIC -> instance -> {
				ManasSkill manasSkill = instance.getSkill();
				if (!(manasSkill instanceof Magic magic)) {
					return false;
				}
				return magicFilter == null || magic.getType() == magicFilter;
			};
			case BATTLEWILL -> instance -> instance.getSkill() instanceof Battlewill;
		};
	}

	/**
	 * Returns null unless weapon editing is open, an editing hand is set, a player exists and the
	 * item in that hand is not empty. Callers use null to mean that the screen behaves normally.
	 */
	@Nullable
	private static ItemStack nightmareutils$weaponStack() {
		Player player = Minecraft.getInstance().player;
		if (!WeaponTensuraGuiClient.isEditingWeaponAbilities(player)) {
			return null;
		}
		InteractionHand hand = WeaponTensuraGuiClient.editingHand();
		if (hand == null || player == null) {
			return null;
		}
		ItemStack stack = player.getItemInHand(hand);
		return stack.isEmpty() ? null : stack;
	}
}
