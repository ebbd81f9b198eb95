/*
 * Starts a fresh test world through TestWorlds and checks the result of the mod's startup. The
 * first test reads the host's mixin report. The second covers the skill, entity type and menu
 * registries, the test game rule, the /nightmareutils command node, and the default config files.
 */
package dev.gartetec.nightmareutils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.manasmods.manascore.skill.api.SkillAPI;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.GameRules;
import net.neoforged.fml.loading.FMLPaths;

import org.junit.jupiter.api.Test;

import standin.Host;

class ModStartTest {
    /**
     * Builds ids in the mod's namespace, e.g. id("sentient") gives nightmareutils:sentient.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("nightmareutils", path);
    }

    @Test
    void startWeavesEveryMixinButTheTwoWithAbsentTargets() throws Exception {
        TestWorlds.start();
        // Comparing with an empty list rather than checking isEmpty puts any failed entries in the
        // assertion message.
        assertEquals(List.of(), Host.MIXINS.failed);
        // These are exact counts, so adding or removing a mixin, or one whose target goes missing,
        // changes 42 or 2 here.
        assertEquals(42, Host.MIXINS.applied.size());
        assertEquals(2, Host.MIXINS.skipped.size());
    }

    @Test
    void startRegistersSkillsEntitiesMenuGameRuleCommandAndConfigs() throws Exception {
        Host host = TestWorlds.start();
        for (String skill : new String[] {"sentient", "sentientdisintegrate", "charm_test", "possession_test",
                "possession_copy_test", "block_place_test", "block_break_test", "particle_shape_test", "mimicry_test",
                "programmable_menu_test", "spectator_test"}) {
            // The skill name is the assertion message, so a failure names the missing skill.
            assertNotNull(SkillAPI.getSkillRegistry().get(id(skill)), skill);
        }
        for (String type : new String[] {"dummy_workstation_trader", "hihiirokane_barter_trader", "otherworlder",
                "shinro_nakuba_maximum"}) {
            assertTrue(BuiltInRegistries.ENTITY_TYPE.containsKey(id(type)), type);
        }
        assertTrue(BuiltInRegistries.MENU.containsKey(id("mimicry_test_menu")));
        // The game rule is looked up by its name among the registered rule keys.
        assertTrue(GameRules.standinKeys().containsKey("nightmareutilstest"));
        assertNotNull(host.server.getCommands().getDispatcher().getRoot().getChild("nightmareutils"));
        // The four files must be regular files in the nightmareutils folder of the config
        // directory once start returns.
        Path config = FMLPaths.CONFIGDIR.get().resolve("nightmareutils");
        for (String file : new String[] {"autocast.json", "skill_rewards.json", "spawn_profiles.json", "mob_trading.json"}) {
            assertTrue(Files.isRegularFile(config.resolve(file)), file);
        }
    }
}
