/*
 * A menu that lists mimicry entries for one skill and applies the entry chosen by button index.
 * The server writes the skill id, the mode and the entries with writeOpenBuffer, and the client
 * rebuilds the menu from that buffer. Both sides sort entries by displayName, so an index names
 * the same entry on each side. The menu has no slots.
 */
package dev.gartetec.nightmareutils.menu;

import dev.gartetec.nightmareutils.mimicry.MimicryEntry;
import dev.gartetec.nightmareutils.mimicry.MimicryMode;
import dev.gartetec.nightmareutils.mimicry.MimicryService;
import dev.gartetec.nightmareutils.registry.NightmareUtilsMenuTypes;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import lombok.Getter;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.NotNull;

@Getter
public class MimicryTestMenu extends AbstractContainerMenu {

    private final ManasSkill ability;
    private final MimicryMode mode;
    private final List<MimicryEntry> entries;

    public MimicryTestMenu(int id, Inventory inv, FriendlyByteBuf buf) {
        // Values are read in the order writeOpenBuffer writes them: the skill looked up by id in
        // the registry, the mode from its int id, then each entry decoded from NBT.
        this(
                id,
                SkillAPI.getSkillRegistry().get(buf.readResourceLocation()),
                MimicryMode.fromId(buf.readInt()),
                buf.readList(entryBuf -> readEntry(entryBuf))
        );
    }

    public MimicryTestMenu(int id, ManasSkill ability, MimicryMode mode, List<MimicryEntry> entries) {
        super(NightmareUtilsMenuTypes.MIMICRY_TEST.get(), id);
        this.ability = ability;
        this.mode = mode;
        // The sort is stable and yields an unmodifiable list. Ties keep the incoming order, so
        // both sides agree when built from the same list.
        this.entries = entries.stream().sorted(Comparator.comparing(e -> e.displayName)).toList();
    }

    private static MimicryEntry readEntry(FriendlyByteBuf buf) {
        return MimicryEntry.fromNbt(buf.readNbt());
    }

    /**
     * 写入打开菜单的附加数据，写入顺序与 {@link #MimicryTestMenu(int, Inventory, FriendlyByteBuf)} 的读取顺序一致。
     */
    public static void writeOpenBuffer(FriendlyByteBuf buf, ResourceLocation skillId, MimicryMode mode, List<MimicryEntry> entries) {
        buf.writeResourceLocation(skillId);
        buf.writeInt(mode.id());
        buf.writeCollection(entries, (entryBuf, entry) -> entryBuf.writeNbt(entry.toNbt()));
    }

    @Override
    public boolean stillValid(Player player) {
        // The only check is that the player is alive; there are no distance or block checks.
        return player.isAlive();
    }

    @Override
    public boolean clickMenuButton(Player player, int slotIndex) {
        // On the client an in-range index reports success without applying anything.
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return slotIndex >= 0 && slotIndex < entries.size();
        }
        if (slotIndex < 0 || slotIndex >= entries.size()) {
            return super.clickMenuButton(player, slotIndex);
        }
        Optional<ManasSkillInstance> opt = SkillAPI.getSkillsFrom(serverPlayer).getSkill(ability);
        // If the player no longer holds the skill, nothing is applied and the click fails.
        if (opt.isEmpty()) {
            return false;
        }
        MimicryEntry entry = entries.get(slotIndex);
        MimicryService.applyEntry(serverPlayer, opt.get(), entry);
        // Closing after applying means one entry is applied per opening.
        player.closeContainer();
        return true;
    }

    @Override
    public @NotNull ItemStack quickMoveStack(Player player, int index) {
        // No slots exist, so a shift-click moves nothing.
        return ItemStack.EMPTY;
    }

    public List<Component> getDetailLines(MimicryEntry entry) {
        if (entry == null) {
            return List.of(Component.translatable("nightmareutils.mimicry.menu.empty"));
        }
        if ("player".equals(entry.kind)) {
            return List.of(
                    Component.literal(entry.displayName),
                    Component.translatable("nightmareutils.mimicry.menu.player_skin_only")
            );
        }
        // Missing race or entity ids become empty components, so non-player entries always give
        // five lines. The last line counts intrinsics, extras, commons and resistances.
        return List.of(
                Component.literal(entry.displayName),
                Component.translatable("nightmareutils.mimicry.menu.kind", entry.kind),
                entry.raceId != null ? Component.translatable("nightmareutils.mimicry.menu.race", entry.raceId.toString()) : Component.empty(),
                entry.entityTypeId != null ? Component.translatable("nightmareutils.mimicry.menu.entity", entry.entityTypeId.toString()) : Component.empty(),
                Component.translatable("nightmareutils.mimicry.menu.skills", entry.intrinsics.size(), entry.extras.size(), entry.commons.size(), entry.resistances.size())
        );
    }
}
