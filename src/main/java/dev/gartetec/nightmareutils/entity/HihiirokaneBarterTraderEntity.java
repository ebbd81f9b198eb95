/*
 * Server-side, a zombie barters with dropped items: about once per cooldown it looks for items on
 * the ground near it, takes the configured price from the first stack that pays, and drops rewards
 * from the configured pool. Nothing happens when mob trading is disabled or the barter pool is
 * null or empty.
 */
package dev.gartetec.nightmareutils.entity;

import dev.gartetec.nightmareutils.config.MobTradingConfig;
import dev.gartetec.nightmareutils.service.MobTradingService;

import java.util.List;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.Level;

public class HihiirokaneBarterTraderEntity extends Zombie {
    private int barterCooldown;

    public HihiirokaneBarterTraderEntity(EntityType<? extends Zombie> type, Level level) {
        super(type, level);
        this.setCanBreakDoors(false);
    }

    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        return false;
    }

    @Override
    public void tick() {
        super.tick();
        if (this.level().isClientSide()) {
            return;
        }

        // While the cooldown runs, the tick only counts it down and skips the item scan.
        if (barterCooldown > 0) {
            barterCooldown--;
            return;
        }

        MobTradingConfig cfg = MobTradingConfig.get();
        if (!cfg.enabled) {
            return;
        }

        MobTradingConfig.TradePool pool = cfg.hihiirokaneBarterPool;
        if (pool == null || pool.entries.isEmpty()) {
            return;
        }

        // Items are searched within 1.6 blocks around the zombie's hitbox.
        List<ItemEntity> nearby = this.level().getEntitiesOfClass(
                ItemEntity.class,
                this.getBoundingBox().inflate(1.6)
        );

        for (ItemEntity itemEntity : nearby) {
            if (itemEntity == null || itemEntity.getItem().isEmpty()) {
                continue;
            }
            if (!MobTradingService.isPayment(itemEntity.getItem(), pool)) {
                continue;
            }
            // If a stack is the right item but has too little to pay currencyCost, the loop moves
            // on to the next stack.
            if (!MobTradingService.consume(itemEntity.getItem(), pool.currencyCost)) {
                continue;
            }

            if (itemEntity.getItem().isEmpty()) {
                // A stack emptied by payment is removed so it does not stay in the world as an
                // empty item.
                itemEntity.discard();
            }
            MobTradingService.dropTradeRewards(this, pool);
            // A config value of zero or less still gives a one-tick cooldown, and the break allows
            // only one barter per check.
            barterCooldown = Math.max(1, cfg.barterCooldownTicks);
            break;
        }
    }
}
