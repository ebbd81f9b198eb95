/*
 * Static entry point that other code calls to reach this mod's services. It reads autocast config
 * values, registers autocasters and level tick logic with MobSkillAutocastService, removes
 * registrations by id, and runs reflective skill assists and possession. Each registerAutocaster
 * wraps the adapter, random source and range in a new MobSkillAutocaster, optionally with a cast
 * strategy, and passes it to the service with a gate id and cooldown. Overloads without an id
 * derive one from the gate's path and return no handle, so unregistering them needs that derived
 * id.
 */
package dev.gartetec.nightmareutils.api;

import dev.gartetec.nightmareutils.config.AutocastConfig;
import dev.gartetec.nightmareutils.integration.ReflectiveManascoreMobSkillAdapter;
import dev.gartetec.nightmareutils.integration.ReflectiveManascoreSkillView;
import dev.gartetec.nightmareutils.logic.MobSkillAutocaster;
import dev.gartetec.nightmareutils.logic.ReflectiveSkillBehaviorAssist;
import dev.gartetec.nightmareutils.logic.ReflectiveToggleCycleAssist;
import dev.gartetec.nightmareutils.logic.SkillCastStrategy;
import dev.gartetec.nightmareutils.logic.TensuraMobilityAssist;
import dev.gartetec.nightmareutils.service.MobSkillAutocastService;

import java.util.Set;
import java.util.function.Predicate;
import java.util.random.RandomGenerator;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;

/**
 * Entry point for other mods to register autocast rules.
 */
public final class NightmareUtilsApi {
    private NightmareUtilsApi() {
    }

    /**
     * Each accessor calls AutocastConfig.get() again, and the sets are returned straight from the
     * config's fields.
     */
    public static AutocastConfig autocastConfig() {
        return AutocastConfig.get();
    }

    public static Set<String> autocastFastCooldownPaths() {
        return autocastConfig().fastCooldownPaths;
    }

    public static Set<String> autocastCarefulCastPaths() {
        return autocastConfig().carefulCastPaths;
    }

    public static int autocastCarefulMinCooldownTicks() {
        return autocastConfig().carefulMinCooldownTicks;
    }

    /**
     * This value is in blocks, while the registration methods take a squared range.
     */
    public static double autocastCarefulMaxRangeBlocks() {
        return autocastConfig().carefulMaxRangeBlocks;
    }

    /**
     * maxRangeSq is a squared distance, so a reach of 16 blocks is 256. The derived id uses only
     * the gate's path, so gates in different namespaces with the same path derive the same id.
     */
    public static void registerAutocaster(
            Predicate<Mob> mobSelector,
            MobSkillAdapter skillAdapter,
            RandomGenerator random,
            double maxRangeSq,
            ResourceLocation gateId,
            int cooldownTicks
    ) {
        registerAutocaster(defaultRegistrationId(gateId), mobSelector, skillAdapter, random, maxRangeSq, gateId, cooldownTicks);
    }

    /**
     * Register with an explicit registration id.
     */
    public static RegistrationHandle registerAutocaster(
            ResourceLocation registrationId,
            Predicate<Mob> mobSelector,
            MobSkillAdapter skillAdapter,
            RandomGenerator random,
            double maxRangeSq,
            ResourceLocation gateId,
            int cooldownTicks
    ) {
        return MobSkillAutocastService.register(
                registrationId,
                mobSelector,
                new MobSkillAutocaster(skillAdapter, random, maxRangeSq),
                gateId,
                cooldownTicks
        );
    }

    /**
     * Register with a custom cast pipeline.
     */
    public static void registerAutocaster(
            Predicate<Mob> mobSelector,
            MobSkillAdapter skillAdapter,
            RandomGenerator random,
            double maxRangeSq,
            ResourceLocation gateId,
            int cooldownTicks,
            SkillCastStrategy castStrategy
    ) {
        // The custom_ prefix keeps this id apart from the default overload's id for the same gate;
        // gate mymod:fire gives nightmareutils:autocaster/custom_fire.
        registerAutocaster(ResourceLocation.fromNamespaceAndPath("nightmareutils", "autocaster/custom_" + gateId.getPath()),
                mobSelector, skillAdapter, random, maxRangeSq, gateId, cooldownTicks, castStrategy);
    }

