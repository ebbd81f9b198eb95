/*
 * Immutable description of one custom awakening: its id, two category flags, three player
 * predicates checked at the start, ready and trigger stages, and a reward action. Instances are
 * built only through Builder. Its defaults make every requirement pass and the reward do nothing,
 * so a type needs to override only what it cares about.
 */
package dev.gartetec.nightmareutils.api.awakening;

import java.util.Objects;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

/**
 * Both flags may be true; the registry then treats the type as hero-like.
 */
public final class CustomAwakeningType {
	public final ResourceLocation id;
	public final boolean heroLike;
	public final boolean demonLordLike;
	public final Predicate<Player> startRequirement;
	public final Predicate<Player> readyRequirement;
	public final Predicate<Player> triggerRequirement;
	public final AwakeningReward reward;

	private CustomAwakeningType(Builder builder) {
		this.id = builder.id;
		this.heroLike = builder.heroLike;
		this.demonLordLike = builder.demonLordLike;
		this.startRequirement = builder.startRequirement;
		this.readyRequirement = builder.readyRequirement;
		this.triggerRequirement = builder.triggerRequirement;
		this.reward = builder.reward;
	}

	public static Builder builder(ResourceLocation id) {
		return new Builder(id);
	}

	/**
	 * Applied once to the player when tryTrigger succeeds, before the awakening is marked.
	 */
	public interface AwakeningReward {
		void apply(Player player);
	}

	public static final class Builder {
		private final ResourceLocation id;
		private boolean heroLike;
		private boolean demonLordLike;
		private Predicate<Player> startRequirement = p -> true;
		private Predicate<Player> readyRequirement = p -> true;
		private Predicate<Player> triggerRequirement = p -> true;
		private AwakeningReward reward = p -> {
		};

		private Builder(ResourceLocation id) {
			// An id is mandatory; a null id fails here with a NullPointerException rather than at
			// registration.
			this.id = Objects.requireNonNull(id, "id");
		}

		public Builder heroLike(boolean value) {
			this.heroLike = value;
			return this;
		}

		public Builder demonLordLike(boolean value) {
			this.demonLordLike = value;
			return this;
		}

		/**
		 * A null argument is ignored and keeps the current predicate, so it cannot erase the
		 * always-true default.
		 */
		public Builder startRequirement(Predicate<Player> value) {
			if (value != null) {
				this.startRequirement = value;
			}
			return this;
		}

		public Builder readyRequirement(Predicate<Player> value) {
			if (value != null) {
				this.readyRequirement = value;
			}
			return this;
		}

		public Builder triggerRequirement(Predicate<Player> value) {
			if (value != null) {
				this.triggerRequirement = value;
			}
			return this;
		}

		public Builder reward(AwakeningReward value) {
			if (value != null) {
				this.reward = value;
			}
			return this;
		}

		public CustomAwakeningType build() {
			return new CustomAwakeningType(this);
		}
	}
}
