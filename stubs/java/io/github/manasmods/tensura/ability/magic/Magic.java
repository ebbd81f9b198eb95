// Stand-in for Tensura's Magic: a TensuraSkill of one magic type.
package io.github.manasmods.tensura.ability.magic;

import io.github.manasmods.tensura.ability.TensuraSkill;

public abstract class Magic extends TensuraSkill {
    public enum MagicType {
        ELEMENTAL,
        SPIRITUAL,
        SUMMONING,
        HOLY
    }

    private final MagicType type;

    protected Magic(MagicType type) {
        this.type = type;
    }

    public MagicType getType() {
        return type;
    }
}
