// Stand-in for Tensura's elemental magic: the spells nightmareutils names that a job casts, registered into ManasCore's skill registry.
package io.github.manasmods.tensura.registry.skill;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.magic.WaterBladeMagic;

import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ElementalMagics {
    public static final DeferredRegister<ManasSkill> MAGICS = DeferredRegister.create(SkillAPI.getSkillRegistryKey(), "tensura");

    public static final DeferredHolder<ManasSkill, WaterBladeMagic> WATER_BLADE = MAGICS.register("water_blade", WaterBladeMagic::new);

    private ElementalMagics() {
    }
}
