// Stand-in for Tensura's TensuraStorages: the existence and ability storages attached to entities, created on first access.
package io.github.manasmods.tensura.storage;

import java.util.Map;
import java.util.WeakHashMap;

import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.storage.ability.AbilityStorage;
import io.github.manasmods.tensura.storage.ability.IAbility;
import io.github.manasmods.tensura.storage.ep.ExistenceStorage;
import io.github.manasmods.tensura.storage.ep.IExistence;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class TensuraStorages {
    private static final Map<LivingEntity, ExistenceStorage> EXISTENCES = new WeakHashMap<>();
    private static final Map<Player, AbilityStorage> ABILITIES = new WeakHashMap<>();

    private TensuraStorages() {
    }

    /** The entity's existence record; a record saved in its persistent data is loaded on first access. */
    public static IExistence getExistenceFrom(LivingEntity entity) {
        return EXISTENCES.computeIfAbsent(entity, holder -> {
            ExistenceStorage storage = new ExistenceStorage(holder);
            CompoundTag saved = holder.getPersistentData().getCompound(ExistenceStorage.KEY);
            if (!saved.isEmpty()) storage.load(saved);
            return storage;
        });
    }

    public static IAbility getAbilityFrom(Player player) {
        return ABILITIES.computeIfAbsent(player, owner -> {
            AbilityStorage storage = new AbilityStorage(owner);
            CompoundTag saved = owner.getPersistentData().getCompound(AbilityStorage.KEY);
            if (!saved.isEmpty()) storage.load(saved);
            return storage;
        });
    }

    /**
     * Keeps a storage's saved form in its holder's persistent data (saved with the entity); on the server it also goes
     * to the holder's client twin, whose storage is then read again on its next access.
     */
    public static void persist(LivingEntity holder, String key, CompoundTag saved) {
        holder.getPersistentData().put(key, saved);
        if (holder.level().isClientSide()) return;
        LivingEntity twin = SkillAPI.standinTwin.apply(holder);
        if (twin == null) return;
        twin.getPersistentData().put(key, saved.copy());
        (key.equals(ExistenceStorage.KEY) ? EXISTENCES : ABILITIES).remove(twin);
    }

    /** Host hook: the entity's storages as they are now, for its save data (Tensura saves them with the entity). */
    public static CompoundTag saveFor(LivingEntity entity) {
        CompoundTag tag = new CompoundTag();
        CompoundTag existence = new CompoundTag();
        ((ExistenceStorage) getExistenceFrom(entity)).save(existence);
        tag.put(ExistenceStorage.KEY, existence);
        if (entity instanceof Player player) {
            CompoundTag ability = new CompoundTag();
            ((AbilityStorage) getAbilityFrom(player)).save(ability);
            tag.put(AbilityStorage.KEY, ability);
        }
        return tag;
    }

    /** Host hook: puts back what saveFor wrote; the storages read it on their next access. */
    public static void loadFor(LivingEntity entity, CompoundTag tag) {
        for (String key : tag.getAllKeys()) {
            entity.getPersistentData().put(key, tag.getCompound(key));
        }
        EXISTENCES.remove(entity);
        ABILITIES.remove(entity);
    }

    /** Starts the entity's existence over: energies, owners and summoner cleared, the rest as asked. */
    public static void resetExistence(LivingEntity entity, boolean resetName, boolean resetAlignment, boolean resetAwakening) {
        IExistence existence = getExistenceFrom(entity);
        existence.setEP(0);
        existence.setMaxEP(0);
        existence.setAura(0);
        existence.setMaxAura(0);
        existence.setMagicule(0);
        existence.setMaxMagicule(0);
        existence.setPermanentOwner(null);
        existence.setTemporaryOwner(null);
        existence.setSummoner(null);
        existence.setSummonedSecond(0);
        if (resetName) existence.setName(null);
        if (resetAlignment) existence.setHumanKill(0);
        if (resetAwakening) {
            existence.setTrueHero(false);
            existence.setTrueDemonLord(false);
            existence.setHeroEgg(false);
            existence.setDemonLordSeed(false);
        }
        existence.markDirty();
    }
}
