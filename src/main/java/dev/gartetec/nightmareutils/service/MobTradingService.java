/*
 * Supports the mod's trading mobs by registering attributes for four entity types and stopping
 * natural, chunk-generation and reinforcement spawns of two trader types. It also offers helpers
 * driven by MobTradingConfig. A profession comes from the first configured workstation block found
 * near the entity and names the trade pool that buildOffersForProfession turns into merchant
 * offers drawn without repeats. dropTradeRewards instead rolls the pool with repeats and spawns
 * the items in the world. Item ids from the config are looked up in the item registry, and entries
 * whose id does not resolve are skipped.
 */
package dev.gartetec.nightmareutils.service;

import dev.gartetec.nightmareutils.config.MobTradingConfig;
import dev.gartetec.nightmareutils.entity.NightmareOtherworlderEntity;
import dev.gartetec.nightmareutils.entity.ShinroNakubaMaximumEntity;
import dev.gartetec.nightmareutils.registry.NightmareUtilsEntities;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;

public final class MobTradingService {
    private MobTradingService() {}

    public static void onAttributes(EntityAttributeCreationEvent event) {
        // Both trader types reuse the zombie attribute set.
        event.put(NightmareUtilsEntities.DUMMY_WORKSTATION_TRADER.get(), Zombie.createAttributes().build());
        event.put(NightmareUtilsEntities.HIHIIROKANE_BARTER_TRADER.get(), Zombie.createAttributes().build());
        event.put(NightmareUtilsEntities.OTHERWORLDER.get(), NightmareOtherworlderEntity.createAttributes().build());
        event.put(
            NightmareUtilsEntities.SHINRO_NAKUBA_MAXIMUM.get(),
            ShinroNakubaMaximumEntity.createAttributes().build()
        );
    }

    public static void onFinalizeSpawn(FinalizeSpawnEvent event) {
        Mob mob = event.getEntity();
        if (mob.getType() != NightmareUtilsEntities.DUMMY_WORKSTATION_TRADER.get()
            && mob.getType() != NightmareUtilsEntities.HIHIIROKANE_BARTER_TRADER.get()) {
            return;
        }
        MobSpawnType type = event.getSpawnType();
        // Only these three spawn types are cancelled; spawns from eggs, commands, spawners and
        // other causes go ahead.
        if (type == MobSpawnType.NATURAL
            || type == MobSpawnType.CHUNK_GENERATION
            || type == MobSpawnType.REINFORCEMENT) {
            event.setSpawnCancelled(true);
        }
    }