    public static RegistrationHandle registerAutocaster(
            ResourceLocation registrationId,
            Predicate<Mob> mobSelector,
            MobSkillAdapter skillAdapter,
            RandomGenerator random,
            double maxRangeSq,
            ResourceLocation gateId,
            int cooldownTicks,
            SkillCastStrategy castStrategy
    ) {
        return MobSkillAutocastService.register(
                registrationId,
                mobSelector,
                new MobSkillAutocaster(skillAdapter, random, maxRangeSq, castStrategy),
                gateId,
                cooldownTicks
        );
    }

    /**
     * Reflective Manascore bridge: callers supply owner and skill predicates.
     */
    public static void registerReflectiveManascoreAutocaster(
            Predicate<Mob> mobSelector,
            Predicate<LivingEntity> skillOwnerFilter,
            Predicate<ResourceLocation> skillFilter,
            RandomGenerator random,
            double maxRangeSq,
            ResourceLocation gateId,
            int cooldownTicks
    ) {
        // Builds a reflective adapter from the owner and skill predicates and registers it under
        // the default derived id.
        registerAutocaster(
                mobSelector,
                new ReflectiveManascoreMobSkillAdapter(skillOwnerFilter, skillFilter),
                random,
                maxRangeSq,
                gateId,
                cooldownTicks
        );
    }

    public static RegistrationHandle registerLevelTickLogic(ResourceLocation id, LevelTickLogic logic) {
        return MobSkillAutocastService.registerLevelTickLogic(id, logic);
    }

    public static boolean unregister(ResourceLocation id) {
        return MobSkillAutocastService.unregister(id);
    }

    /**
     * The mob's known skill ids are read by reflection and handed to TensuraMobilityAssist along
     * with the mob and target.
     */
    public static void tickReflectiveTensuraMobilityAssist(LivingEntity mob, LivingEntity target) {
        TensuraMobilityAssist.tick(mob, target, ReflectiveManascoreSkillView.knownSkillIds(mob));
    }

    /**
     * Reflective toggle + hold assist for Manas skills.
     */
    public static void tickReflectiveToggleAndHoldAssist(
            LivingEntity mob,
            LivingEntity target,
            ResourceLocation alwaysToggleSkill,
            ResourceLocation holdSkill,
            int holdMode,
            String nbtPrefix
    ) {
        ReflectiveSkillBehaviorAssist.tickToggleAndHoldAssist(mob, target, alwaysToggleSkill, holdSkill, holdMode, nbtPrefix);
    }

    /**
     * Reflective periodic toggle cycling for Manascore skills.
     */
    public static boolean tickReflectiveToggleCycleAssist(
            LivingEntity mob,
            int intervalTicks,
            Predicate<ResourceLocation> skillFilter,
            Set<String> denyTogglePaths
    ) {
        // Returns whatever the toggle cycle assist reports for this tick.
        return ReflectiveToggleCycleAssist.tickToggleCycle(mob, intervalTicks, skillFilter, denyTogglePaths);
    }

    /**
     * Attempts possession of the target using the supplied skill instance and options.
     */
    public static boolean tryPossessWithPolicy(
            Player owner,
            LivingEntity target,
            Object skillInstance,
            PossessionOptions options
    ) {
        return PossessionUtil.tryPossess(owner, target, skillInstance, options);
    }

    /**
     * Gate mymod:fire gives nightmareutils:autocaster/default_fire.
     */
    private static ResourceLocation defaultRegistrationId(ResourceLocation gateId) {
        return ResourceLocation.fromNamespaceAndPath("nightmareutils", "autocaster/default_" + gateId.getPath());
    }

}
