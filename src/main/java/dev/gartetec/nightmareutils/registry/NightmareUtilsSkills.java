/*
 * Registers eleven skills into the ManasCore skill registry under the nightmareutils namespace.
 * Each holder's path becomes the skill's id, for example nightmareutils:charm_test, and that is
 * the id other code resolves through SkillAPI.getSkillRegistry(). Constructors run only when the
 * registry is filled, after register has attached the register to the mod bus.
 */
package dev.gartetec.nightmareutils.registry;

import dev.gartetec.nightmareutils.skill.BlockBreakTestSkill;
import dev.gartetec.nightmareutils.skill.BlockPlaceTestSkill;
import dev.gartetec.nightmareutils.skill.CharmTestSkill;
import dev.gartetec.nightmareutils.skill.MimicryTestSkill;
import dev.gartetec.nightmareutils.skill.ParticleShapeTestSkill;
import dev.gartetec.nightmareutils.skill.PossessionCopyTestSkill;
import dev.gartetec.nightmareutils.skill.PossessionTestSkill;
import dev.gartetec.nightmareutils.skill.ProgrammableMenuTestSkill;
import dev.gartetec.nightmareutils.skill.SentientDisintegrateSkill;
import dev.gartetec.nightmareutils.skill.SentientSkill;
import dev.gartetec.nightmareutils.skill.SpectatorTestSkill;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class NightmareUtilsSkills {
    /**
     * The registry key comes from SkillAPI rather than a vanilla registry, so these skills live
     * only in ManasCore's registry.
     */
    private static final DeferredRegister<ManasSkill> SKILLS =
            DeferredRegister.create(SkillAPI.getSkillRegistryKey(), "nightmareutils");

    public static final DeferredHolder<ManasSkill, SentientSkill> SENTIENT =
            SKILLS.register("sentient", SentientSkill::new);

    /**
     * The path has no underscore, so this skill's id is nightmareutils:sentientdisintegrate
     * exactly.
     */
    public static final DeferredHolder<ManasSkill, SentientDisintegrateSkill> SENTIENT_DISINTEGRATE =
            SKILLS.register("sentientdisintegrate", SentientDisintegrateSkill::new);

    public static final DeferredHolder<ManasSkill, CharmTestSkill> CHARM_TEST =
            SKILLS.register("charm_test", CharmTestSkill::new);

    public static final DeferredHolder<ManasSkill, PossessionTestSkill> POSSESSION_TEST =
            SKILLS.register("possession_test", PossessionTestSkill::new);

    public static final DeferredHolder<ManasSkill, PossessionCopyTestSkill> POSSESSION_COPY_TEST =
            SKILLS.register("possession_copy_test", PossessionCopyTestSkill::new);

    public static final DeferredHolder<ManasSkill, BlockPlaceTestSkill> BLOCK_PLACE_TEST =
            SKILLS.register("block_place_test", BlockPlaceTestSkill::new);

    public static final DeferredHolder<ManasSkill, BlockBreakTestSkill> BLOCK_BREAK_TEST =
            SKILLS.register("block_break_test", BlockBreakTestSkill::new);

    public static final DeferredHolder<ManasSkill, ParticleShapeTestSkill> PARTICLE_SHAPE_TEST =
            SKILLS.register("particle_shape_test", ParticleShapeTestSkill::new);

    public static final DeferredHolder<ManasSkill, MimicryTestSkill> MIMICRY_TEST =
            SKILLS.register("mimicry_test", MimicryTestSkill::new);

    public static final DeferredHolder<ManasSkill, ProgrammableMenuTestSkill> PROGRAMMABLE_MENU_TEST =
            SKILLS.register("programmable_menu_test", ProgrammableMenuTestSkill::new);

    public static final DeferredHolder<ManasSkill, SpectatorTestSkill> SPECTATOR_TEST =
            SKILLS.register("spectator_test", SpectatorTestSkill::new);

    private NightmareUtilsSkills() {
    }

    /**
     * Call once on the mod event bus during setup; until it runs, none of the holders can be
     * resolved.
     */
    public static void register(IEventBus modEventBus) {
        SKILLS.register(modEventBus);
    }
}
