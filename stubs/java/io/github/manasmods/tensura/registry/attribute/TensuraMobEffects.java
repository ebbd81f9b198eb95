// Stand-in for Tensura's mob effects: the poisons nightmareutils names, registered into BuiltInRegistries.MOB_EFFECT.
package io.github.manasmods.tensura.registry.attribute;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class TensuraMobEffects {
    public static final DeferredRegister<MobEffect> EFFECTS = DeferredRegister.create(Registries.MOB_EFFECT, "tensura");

    public static final DeferredHolder<MobEffect, MobEffect> MAGICULE_POISON =
            EFFECTS.register("magicule_poison", () -> new MobEffect(MobEffectCategory.HARMFUL, 0x7A3FA8) { });
    public static final DeferredHolder<MobEffect, MobEffect> FATAL_POISON =
            EFFECTS.register("fatal_poison", () -> new MobEffect(MobEffectCategory.HARMFUL, 0x2E5E1E) { });

    private TensuraMobEffects() {
    }
}
