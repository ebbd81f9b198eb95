// Stand-in for Minecraft's HumanoidModel: the biped model built from a baked root part.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

public class HumanoidModel<T extends LivingEntity> extends EntityModel<T> {
    protected final ModelPart root;

    public HumanoidModel(ModelPart root) {
        this.root = root;
    }
}
