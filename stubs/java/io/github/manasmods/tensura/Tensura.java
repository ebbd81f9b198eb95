// Stand-in for Tensura's mod start: what Tensura sets up on the mod bus, as far as nightmareutils reaches it.
package io.github.manasmods.tensura;

import java.util.List;
import java.util.Map;

import io.github.manasmods.tensura.command.TensuraCommands;
import io.github.manasmods.tensura.data.TensuraTags;
import io.github.manasmods.tensura.network.c2s.RequestAbilityModeChangePacket;
import io.github.manasmods.tensura.race.TensuraRaces;
import io.github.manasmods.tensura.registry.attribute.TensuraMobEffects;
import io.github.manasmods.tensura.registry.entity.MonsterEntityTypes;
import io.github.manasmods.tensura.registry.entity.TensuraEntityTypes;
import io.github.manasmods.tensura.registry.item.misc.TensuraDataComponents;
import io.github.manasmods.tensura.registry.item.misc.TensuraMaterialItems;
import io.github.manasmods.tensura.registry.skill.ElementalMagics;
import io.github.manasmods.tensura.registry.skill.ExtraSkills;
import io.github.manasmods.tensura.registry.skill.SpiritualMagics;
import io.github.manasmods.tensura.registry.skill.UniqueSkills;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.world.TensuraGameRules;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.enchantment.Enchantment;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class Tensura {
    /** Tensura's data pack holds the Tsukumogami enchantment and its tag; here they are registered and bound at start. */
    private static final DeferredRegister<Enchantment> ENCHANTMENTS = DeferredRegister.create(Registries.ENCHANTMENT, "tensura");
    private static final DeferredHolder<Enchantment, Enchantment> TSUKUMOGAMI = ENCHANTMENTS.register("tsukumogami",
            () -> new Enchantment(MutableComponent.create(new TranslatableContents("enchantment.tensura.tsukumogami", "Tsukumogami",
                    new Object[0])), 1));

    private Tensura() {
    }

    /** Called by the host with the mod bus before the registry events are posted (as NeoForge constructs Tensura). */
    public static void init(IEventBus modBus) {
        UniqueSkills.SKILLS.register(modBus);
        ExtraSkills.SKILLS.register(modBus);
        SpiritualMagics.MAGICS.register(modBus);
        ElementalMagics.MAGICS.register(modBus);
        TensuraMobEffects.EFFECTS.register(modBus);
        TensuraRaces.RACES.register(modBus);
        MonsterEntityTypes.ENTITY_TYPES.register(modBus);
        TensuraEntityTypes.ENTITY_TYPES.register(modBus);
        TensuraDataComponents.COMPONENTS.register(modBus);
        TensuraMaterialItems.ITEMS.register(modBus);
        ENCHANTMENTS.register(modBus);
        modBus.addListener(RegisterEvent.class, Tensura::bindEnchantmentTags);
        modBus.addListener(EntityAttributeCreationEvent.class, Tensura::onAttributes);
        modBus.addListener(RegisterPayloadHandlersEvent.class, event -> event.registrar("tensura").versioned("1")
                .playToServer(RequestAbilityModeChangePacket.TYPE, RequestAbilityModeChangePacket.STREAM_CODEC,
                        RequestAbilityModeChangePacket::handle));
        NeoForge.EVENT_BUS.addListener(RegisterCommandsEvent.class, event -> TensuraCommands.register(event.getDispatcher()));
        NeoForge.EVENT_BUS.addListener(LivingDeathEvent.class, Tensura::countHumanKill);
        TensuraGameRules.init();
    }

    private static void onAttributes(EntityAttributeCreationEvent event) {
        for (EntityType<? extends Monster> monster : List.<EntityType<? extends Monster>>of(MonsterEntityTypes.IFRIT.get(),
                MonsterEntityTypes.UNDINE.get(), MonsterEntityTypes.SYLPHIDE.get(), MonsterEntityTypes.WAR_GNOME.get(),
                MonsterEntityTypes.AKASH.get(), MonsterEntityTypes.LESSER_DAEMON.get(), MonsterEntityTypes.GREATER_DAEMON.get())) {
            event.put(monster, Monster.createMonsterAttributes().build());
        }
    }

    @SuppressWarnings("unchecked")
    private static void bindEnchantmentTags(RegisterEvent event) {
        if (event.getRegistryKey().equals(Registries.ENCHANTMENT)) {
            MappedRegistry<Enchantment> registry = (MappedRegistry<Enchantment>) event.getRegistry();
            registry.bindTags(Map.of(TensuraTags.Enchantments.TSUKUMOGAMI, List.of(registry.getHolderOrThrow(TSUKUMOGAMI.getKey()))));
        }
    }

    /** A player killed by a living entity counts as a human kill of the killer. */
    private static void countHumanKill(LivingDeathEvent event) {
        if (event.getEntity() instanceof Player && event.getSource().getEntity() instanceof LivingEntity killer) {
            IExistence existence = TensuraStorages.getExistenceFrom(killer);
            existence.setHumanKill(existence.getHumanKill() + 1);
            existence.markDirty();
        }
    }
}
