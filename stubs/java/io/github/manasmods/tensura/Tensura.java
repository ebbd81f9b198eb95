// Stand-in for Tensura's mod start: what Tensura sets up on the mod bus, as far as nightmareutils reaches it.
package io.github.manasmods.tensura;

import java.util.List;

import io.github.manasmods.tensura.command.TensuraCommands;
import io.github.manasmods.tensura.entity.monster.SpiritEntity;
import io.github.manasmods.tensura.network.c2s.RequestAbilityModeChangePacket;
import io.github.manasmods.tensura.registry.entity.MonsterEntityTypes;
import io.github.manasmods.tensura.registry.entity.TensuraEntityTypes;
import io.github.manasmods.tensura.registry.item.TensuraMaterialItems;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.item.misc.TensuraDataComponents;
import io.github.manasmods.tensura.registry.magic.ElementalMagics;
import io.github.manasmods.tensura.registry.magic.SpiritualMagics;
import io.github.manasmods.tensura.registry.race.TensuraRaces;
import io.github.manasmods.tensura.registry.skill.ExtraSkills;
import io.github.manasmods.tensura.registry.skill.UniqueSkills;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.world.TensuraGameRules;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.DeferredHolder;

public final class Tensura {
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
        modBus.addListener(EntityAttributeCreationEvent.class, Tensura::onAttributes);
        modBus.addListener(RegisterPayloadHandlersEvent.class, event -> event.registrar("tensura").versioned("1")
                .playToServer(RequestAbilityModeChangePacket.TYPE, RequestAbilityModeChangePacket.STREAM_CODEC,
                        RequestAbilityModeChangePacket::handle));
        NeoForge.EVENT_BUS.addListener(RegisterCommandsEvent.class, event -> TensuraCommands.register(event.getDispatcher()));
        NeoForge.EVENT_BUS.addListener(LivingDeathEvent.class, Tensura::countHumanKill);
        TensuraGameRules.init();
    }

    private static void onAttributes(EntityAttributeCreationEvent event) {
        for (DeferredHolder<EntityType<?>, EntityType<SpiritEntity>> spirit : List.of(MonsterEntityTypes.IFRIT,
                MonsterEntityTypes.UNDINE, MonsterEntityTypes.SYLPHIDE, MonsterEntityTypes.WAR_GNOME, MonsterEntityTypes.AKASH)) {
            event.put(spirit.get(), Monster.createMonsterAttributes().build());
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
