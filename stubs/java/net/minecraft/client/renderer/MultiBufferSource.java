// Stand-in for Minecraft's MultiBufferSource: the vertex buffers renderers draw into; nothing is drawn here.
package net.minecraft.client.renderer;

public interface MultiBufferSource {
}
