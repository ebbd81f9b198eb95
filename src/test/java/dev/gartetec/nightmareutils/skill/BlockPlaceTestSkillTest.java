/*
 * Checks the block place test skill: a flat stone square ahead of Dev, the house schematic in mode
 * 6, and shrinking the shape by scrolling while the key is held. Every placing case is gated by
 * the nightmareutilstest rule, and the mode 8 and mode 6 cases also need tensuraSkillGrief on.
 * Each test starts from start(), which gives the skill and empties the shown messages, then counts
 * blocks with count, which the break skill test also uses.
 */
package dev.gartetec.nightmareutils.skill;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.gartetec.nightmareutils.TestWorlds;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

import standin.Host;

class BlockPlaceTestSkillTest {
    private static final String SKILL = "block_place_test";

    /** How many blocks of the kind lie in the box between the corners. */
    static int count(Host host, Block block, BlockPos from, BlockPos to) {
        // Both corners are inclusive and each axis runs from the from value up to the to value, so
        // from must not exceed to on any axis or that loop never runs and the count is 0; (-2, 65,
        // 3) to (2, 65, 7) scans 5 x 1 x 5 = 25 positions.
        int n = 0;
        for (int x = from.getX(); x <= to.getX(); x++) {
            for (int y = from.getY(); y <= to.getY(); y++) {
                for (int z = from.getZ(); z <= to.getZ(); z++) {
                    n += host.level().getBlockState(new BlockPos(x, y, z)).getBlock() == block ? 1 : 0;
                }
            }
        }
        return n;
    }

    private static Host start() throws Exception {
        Host host = TestWorlds.start();
        ServerPlayer dev = host.join("Dev", true);
        host.command(dev, "/nightmareutils givetestskill Dev blockplace");
        // Reading the shown messages empties them, so the tests' expected lists begin after the
        // skill was given.
        TestWorlds.shown();
        return host;
    }

    @Test
    void placesAStoneSquareAheadOnlyWithTheTestRuleAndGriefing() throws Exception {
        Host host = start();
        ServerPlayer dev = host.clientOwner;
        // Dev's eye is at (0.5, 65.62, 0.5), looking along +z: size 1.0 centres the shape 4.75 ahead, on (0, 65, 5).
        BlockPos a = new BlockPos(-2, 65, 3), b = new BlockPos(2, 65, 7);
        // The rule is off, so this press places nothing and adds the "gamerule is false" line.
        Keys.press(SKILL, 0);
        assertEquals(0, count(host, Blocks.STONE, a, b));
        host.command(dev, "/gamerule nightmareutilstest true");
        Keys.press(SKILL, 0);
        // The box widened one layer down and one up still holds exactly 25 stone, so the square is
        // a single flat layer at y 65.
        assertEquals(25, count(host, Blocks.STONE, a.below(), b.above()));
        // The square is already standing here, and this press reports "Placed blocks: 0 (mode 0)".
        Keys.press(SKILL, 0);
        host.command(dev, "/gamerule tensuraSkillGrief false");
        // With tensuraSkillGrief off, mode 8 reports 0 placed blocks.
        Keys.press(SKILL, 8);
        assertEquals(List.of("nightmareutilstest gamerule is false.",
                "Gamerule nightmareutilstest is now set to: true",
                "Placed blocks: 25 (mode 0)", "Placed blocks: 0 (mode 0)",
                "Gamerule tensuraSkillGrief is now set to: false", "Placed blocks: 0 (mode 8)"), TestWorlds.shown());
        host.stop();
    }

    @Test
    void modeSixPlacesTheHouseSchematic() throws Exception {
        Host host = start();
        host.command(host.clientOwner, "/gamerule nightmareutilstest true");
        host.command(host.clientOwner, "/gamerule tensuraSkillGrief false");
        Keys.press(SKILL, 6);
        // house.schem is 5x5x5: 92 stone, 3 glass, 1 glowstone, centred on (0, 65, 5) in x and z, bottom layer at y 65.
        BlockPos a = new BlockPos(-2, 65, 3), b = new BlockPos(2, 69, 7);
        // With griefing off the schematic is refused ("Schematic place mode: false"), and the box
        // stays empty.
        assertEquals(0, count(host, Blocks.STONE, a, b));
        host.command(host.clientOwner, "/gamerule tensuraSkillGrief true");
        // Obsidian is put into a cell the schematic fills with glass, before placing, to show
        // placement leaves it in place; flag 3 makes setBlock notify neighbours and send the
        // change to clients.
        host.level().setBlock(new BlockPos(0, 67, 7), Blocks.OBSIDIAN.defaultBlockState(), 3);
        Keys.press(SKILL, 6);
        assertEquals(92, count(host, Blocks.STONE, a, b));
        // Only 2 of the schematic's 3 glass blocks appear, because the third cell already holds
        // the obsidian.
        assertEquals(2, count(host, Blocks.GLASS, a, b));
        assertEquals(Blocks.GLOWSTONE, host.level().getBlockState(new BlockPos(0, 69, 5)).getBlock());
        assertEquals(Blocks.OBSIDIAN, host.level().getBlockState(new BlockPos(0, 67, 7)).getBlock(), "kept, not replaceable");
        assertEquals(true, host.level().getBlockState(new BlockPos(0, 66, 3)).isAir(), "the doorway");
        assertEquals(List.of("Gamerule nightmareutilstest is now set to: true", "Gamerule tensuraSkillGrief is now set to: false",
                "Schematic place mode: false", "Gamerule tensuraSkillGrief is now set to: true", "Schematic place mode: true"),
                TestWorlds.shown());
        host.stop();
    }

    @Test
    void scrollingWhileHeldShrinksTheShapeDownToHalfSize() throws Exception {
        Host host = start();
        // The key is held down for the whole scroll so the deltas reach the skill as size changes.
        Keys.down(SKILL, 0);
        // Each scroll of -1 takes 0.25 off the size: 1.0 to 0.75 to 0.5; the third leaves it at
        // 0.5, since the expected messages hold only two size lines.
        for (int i = 0; i < 3; i++) {
            Keys.scroll(SKILL, -1.0D, 0);
        }
        Keys.up(SKILL, 0);
        host.command(host.clientOwner, "/gamerule nightmareutilstest true");
        Keys.press(SKILL, 0);
        // Size 0.5: a 3x3 square centred 4.375 ahead, on (0, 65, 4).
        assertEquals(9, count(host, Blocks.STONE, new BlockPos(-1, 65, 3), new BlockPos(1, 65, 5)));
        assertEquals(List.of("nightmareutilstest gamerule is false.", "Shape size: 0.75", "Shape size: 0.50",
                "Gamerule nightmareutilstest is now set to: true", "Placed blocks: 9 (mode 0)"), TestWorlds.shown());
        host.stop();
    }
}
