// Stand-in for Tensura's TensuraSkillTags: skill tags nightmareutils checks.
package io.github.manasmods.tensura.data;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public final class TensuraSkillTags {
    public static final TagKey<ManasSkill> MAGIC = TagKey.create(SkillAPI.getSkillRegistryKey(), ResourceLocation.fromNamespaceAndPath("tensura", "magic"));
    public static final TagKey<ManasSkill> BATTLEWILL = TagKey.create(SkillAPI.getSkillRegistryKey(), ResourceLocation.fromNamespaceAndPath("tensura", "battlewill"));

    private TensuraSkillTags() {
    }
}
