/*
 * Immutable settings for PossessionUtil.tryPossess, built through a builder that raises numeric
 * inputs to a floor. The four multipliers and usableOnGolem feed the canPossess check,
 * bodyDespawnTicks feeds turnSpiritual, the two copy caps feed possess, and
 * defaultTemporaryCopyTicks with transferPolicy govern copying the target's skills afterwards.
 */
package dev.gartetec.nightmareutils.api;

public final class PossessionOptions {
    public final double resistanceMultiplier;
    public final double hpMultiplier;
    public final double shpMultiplier;
    public final double epMultiplier;
    public final boolean usableOnGolem;
    public final int bodyDespawnTicks;
    public final double maxAttackCopy;
    public final double maxHealthCopy;
    public final boolean bypassCanPossessCheck;
    public final int defaultTemporaryCopyTicks;
    public final PossessionTransferPolicy transferPolicy;

    /**
     * Copies every builder field, so later builder calls do not change options already built.
     */
    private PossessionOptions(Builder builder) {
        this.resistanceMultiplier = builder.resistanceMultiplier;
        this.hpMultiplier = builder.hpMultiplier;
        this.shpMultiplier = builder.shpMultiplier;
        this.epMultiplier = builder.epMultiplier;
        this.usableOnGolem = builder.usableOnGolem;
        this.bodyDespawnTicks = builder.bodyDespawnTicks;
        this.maxAttackCopy = builder.maxAttackCopy;
        this.maxHealthCopy = builder.maxHealthCopy;
        this.bypassCanPossessCheck = builder.bypassCanPossessCheck;
        this.defaultTemporaryCopyTicks = builder.defaultTemporaryCopyTicks;
        this.transferPolicy = builder.transferPolicy;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        /**
         * Defaults apply to any setter not called; 20 * 60 ticks is one minute at the game's 20
         * ticks per second.
         */
        private double resistanceMultiplier = 0.5D;
        private double hpMultiplier = 0.95D;
        private double shpMultiplier = 0.95D;
        private double epMultiplier = 1.0D;
        private boolean usableOnGolem = true;
        private int bodyDespawnTicks = 20 * 60;
        private double maxAttackCopy = 25.0D;
        private double maxHealthCopy = 200.0D;
        /**
         * When true, tryPossess never calls canPossess, so the multipliers and usableOnGolem go
         * unused.
         */
        private boolean bypassCanPossessCheck = false;
        private int defaultTemporaryCopyTicks = 20 * 60;
        private PossessionTransferPolicy transferPolicy = PossessionPolicies.keepVanillaTiming();

        private Builder() {
        }

        public Builder resistanceMultiplier(double value) {
            // Multipliers are floored at 0; a negative input becomes 0 rather than throwing.
            this.resistanceMultiplier = Math.max(0.0D, value);
            return this;
        }

        public Builder hpMultiplier(double value) {
            this.hpMultiplier = Math.max(0.0D, value);
            return this;
        }

        public Builder shpMultiplier(double value) {
            this.shpMultiplier = Math.max(0.0D, value);
            return this;
        }

        public Builder epMultiplier(double value) {
            this.epMultiplier = Math.max(0.0D, value);
            return this;
        }

        public Builder usableOnGolem(boolean value) {
            this.usableOnGolem = value;
            return this;
        }

        public Builder bodyDespawnTicks(int value) {
            // Tick counts are floored at 1, so 0 or a negative value becomes 1 tick.
            this.bodyDespawnTicks = Math.max(1, value);
            return this;
        }

        public Builder maxAttackCopy(double value) {
            // Copy caps are floored at 1.0.
            this.maxAttackCopy = Math.max(1.0D, value);
            return this;
        }

        public Builder maxHealthCopy(double value) {
            this.maxHealthCopy = Math.max(1.0D, value);
            return this;
        }

        public Builder bypassCanPossessCheck(boolean value) {
            this.bypassCanPossessCheck = value;
            return this;
        }

        public Builder defaultTemporaryCopyTicks(int value) {
            this.defaultTemporaryCopyTicks = Math.max(1, value);
            return this;
        }

        public Builder transferPolicy(PossessionTransferPolicy value) {
            // A null policy is ignored and the current one kept, so build never yields a null
            // transferPolicy.
            if (value != null) {
                this.transferPolicy = value;
            }
            return this;
        }

        public PossessionOptions build() {
            return new PossessionOptions(this);
        }
    }
}
