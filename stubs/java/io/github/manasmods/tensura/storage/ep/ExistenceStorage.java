// Stand-in for Tensura's ExistenceStorage: the existence record kept per living entity, saved into its persistent data.
package io.github.manasmods.tensura.storage.ep;

import java.util.UUID;

import io.github.manasmods.tensura.storage.TensuraStorages;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;

public class ExistenceStorage implements IExistence {
    /** Key of the saved record in the holder's persistent data. */
    public static final String KEY = "tensura:existence";

    private final LivingEntity holder;
    private String name;
    private double ep;
    private double maxEP;
    private double aura;
    private double maxAura;
    private double magicule;
    private double maxMagicule;
    private int humanKill;
    private UUID permanentOwner;
    private UUID temporaryOwner;
    private UUID summoner;
    private int summonedSecond;
    private boolean nameable = true;
    private boolean trueHero;
    private boolean trueDemonLord;
    private boolean heroEgg;
    private boolean demonLordSeed;

    public ExistenceStorage(LivingEntity holder) {
        this.holder = holder;
    }

    public LivingEntity getHolder() {
        return holder;
    }

    protected LivingEntity getOwner() {
        return holder;
    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public double getEP() { return ep; }
    public void setEP(double ep) { this.ep = ep; }
    public void setMaxEP(double maxEP) { this.maxEP = maxEP; }
    public double getAura() { return aura; }
    public void setAura(double aura) { this.aura = aura; }
    public double getMaxAura() { return maxAura; }
    public void setMaxAura(double maxAura) { this.maxAura = maxAura; }
    public double getMagicule() { return magicule; }
    public void setMagicule(double magicule) { this.magicule = magicule; }
    public double getMaxMagicule() { return maxMagicule; }
    public void setMaxMagicule(double maxMagicule) { this.maxMagicule = maxMagicule; }
    public int getHumanKill() { return humanKill; }
    public void setHumanKill(int humanKill) { this.humanKill = humanKill; }
    public UUID getPermanentOwner() { return permanentOwner; }
    public void setPermanentOwner(UUID owner) { this.permanentOwner = owner; }
    public UUID getTemporaryOwner() { return temporaryOwner; }
    public void setTemporaryOwner(UUID owner) { this.temporaryOwner = owner; }
    public UUID getSummoner() { return summoner; }
    public void setSummoner(UUID summoner) { this.summoner = summoner; }
    public int getSummonedSecond() { return summonedSecond; }
    public void setSummonedSecond(int seconds) { this.summonedSecond = seconds; }
    public void setNameable(boolean nameable) { this.nameable = nameable; }
    public boolean isTrueHero() { return trueHero; }
    public void setTrueHero(boolean value) { this.trueHero = value; }
    public boolean isTrueDemonLord() { return trueDemonLord; }
    public void setTrueDemonLord(boolean value) { this.trueDemonLord = value; }
    public boolean isHeroEgg() { return heroEgg; }
    public void setHeroEgg(boolean value) { this.heroEgg = value; }
    public boolean isDemonLordSeed() { return demonLordSeed; }
    public void setDemonLordSeed(boolean value) { this.demonLordSeed = value; }

    /** Saves the record with the entity (and into its client twin). */
    public void markDirty() {
        CompoundTag tag = new CompoundTag();
        save(tag);
        TensuraStorages.persist(holder, KEY, tag);
    }

    public void save(CompoundTag tag) {
        if (name != null) tag.putString("name", name);
        tag.putDouble("ep", ep);
        tag.putDouble("maxEP", maxEP);
        tag.putDouble("aura", aura);
        tag.putDouble("maxAura", maxAura);
        tag.putDouble("magicule", magicule);
        tag.putDouble("maxMagicule", maxMagicule);
        tag.putInt("humanKill", humanKill);
        if (permanentOwner != null) tag.putUUID("permanentOwner", permanentOwner);
        if (temporaryOwner != null) tag.putUUID("temporaryOwner", temporaryOwner);
        if (summoner != null) tag.putUUID("summoner", summoner);
        tag.putInt("summonedSecond", summonedSecond);
        tag.putBoolean("nameable", nameable);
        tag.putBoolean("trueHero", trueHero);
        tag.putBoolean("trueDemonLord", trueDemonLord);
        tag.putBoolean("heroEgg", heroEgg);
        tag.putBoolean("demonLordSeed", demonLordSeed);
    }

    public void load(CompoundTag tag) {
        name = tag.contains("name") ? tag.getString("name") : null;
        ep = tag.getDouble("ep");
        maxEP = tag.getDouble("maxEP");
        aura = tag.getDouble("aura");
        maxAura = tag.getDouble("maxAura");
        magicule = tag.getDouble("magicule");
        maxMagicule = tag.getDouble("maxMagicule");
        humanKill = tag.getInt("humanKill");
        permanentOwner = tag.hasUUID("permanentOwner") ? tag.getUUID("permanentOwner") : null;
        temporaryOwner = tag.hasUUID("temporaryOwner") ? tag.getUUID("temporaryOwner") : null;
        summoner = tag.hasUUID("summoner") ? tag.getUUID("summoner") : null;
        summonedSecond = tag.getInt("summonedSecond");
        nameable = !tag.contains("nameable") || tag.getBoolean("nameable");
        trueHero = tag.getBoolean("trueHero");
        trueDemonLord = tag.getBoolean("trueDemonLord");
        heroEgg = tag.getBoolean("heroEgg");
        demonLordSeed = tag.getBoolean("demonLordSeed");
    }
}
