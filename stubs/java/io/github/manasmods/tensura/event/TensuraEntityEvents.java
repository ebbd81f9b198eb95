// Stand-in for Tensura's TensuraEntityEvents: the event fired after an entity has been tamed.
package io.github.manasmods.tensura.event;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class TensuraEntityEvents {
    public static final Event<PostTame> POST_TAME_EVENT = EventFactory.createLoop();

    private TensuraEntityEvents() {
    }

    @FunctionalInterface
    public interface PostTame {
        void postTame(LivingEntity animal, Player player);
    }
}
