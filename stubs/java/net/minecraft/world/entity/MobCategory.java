// Stand-in for Minecraft's MobCategory: the spawn category of an entity type.
package net.minecraft.world.entity;

public enum MobCategory {
    MONSTER("monster", false),
    CREATURE("creature", true),
    AMBIENT("ambient", true),
    WATER_CREATURE("water_creature", true),
    WATER_AMBIENT("water_ambient", true),
    /**
     * Lacks Minecraft's AXOLOTLS and UNDERGROUND_WATER_CREATURE categories and spawn caps.
     */
    MISC("misc", true);

    private final String name;
    private final boolean isFriendly;

    MobCategory(String name, boolean isFriendly) {
        this.name = name;
        this.isFriendly = isFriendly;
    }

    public String getName() {
        return name;
    }

    public boolean isFriendly() {
        return isFriendly;
    }
}
