/*
 * Tests the mod's two traders. The dummy workstation trader draws emerald offers from a profession
 * pool in mob_trading.json and gains XP and an offer as it trades. The barter trader takes dropped
 * hihiirokane blocks one at a time and drops rewards. Neither may spawn naturally or in chunk
 * generation, while a spawner may spawn one. The first test rewrites the config and, in finally,
 * restores the shipped text and reloads it so later tests see the shipped pools.
 */
package dev.gartetec.nightmareutils.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.gartetec.nightmareutils.TestWorlds;
import dev.gartetec.nightmareutils.config.MobTradingConfig;
import dev.gartetec.nightmareutils.entity.DummyWorkstationTraderEntity;
import dev.gartetec.nightmareutils.entity.HihiirokaneBarterTraderEntity;
import dev.gartetec.nightmareutils.registry.NightmareUtilsEntities;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

import standin.Host;
import standin.Spawning;

class MobTradingServiceTest {
    /**
     * Searches a box 128 wide around the origin and from -64 to 320 high, which holds every spot
     * these tests spawn at.
     */
    static <T extends Entity> List<T> all(Host host, Class<T> type) {
        return host.level().getEntitiesOfClass(type, new AABB(-64, -64, -64, 64, 320, 64));
    }

    /**
     * Adds up the counts of every stack of the item across all inventory slots, so an item split
     * over several stacks is counted whole.
     */
    private static int count(ServerPlayer player, Item item) {
        int n = 0;
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            if (player.getInventory().getItem(slot).is(item)) n += player.getInventory().getItem(slot).getCount();
        }
        return n;
    }

    @Test
    void dummyTraderSellsItsWorkstationsPoolAndLevelsUpAfterTenTrades() throws Exception {
        Host host = TestWorlds.start();
        ServerPlayer dev = host.join("Dev", true);
        Path file = SpawnProfileServiceTest.config("mob_trading.json");
        String shipped = Files.readString(file);
        try {
            // An unknown item id is left out of the draw, however heavy its weight.
            Files.writeString(file, """
                    {"professionPools": {"forgemaster": {"currencyCost": 3, "entries": [{"itemId": "minecraft:nope", "weight": 1000},
                      {"itemId": "minecraft:iron_ingot"}, {"itemId": "minecraft:gold_ingot"}, {"itemId": "minecraft:diamond"}]}}}
                    """);
            // The file is reread here; without this the trader would still draw from the pools
            // loaded before.
            MobTradingConfig.loadOrCreate();
            // The smithing table stands two blocks along x from the spot the trader is summoned
            // at.
            host.level().setBlock(new BlockPos(4, 64, 2), Blocks.SMITHING_TABLE.defaultBlockState(), 3);
            host.command(dev, "/summon nightmareutils:dummy_workstation_trader 2 64 2");
            // 31 emeralds: ten trades at 3 each use 30 and leave 1.
            host.command(dev, "/give Dev minecraft:emerald 31");
            DummyWorkstationTraderEntity trader = all(host, DummyWorkstationTraderEntity.class).getFirst();

            assertEquals(InteractionResult.CONSUME, trader.interact(dev, InteractionHand.MAIN_HAND));
            MerchantMenu menu = (MerchantMenu) dev.containerMenu;
            // Only two offers are drawn from the three valid entries.
            assertEquals(2, menu.getOffers().size());
            for (MerchantOffer offer : menu.getOffers()) {
                assertEquals(Items.EMERALD, offer.getCostA().getItem());
                assertEquals(3, offer.getCostA().getCount());
                assertTrue(Set.of(Items.IRON_INGOT, Items.GOLD_INGOT, Items.DIAMOND).contains(offer.getResult().getItem()));
            }
            ItemStack bought = menu.getOffers().getFirst().getResult();
            // The screen's first offer: its payment moves in and the result is shift-clicked while the payment lasts.
            Screen screen = Minecraft.getInstance().screen;
            AbstractWidget first = (AbstractWidget) screen.children().getFirst();
            screen.mouseClicked(first.getX() + 1, first.getY() + 1, 0);
            // None of the 31 emeralds are left in the inventory: 30 were paid and 1 waits in the
            // payment slot.
            assertEquals(0, count(dev, Items.EMERALD));
            // Ten trades were made, each giving one full result stack.
            assertEquals(10 * bought.getCount(), count(dev, bought.getItem()));
            // Each of the ten trades gave one XP, and reaching 10 added a third offer.
            assertEquals(10, trader.getVillagerXp());
            assertEquals(3, trader.getOffers().size());
            // The unused emerald, left in the payment slot, comes back when the screen is closed; the trade ends.
            screen.onClose();
            // The emerald from the payment slot is back in the inventory, and the trader no longer
            // has a trading player.
            assertEquals(1, count(dev, Items.EMERALD));
            assertNull(trader.getTradingPlayer());
        } finally {
            // Restored even when an assertion fails, so the shipped pools are back for the next
            // test.
            Files.writeString(file, shipped);
            MobTradingConfig.loadOrCreate();
        }
    }

    @Test
    void barterTraderTakesOneHihiirokaneBlockPerCooldownAndDropsRewards() throws Exception {
        Host host = TestWorlds.start();
        ServerPlayer dev = host.join("Dev", true);
        host.command(dev, "/summon nightmareutils:hihiirokane_barter_trader 2 64 2");
        // Dev stands one block from the trader, so the dropped blocks land by it.
        host.command(dev, "/tp Dev 2 64 3");
        host.command(dev, "/give Dev tensura:hihiirokane_block 2");
        // The whole stack is dropped as one item entity, and the slot is emptied so the blocks
        // exist only on the ground.
        ItemEntity payment = dev.drop(dev.getInventory().getItem(0).copy(), false);
        dev.getInventory().setItem(0, ItemStack.EMPTY);

        host.tick();
        // One tick is enough for the trader to take one of the two blocks.
        assertEquals(1, payment.getItem().getCount());
        // Every item entity except the payment counts as a reward; one tick gives one or two of
        // them.
        List<ItemEntity> rewards = all(host, ItemEntity.class).stream().filter(e -> e != payment).toList();
        assertFalse(rewards.isEmpty());
        assertTrue(rewards.size() <= 2);
        for (ItemEntity reward : rewards) {
            assertTrue(Set.of(Items.GOLD_BLOCK, Items.DIAMOND, Items.NETHERITE_SCRAP).contains(reward.getItem().getItem()));
        }
        // 20 ticks after the first block the second is still there; by 22 ticks it has been taken
        // and the emptied entity is removed.
        host.tick(19);
        assertEquals(1, payment.getItem().getCount());
        host.tick(2);
        assertTrue(payment.isRemoved());
    }

    @Test
    void tradersAreKeptFromNaturalSpawnsButNotFromCommands() throws Exception {
        Host host = TestWorlds.start();
        // Spawning.spawn reports whether the entity joined the level; NATURAL and CHUNK_GENERATION
        // are refused, while SPAWNER is allowed.
        assertFalse(Spawning.spawn(host.level(), NightmareUtilsEntities.DUMMY_WORKSTATION_TRADER.get().create(host.level()),
                MobSpawnType.NATURAL));
        assertFalse(Spawning.spawn(host.level(), NightmareUtilsEntities.HIHIIROKANE_BARTER_TRADER.get().create(host.level()),
                MobSpawnType.CHUNK_GENERATION));
        assertTrue(Spawning.spawn(host.level(), NightmareUtilsEntities.HIHIIROKANE_BARTER_TRADER.get().create(host.level()),
                MobSpawnType.SPAWNER));
        // Only the barter trader from the spawner is in the level.
        assertEquals(1, all(host, HihiirokaneBarterTraderEntity.class).size());
    }
}
