/*
 * Checks that the block break test skill clears a 5x5 square ahead of Dev only while the
 * nightmareutilstest rule is on and drops one stone item per broken block. It builds its target
 * with the block place test skill and counts blocks with the box counter from
 * BlockPlaceTestSkillTest.
 */
package dev.gartetec.nightmareutils.skill;

import static dev.gartetec.nightmareutils.skill.BlockPlaceTestSkillTest.count;
import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.gartetec.nightmareutils.TestWorlds;

import java.util.List;
import java.util.stream.StreamSupport;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

import standin.Host;

class BlockBreakTestSkillTest {
    @Test
    void breaksTheSquareAheadDroppingEachBlockOnlyWithTheTestRule() throws Exception {
        Host host = TestWorlds.start();
        ServerPlayer dev = host.join("Dev", true);
        host.command(dev, "/nightmareutils givetestskill Dev blockbreak");
        host.command(dev, "/nightmareutils givetestskill Dev blockplace");
        // Reading the shown messages here empties them, so the final list holds only the lines
        // produced from this point on.
        TestWorlds.shown();
        // Pressed while the rule is still off, so the skill only answers with the "gamerule is
        // false" line and breaks nothing.
        Keys.press("block_break_test", 0);
        host.command(dev, "/gamerule nightmareutilstest true");
        Keys.press("block_place_test", 2);
        // The place skill's cube (27 stone around (0, 65, 5)); the break skill's 5x5 square at y 65 takes 9 of them.
        BlockPos a = new BlockPos(-2, 64, 3), b = new BlockPos(2, 66, 7);
        assertEquals(27, count(host, Blocks.STONE, a, b));
        Keys.press("block_break_test", 0);
        // 27 - 9 = 18: the outer layers at y 64 and 66 stay, and the next check shows the whole y
        // 65 layer is empty.
        assertEquals(18, count(host, Blocks.STONE, a, b));
        // Raising the low corner and lowering the high one narrows the box to the single y 65
        // layer, x -2..2 and z 3..7.
        assertEquals(0, count(host, Blocks.STONE, a.above(), b.below()));
        // Every stone item entity in the level is counted, so the 9 drops also show that no other
        // stone was dropped.
        long drops = StreamSupport.stream(host.level().getAllEntities().spliterator(), false)
                .filter(e -> e instanceof ItemEntity item && item.getItem().is(Items.STONE)).count();
        assertEquals(9, drops);
        assertEquals(List.of("nightmareutilstest gamerule is false.", "Gamerule nightmareutilstest is now set to: true",
                "Placed blocks: 27 (mode 2)", "Broken blocks: 9 (mode 0)"), TestWorlds.shown());
        host.stop();
    }
}