    /**
     * Scans r blocks out on each horizontal side and one block above and below, with dx outermost,
     * then dy, then dz. It returns the first match in that order, not the nearest. With r = 2 that
     * is 5 x 3 x 5 = 75 positions; a negative r scans nothing. Without any match the profession is
     * scribe.
     */
    public static String resolveProfessionFromWorkstation(LivingEntity entity, MobTradingConfig cfg) {
        int r = cfg.workstationSearchRadius;
        BlockPos origin = entity.blockPosition();
        for (int dx = -r; dx <= r; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                for (int dz = -r; dz <= r; dz++) {
                    BlockPos pos = origin.offset(dx, dy, dz);
                    Block b = entity.level().getBlockState(pos).getBlock();
                    ResourceLocation id = BuiltInRegistries.BLOCK.getKey(b);
                    // Keys are the block's full registry id in namespace:path form.
                    String profession = cfg.workstationProfessions.get(id.toString());
                    if (profession != null) {
                        return profession;
                    }
                }
            }
        }
        return "scribe";
    }

    /**
     * False for an empty stack or when the pool's currency id does not resolve; the stack's count
     * is not checked here.
     */
    public static boolean isPayment(ItemStack stack, MobTradingConfig.TradePool pool) {
        Item item = resolveItem(pool.currencyItem);
        return item != null && !stack.isEmpty() && stack.is(item);
    }

    /**
     * Shrinks the given stack in place; when it holds fewer than count items it is left untouched
     * and false is returned.
     */
    public static boolean consume(ItemStack stack, int count) {
        if (stack.getCount() < count) {
            return false;
        }
        stack.shrink(count);
        return true;
    }

    public static void giveOrDrop(Player player, ItemStack stack) {
        if (!player.addItem(stack)) {
            player.drop(stack, false);
        }
    }

    public static MerchantOffers buildOffersForProfession(Entity source, String profession, MobTradingConfig cfg, int level) {
        MobTradingConfig.TradePool pool = cfg.professionPools.get(profession);
        MerchantOffers offers = new MerchantOffers();
        if (pool == null || pool.entries.isEmpty()) {
            return offers;
        }
        // The offer count grows with level, but it never exceeds the pool size and is at least 1.
        // Level 0 or 1 gives 2 and level 4 gives 5. A pool of 3 entries caps level 4 at 3, and a
        // pool of 1 entry always gives 1.
        int targetOffers = Math.max(1, Math.min(pool.entries.size(), 2 + Math.max(0, level - 1)));
        List<MobTradingConfig.TradeEntry> chosen = chooseUniqueEntries(source, pool, targetOffers);
        Item currency = resolveItem(pool.currencyItem);
        // An unresolvable currency yields no offers at all, even though entries were already
        // drawn.
        if (currency == null) {
            return offers;
        }
        for (MobTradingConfig.TradeEntry entry : chosen) {
            Item outItem = resolveItem(entry.itemId);
            if (outItem == null) {
                continue;
            }
            // The count is uniform over minCount..maxCount inclusive: min 2 and max 4 add
            // nextInt(3), giving 2, 3 or 4. A max not above min uses min, and the result is raised
            // to at least 1.
            int outCount = entry.minCount;
            if (entry.maxCount > entry.minCount) {
                outCount += source.getRandom().nextInt((entry.maxCount - entry.minCount) + 1);
            }
            // Each offer costs currencyCost of the currency, allows 12 uses, gives max(1, level)
            // experience and uses a price multiplier of 0.05.
            MerchantOffer offer = new MerchantOffer(
                new ItemCost(currency, pool.currencyCost),
                new ItemStack(outItem, Math.max(1, outCount)),
                12,
                Math.max(1, level),
                0.05F
            );
            offers.add(offer);
        }
        return offers;
    }

    /**
     * The number of rolls is uniform over minRolls..maxRolls, and each roll draws from the full
     * pool again, so one entry can drop several times. Items spawn half a block above the entity's
     * position, and only on a server level.
     */
    public static void dropTradeRewards(Entity source, MobTradingConfig.TradePool pool) {
        int rolls = pool.minRolls;
        if (pool.maxRolls > pool.minRolls) {
            rolls += source.getRandom().nextInt((pool.maxRolls - pool.minRolls) + 1);
        }
        for (int i = 0; i < rolls; i++) {
            ItemStack reward = rollTrade(source, pool);
            if (!reward.isEmpty() && source.level() instanceof ServerLevel level) {
                ItemEntity item = new ItemEntity(level, source.getX(), source.getY() + 0.5D, source.getZ(), reward);
                level.addFreshEntity(item);
            }
        }
    }

    /**
     * Returns EMPTY when no entry resolves to an item; weights below 1 count as 1.
     */
    private static ItemStack rollTrade(Entity source, MobTradingConfig.TradePool pool) {
        Map<MobTradingConfig.TradeEntry, Integer> weighted = new LinkedHashMap<>();
        for (MobTradingConfig.TradeEntry e : pool.entries) {
            Item item = resolveItem(e.itemId);
            if (item == null) {
                continue;
            }
            weighted.put(e, Math.max(1, e.weight));
        }
        if (weighted.isEmpty()) {
            return ItemStack.EMPTY;
        }
        MobTradingConfig.TradeEntry chosen = weightedDraw(source, weighted);
        if (chosen == null) {
            return ItemStack.EMPTY;
        }
        Item item = resolveItem(chosen.itemId);
        if (item == null) {
            return ItemStack.EMPTY;
        }
        int count = chosen.minCount;
        if (chosen.maxCount > chosen.minCount) {
            count += source.getRandom().nextInt((chosen.maxCount - chosen.minCount) + 1);
        }
        return new ItemStack(item, Math.max(1, count));
    }

    /**
     * Draws without replacement: each chosen entry is removed from the map before the next draw.
     * The result therefore holds up to count distinct entries, or fewer when fewer entries
     * resolve.
     */
    private static List<MobTradingConfig.TradeEntry> chooseUniqueEntries(Entity source, MobTradingConfig.TradePool pool, int count) {
        Map<MobTradingConfig.TradeEntry, Integer> weighted = new LinkedHashMap<>();
        for (MobTradingConfig.TradeEntry e : pool.entries) {
            if (resolveItem(e.itemId) == null) {
                continue;
            }
            weighted.put(e, Math.max(1, e.weight));
        }
        List<MobTradingConfig.TradeEntry> out = new ArrayList<>();
        int draws = Math.min(count, weighted.size());
        for (int i = 0; i < draws; i++) {
            MobTradingConfig.TradeEntry e = weightedDraw(source, weighted);
            if (e == null) {
                break;
            }
            out.add(e);
            weighted.remove(e);
        }
        return out;
    }

    /**
     * Cumulative weight draw: with weights A = 3 and B = 1 the total is 4, a roll of 0 to 2
     * returns A, and a roll of 3 returns B. The total is 0 only for an empty map; a sum that
     * overflows to a negative int also gives null.
     */
    private static MobTradingConfig.TradeEntry weightedDraw(Entity source, Map<MobTradingConfig.TradeEntry, Integer> weighted) {
        int total = 0;
        for (int w : weighted.values()) {
            total += Math.max(1, w);
        }
        if (total <= 0) {
            return null;
        }
        int roll = source.getRandom().nextInt(total);
        int acc = 0;
        List<Map.Entry<MobTradingConfig.TradeEntry, Integer>> entries = new ArrayList<>(weighted.entrySet());
        for (Map.Entry<MobTradingConfig.TradeEntry, Integer> e : entries) {
            acc += Math.max(1, e.getValue());
            if (roll < acc) {
                return e.getKey();
            }
        }
        return null;
    }

    private static Item resolveItem(String id) {
        // Malformed ids make parse throw, and the result is null; so is an unknown id.
        try {
            ResourceLocation rl = ResourceLocation.parse(id);
            return BuiltInRegistries.ITEM.getOptional(rl).orElse(null);
        } catch (Exception ignored) {
            return null;
        }
    }
}
