// Stand-in for Minecraft's EntityModel: the model a renderer poses; nothing is posed or drawn here.
package net.minecraft.client.model;

import net.minecraft.world.entity.Entity;

public abstract class EntityModel<T extends Entity> {
}
