// Stand-in for Tensura's spiritual magic: the summoning of greater elementals nightmareutils names, registered into ManasCore's skill registry.
package io.github.manasmods.tensura.registry.skill;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.magic.Magic;

import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class SpiritualMagics {
    public static final DeferredRegister<ManasSkill> MAGICS = DeferredRegister.create(SkillAPI.getSkillRegistryKey(), "tensura");

    public static final DeferredHolder<ManasSkill, Magic> SUMMON_GREATER_ELEMENTAL =
            MAGICS.register("summon_greater_elemental", () -> new Magic(Magic.MagicType.SPIRITUAL) { });

    private SpiritualMagics() {
    }
}
