/*
 * Makes sure a living entity's learned, usable, non-passive skills are switched on, reaching the
 * skill library only through reflection. ensure fetches the entity's skill storage and walks its
 * learned instances. It drops those rejected by the filter or by EntitySkillUsePolicy. For each
 * remaining skill it runs the toggle step and then the pressed-rule step, both resolving methods
 * by name through the call helpers.
 */
package dev.gartetec.nightmareutils.logic;

import dev.gartetec.nightmareutils.api.EntitySkillUsePolicy;
import dev.gartetec.nightmareutils.config.PressedToggleEnsureRule;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.function.Predicate;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

/**
 * 仅「开启」入口：通过反射对实体已学会、可使用且非被动的 Manas 技能确保其处于开启状态。
 * <ul>
 *   <li>{@code canBeToggled} 为真且尚未开启时，调用 {@code setToggled(true)} 与 {@code onToggleOn}</li>
 *   <li>匹配 {@link PressedToggleEnsureRule} 的技能：不在冷却、可交互且规则标签未置位时，补调一次 {@code onPressed}</li>
 * </ul>
 */
public final class ReflectiveToggleOnOnlyAssist {

    private ReflectiveToggleOnOnlyAssist() {
    }

    public static void ensure(
            LivingEntity mob,
            Predicate<ResourceLocation> skillFilter,
            Iterable<PressedToggleEnsureRule> pressedRules
    ) {
        // Absent or dead entities and the client side are skipped, so skills are changed only on
        // the server copy.
        if (mob == null || !mob.isAlive() || mob.level().isClientSide()) {
            return;
        }

        // One try wraps the whole loop, so a reflective failure on any skill, including a missing
        // library class, silently ends the pass for every skill after it.
        try {
            Object skills = skillApiGetSkillsFrom(mob);

            @SuppressWarnings("unchecked")
            Collection<?> learned = (Collection<?>) call(skills, "getLearnedSkills");

            for (Object inst : learned) {
                Object skill = call(inst, "getSkill");
                ResourceLocation id = (ResourceLocation) call(skill, "getRegistryName");
                if (id == null) {
                    continue;
                }
                if (!skillFilter.test(id)) {
                    continue;
                }
                if (!EntitySkillUsePolicy.isLearnedForUse(inst)) {
                    continue;
                }
                if (EntitySkillUsePolicy.isPassiveOrAmbientSkill(id, skill)) {
                    continue;
                }

                ensureManasToggleOn(skill, inst, mob);
                ensurePressedTagOn(skill, inst, mob, id, pressedRules);
            }
        } catch (Exception ignored) {
        }
    }

    private static void ensureManasToggleOn(Object skill, Object inst, LivingEntity mob) throws Exception {
        boolean canToggle = (boolean) call(skill, "canBeToggled",
                inst.getClass(), inst, LivingEntity.class, mob);
        if (!canToggle) {
            return;
        }
        // Skills that are already on are left alone, so repeated calls do not fire onToggleOn
        // again.
        if ((boolean) call(inst, "isToggled")) {
            return;
        }
        call(inst, "setToggled",
                boolean.class, true);
        call(inst, "onToggleOn",
                LivingEntity.class, mob);
    }

    private static void ensurePressedTagOn(Object skill, Object inst, LivingEntity mob,
            ResourceLocation id, Iterable<PressedToggleEnsureRule> pressedRules) throws Exception {
        if (pressedRules == null) {
            return;
        }
        // Rules with a null or blank tagKey are skipped. Only the first remaining rule whose
        // skillId equals this id is acted on, because every branch below returns, so later rules
        // for the same id are never checked.
        for (PressedToggleEnsureRule rule : pressedRules) {
            if (rule == null || rule.tagKey == null || rule.tagKey.isBlank()) {
                continue;
            }
            if (!id.equals(rule.skillId)) {
                continue;
            }

            // onCoolDown is called with 0. A cooling or non-interactable skill ends the check
            // without a press.
            if ((boolean) call(inst, "onCoolDown", int.class, 0)) {
                return;
            }
            if (!(boolean) call(inst, "canInteractSkill", LivingEntity.class, mob)) {
                return;
            }

            CompoundTag tag = (CompoundTag) call(inst, "getOrCreateTag");
            // This class only reads the tag and never writes it, so onPressed fires again on each
            // ensure call while the tag stays false and the other checks pass.
            if (tag.getBoolean(rule.tagKey)) {
                return;
            }

            invokeBestEffortOnPressed(skill, inst, mob);
            return;
        }
    }

    private static void invokeBestEffortOnPressed(Object skill, Object inst, LivingEntity mob) throws Exception {
        try {
            // The instance method onPressed(LivingEntity, int, int) is tried first, with zeros.
            // Only a missing method falls through; an exception thrown inside it propagates.
            Method instPressed = inst.getClass().getMethod("onPressed",
                    LivingEntity.class, int.class, int.class);
            instPressed.invoke(inst, mob, 0, 0);
            return;
        } catch (NoSuchMethodException ignored) {
        }

        // 实例上没有 onPressed 时，退回到技能本身的 onPressed(instance, entity, int, int)
        for (Method m : skill.getClass().getMethods()) {
            if (!m.getName().equals("onPressed")) {
                continue;
            }
            Class<?>[] p = m.getParameterTypes();
            if (p.length != 4) {
                continue;
            }
            // Among the skill's public four-argument onPressed methods, the first whose second
            // parameter accepts the entity is invoked as (instance, entity, 0, 0). Which one that
            // is follows getMethods order. If none matches, no press happens.
            if (p[1].isAssignableFrom(mob.getClass()) || p[1].isAssignableFrom(LivingEntity.class)) {
                m.invoke(skill, inst, mob, 0, 0);
                return;
            }
        }
    }

    private static Object skillApiGetSkillsFrom(LivingEntity mob) throws Exception {
        Class<?> clazz = Class.forName("io.github.manasmods.manascore.skill.api.SkillAPI");
        Method m = clazz.getMethod("getSkillsFrom", LivingEntity.class);
        return m.invoke(null, mob);
    }

    /**
     * 参数按「类型, 值」成对传入。
     */
    private static Object call(Object target, String method, Object... args) throws Exception {
        // Arguments arrive as (type, value) pairs, so there are args.length / 2 slots: (int.class,
        // 0) becomes types [int] and values [0]. getMethod finds only public methods with exactly
        // these parameter types.
        Class<?>[] types = new Class<?>[args.length / 2];
        Object[] vals = new Object[args.length / 2];
        int j = 0;
        for (int i = 0; i < args.length; i += 2, j++) {
            types[j] = (Class<?>) args[i];
            vals[j] = args[i + 1];
        }
        Method m = target.getClass().getMethod(method, types);
        return m.invoke(target, vals);
    }

    private static Object call(Object target, String method) throws Exception {
        Method m = target.getClass().getMethod(method);
        return m.invoke(target);
    }

}
