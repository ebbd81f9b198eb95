// Stand-in for Tensura's RaceConfig: the configured values of a race.
package io.github.manasmods.tensura.config.race;

public final class RaceConfig {
    private RaceConfig() {
    }

    /** A race's stats, each the bonus it gives over a plain player (size included). */
    public static final class Default {
        private final double size;
        private final double maxHealth;
        private final double maxSpiritualHealth;
        private final double attack;
        private final double attackSpeed;
        private final double knockbackResistance;
        private final double movementSpeed;
        private final double swimSpeed;

        public Default(double size, double maxHealth, double maxSpiritualHealth, double attack, double attackSpeed,
                       double knockbackResistance, double movementSpeed, double swimSpeed) {
            this.size = size;
            this.maxHealth = maxHealth;
            this.maxSpiritualHealth = maxSpiritualHealth;
            this.attack = attack;
            this.attackSpeed = attackSpeed;
            this.knockbackResistance = knockbackResistance;
            this.movementSpeed = movementSpeed;
            this.swimSpeed = swimSpeed;
        }

        public double getSize() { return size; }
        public double getMaxHealth() { return maxHealth; }
        public double getMaxSpiritualHealth() { return maxSpiritualHealth; }
        public double getAttack() { return attack; }
        public double getAttackSpeed() { return attackSpeed; }
        public double getKnockbackResistance() { return knockbackResistance; }
        public double getMovementSpeed() { return movementSpeed; }
        public double getSwimSpeed() { return swimSpeed; }
    }
}
