// Stand-in for Tensura's TensuraGameRules: the skill-griefing game rule.
package io.github.manasmods.tensura.world;

import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;

public final class TensuraGameRules {
    public static GameRules.Key<GameRules.BooleanValue> SKILL_GRIEF;

    private TensuraGameRules() {
    }

    /** Registers the rules; Tensura does this at start, before any level exists. */
    public static void init() {
        SKILL_GRIEF = GameRules.register("tensuraSkillGrief", GameRules.Category.MISC, GameRules.BooleanValue.create(true));
    }

    public static boolean canSkillGrief(Level level) {
        return level.getGameRules().getBoolean(SKILL_GRIEF);
    }
}
