// Stand-in for Tensura's IExistence: the existence record (name, EP, energies, owners, awakenings) of a living entity.
package io.github.manasmods.tensura.storage.ep;

import java.util.UUID;

public interface IExistence {
    String getName();
    void setName(String name);

    double getEP();
    void setEP(double ep);
    void setMaxEP(double maxEP);
    double getAura();
    void setAura(double aura);
    double getMaxAura();
    void setMaxAura(double maxAura);
    double getMagicule();
    void setMagicule(double magicule);
    double getMaxMagicule();
    void setMaxMagicule(double maxMagicule);

    int getHumanKill();
    void setHumanKill(int humanKill);

    UUID getPermanentOwner();
    void setPermanentOwner(UUID owner);
    UUID getTemporaryOwner();
    void setTemporaryOwner(UUID owner);
    UUID getSummoner();
    void setSummoner(UUID summoner);
    int getSummonedSecond();
    void setSummonedSecond(int seconds);

    void setNameable(boolean nameable);

    boolean isTrueHero();
    void setTrueHero(boolean value);
    boolean isTrueDemonLord();
    void setTrueDemonLord(boolean value);
    boolean isHeroEgg();
    void setHeroEgg(boolean value);
    boolean isDemonLordSeed();
    void setDemonLordSeed(boolean value);

    void markDirty();
}
