/*
 * Registers the built-in awakening type once per process: a demon-lord-like type anyone may start,
 * ready at 100 progress and triggerable at 120, whose reward raises max health and grants levels.
 */
package dev.gartetec.nightmareutils.api.awakening;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;

public final class CustomAwakeningBootstrap {
	public static final ResourceLocation TRUE_TESTING_LORD = ResourceLocation.fromNamespaceAndPath(
			"nightmareutils",
			"true_testing_lord");

	/**
	 * Volatile so the unsynchronized first check sees a value published by another thread; it is
	 * set only after registration.
	 */
	private static volatile boolean initialized;

	private CustomAwakeningBootstrap() {
	}

	public static void initDefaults() {
		if (initialized) {
			return;
		}

		// The second check inside the lock stops two threads that both passed the first check from
		// registering twice.
		synchronized (CustomAwakeningBootstrap.class) {
			if (initialized) {
				return;
			}

			CustomAwakeningRegistry.register(CustomAwakeningType.builder(TRUE_TESTING_LORD)
					.demonLordLike(true)
					.startRequirement(player -> true)
					.readyRequirement(player -> CustomAwakeningPlayerData.getProgress(player, TRUE_TESTING_LORD) >= 100)
					.triggerRequirement(player -> CustomAwakeningPlayerData.getProgress(player, TRUE_TESTING_LORD) >= 120)
					.reward(CustomAwakeningBootstrap::applyTestingLordReward)
					.build());

			initialized = true;
		}
	}

	private static void applyTestingLordReward(Player player) {
		if (!(player instanceof ServerPlayer sp)) {
			return;
		}

		AttributeInstance maxHealth = sp.getAttribute(Attributes.MAX_HEALTH);
		if (maxHealth != null) {
			// Only raises the base and never lowers it: a base of 20 becomes 60, and a base of 80
			// stays 80. Health is then filled to that base value.
			maxHealth.setBaseValue(Math.max(maxHealth.getBaseValue(), 60.0D));
			sp.setHealth((float) maxHealth.getBaseValue());
		}

		sp.giveExperienceLevels(15);
		sp.displayClientMessage(Component.literal("Awakened as " + TRUE_TESTING_LORD), false);
	}
}
