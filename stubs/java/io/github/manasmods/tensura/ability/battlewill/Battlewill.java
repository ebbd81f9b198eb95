// Stand-in for Tensura's Battlewill: the arts fuelled by aura.
package io.github.manasmods.tensura.ability.battlewill;

import io.github.manasmods.tensura.ability.TensuraSkill;

public abstract class Battlewill extends TensuraSkill {
}
