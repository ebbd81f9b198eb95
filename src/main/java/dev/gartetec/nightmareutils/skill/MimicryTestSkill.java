/*
 * Drives a four-mode mimicry test for server players while the NIGHTMARE_UTILS_TEST gamerule is
 * on. Sneaking tries to revert an active mimicry before the mode is looked at. Analysis mode
 * inspects a found target directly. The other modes list catalog entries and open a
 * MimicryTestMenu with them. Player mode first stores each UUID-keyed offline profile from
 * PlayerWorldProfileSavedData, and only then lists the catalog.
 */
package dev.gartetec.nightmareutils.skill;

import dev.gartetec.nightmareutils.config.NightmareUtilsGameRules;
import dev.gartetec.nightmareutils.menu.MimicryTestMenu;
import dev.gartetec.nightmareutils.mimicry.MimicryAnalysisService;
import dev.gartetec.nightmareutils.mimicry.MimicryCatalog;
import dev.gartetec.nightmareutils.mimicry.MimicryEntry;
import dev.gartetec.nightmareutils.mimicry.MimicryMode;
import dev.gartetec.nightmareutils.mimicry.MimicryService;
import dev.gartetec.nightmareutils.service.PlayerWorldProfileSavedData;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.Skill;

import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;

public class MimicryTestSkill extends Skill {

    public MimicryTestSkill() {
        super(SkillType.UNIQUE);
    }

    public double learningCost() {
        return 0.0D;
    }

    public double getObtainingEpCost() {
        return Double.MAX_VALUE;
    }

    public int getModes(ManasSkillInstance instance) {
        return 4;
    }

    /**
     * Cycles 0 to 3 in either direction and wraps at both ends: forward from 3 goes to 0, backward
     * from 0 goes to 3.
     */
    public int nextMode(LivingEntity entity, ManasSkillInstance instance, int mode, boolean reverse) {
        if (reverse) {
            return mode == 0 ? 3 : mode - 1;
        }
        return mode == 3 ? 0 : mode + 1;
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        return switch (mode) {
            case 0 -> "nightmareutils.mimicry.mode.entity";
            case 1 -> "nightmareutils.mimicry.mode.race";
            case 2 -> "nightmareutils.mimicry.mode.player";
            case 3 -> "nightmareutils.mimicry.mode.analysis";
            // Ids outside 0 to 3 are left to the parent skill.
            default -> super.getModeId(instance, mode);
        };
    }

    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // Only a ServerPlayer passes this check, so other entities and client-side calls do
        // nothing.
        if (!(entity instanceof ServerPlayer player)) {
            return;
        }

        if (!player.level().getGameRules().getBoolean(NightmareUtilsGameRules.NIGHTMARE_UTILS_TEST)) {
            player.displayClientMessage(Component.literal("nightmareutilstest gamerule is false."), true);
            return;
        }

        // Sneaking takes priority over the mode. The no_active message is shown only when revert
        // returns false.
        if (player.isShiftKeyDown()) {
            if (MimicryService.revert(player)) {
                return;
            }
            player.displayClientMessage(Component.translatable("nightmareutils.mimicry.no_active"), true);
            return;
        }

        // The numeric mode is converted before branching. Entity and race modes go straight to the
        // catalog listing below.
        MimicryMode mimicryMode = MimicryMode.fromId(mode);
        if (mimicryMode == MimicryMode.ANALYSIS) {
            LivingEntity target = MimicryAnalysisService.findTarget(player);
            // A null target gets a message, and nothing is analysed.
            if (target == null) {
                player.displayClientMessage(Component.translatable("nightmareutils.mimicry.analysis.no_target"), true);
                return;
            }
            MimicryAnalysisService.analyze(player, instance, target);
            return;
        }
        if (mimicryMode == MimicryMode.PLAYER) {
            // Indexing runs before MimicryCatalog.list, on every press in player mode.
            indexOfflineProfiles(player, instance);
        }
        List<MimicryEntry> entries = MimicryCatalog.list(instance, mimicryMode, player);
        // An empty list gets a message instead of an empty menu.
        if (entries.isEmpty()) {
            player.displayClientMessage(Component.translatable("nightmareutils.mimicry.menu.no_entries"), true);
            return;
        }
        // The skill's registry id goes into the open buffer together with the mode and entries.
        // The server-side menu receives the skill object and the same entries list.
        ResourceLocation skillId = SkillAPI.getSkillRegistry().getId(instance.getSkill());
        player.openMenu(new SimpleMenuProvider(
                (syncId, inv, p) -> new MimicryTestMenu(syncId, instance.getSkill(), mimicryMode, entries),
                Component.translatable("nightmareutils.mimicry.menu.title." + mimicryMode.key())),
                buf -> MimicryTestMenu.writeOpenBuffer(buf, skillId, mimicryMode, entries));
    }

    /**
     * Walks every top-level key of the raw profile tag. Entries whose value is not a compound are
     * skipped before parsing. An IllegalArgumentException from ensureOfflinePlayerStored is caught
     * by the same handler as a bad key.
     */
    private static void indexOfflineProfiles(ServerPlayer player, ManasSkillInstance instance) {
        PlayerWorldProfileSavedData data = PlayerWorldProfileSavedData.get(player.server);
        CompoundTag profiles = data.getRawProfiles();
        for (String key : profiles.getAllKeys()) {
            if (!profiles.contains(key, Tag.TAG_COMPOUND)) {
                continue;
            }
            try {
                UUID uuid = UUID.fromString(key);
                MimicryService.ensureOfflinePlayerStored(player, instance, uuid);
            } catch (IllegalArgumentException ignored) {
                // keys that are not UUIDs are skipped
            }
        }
    }

    @Nullable
    public MutableComponent getName() {
        return Component.translatable("skill.nightmareutils.mimicry_test");
    }

    public MutableComponent getSkillDescription() {
        return Component.translatable("skill.nightmareutils.mimicry_test.desc");
    }

    public ResourceLocation getSkillIcon() {
        // The icon path lives in the tensura namespace, unlike the name and description keys
        // above.
        return ResourceLocation.fromNamespaceAndPath("tensura", "icons/skills/body_double");
    }
}
