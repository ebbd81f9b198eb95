// Stand-in for Minecraft's ModelPart: a baked model root; no geometry is kept because nothing is drawn.
package net.minecraft.client.model.geom;

public final class ModelPart {
}
