/*
 * Lets a player copy skills to or from an entity they aim at, by way of a shared programmable menu
 * and a chat selection step. The constructor registers the two menu callbacks once, and pressing
 * the skill opens that menu for the player and target. Either callback builds a list of candidate
 * skills the receiver lacks, stores it per player UUID in PENDING, and prints it numbered. The
 * public static choose, listPending and clearPending methods then act on that stored selection. A
 * choice clones the picked instance through NBT and has the receiver learn the copy.
 */
package dev.gartetec.nightmareutils.skill;

import dev.gartetec.nightmareutils.api.menu.ProgrammableMenuContext;
import dev.gartetec.nightmareutils.api.menu.ProgrammableMenuUtil;
import dev.gartetec.nightmareutils.config.NightmareUtilsGameRules;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.Skill;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;

public class ProgrammableMenuTestSkill extends Skill {
    /**
     * Used both to register the callbacks and to open the menu, so the two calls meet on the same
     * id.
     */
    private static final ResourceLocation MENU_ID = ResourceLocation.fromNamespaceAndPath("nightmareutils", "shared_programmable_menu");
    private static final ResourceLocation SKILL_ID = ResourceLocation.fromNamespaceAndPath("nightmareutils", "programmable_menu_test");
    /**
     * Volatile so the unsynchronised first check in ensureRegistered sees a write made under the
     * lock by another thread.
     */
    private static volatile boolean registered;

    public ProgrammableMenuTestSkill() {
        super(SkillType.UNIQUE);
        ensureRegistered();
    }

    @Override
    public double learningCost() {
        return 0.0D;
    }

    @Override
    public double getObtainingEpCost() {
        return Double.MAX_VALUE;
    }

    @Override
    public int getModes(ManasSkillInstance instance) {
        return 1;
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        if (!(entity instanceof ServerPlayer player)) {
            return;
        }
        if (!player.level().getGameRules().getBoolean(NightmareUtilsGameRules.NIGHTMARE_UTILS_TEST)) {
            player.displayClientMessage(Component.literal("nightmareutilstest gamerule is false."), true);
            return;
        }

        LivingEntity target = findTarget(player);
        // Whether the player is sneaking is passed to open as its alternate flag.
        boolean alternate = player.isShiftKeyDown();
        ProgrammableMenuUtil.open(MENU_ID, SKILL_ID, player, target, alternate);
    }

    /**
     * Double-checked locking: the outer check skips the lock once registered, and the inner check
     * stops a second register call when two constructors race.
     */
    private static void ensureRegistered() {
        if (registered) {
            return;
        }
        synchronized (ProgrammableMenuTestSkill.class) {
            if (registered) {
                return;
            }
            ProgrammableMenuUtil.register(MENU_ID, ProgrammableMenuTestSkill::runReceiveAction, ProgrammableMenuTestSkill::runProvideAction);
            registered = true;
        }
    }

    /**
     * Lists the target's skills that the player lacks. A null target yields an empty list here, so
     * it reports "target has no skills" rather than a separate no-target message.
     */
    private static void runReceiveAction(ProgrammableMenuContext context) {
        List<ManasSkillInstance> pool = listSkills(context.target);
        if (pool.isEmpty()) {
            context.player.displayClientMessage(Component.literal("Receive mode: target has no skills."), true);
            return;
        }
        List<ManasSkillInstance> options = transferable(pool, context.player);
        if (options.isEmpty()) {
            context.player.displayClientMessage(Component.literal("Receive mode: no transferable skills available."), true);
            return;
        }
        // Replaces any earlier pending selection for this player, so only the latest menu's list
        // can be chosen from.
        PENDING.put(context.player.getUUID(), new PendingMenuSelection(true, context.player, context.target, options));
        sendSelectionList(context.player, "Receive", options);
    }

    /**
     * The reverse direction: it lists the player's own skills that the target lacks, and the
     * target is null-checked first.
     */
    private static void runProvideAction(ProgrammableMenuContext context) {
        if (context.target == null) {
            context.player.displayClientMessage(Component.literal("Provide mode: no target."), true);
            return;
        }
        List<ManasSkillInstance> mine = listSkills(context.player);
        if (mine.isEmpty()) {
            context.player.displayClientMessage(Component.literal("Provide mode: you have no skills."), true);
            return;
        }
        List<ManasSkillInstance> options = transferable(mine, context.target);
        if (options.isEmpty()) {
            context.player.displayClientMessage(Component.literal("Provide mode: no transferable skills available."), true);
            return;
        }
        PENDING.put(context.player.getUUID(), new PendingMenuSelection(false, context.player, context.target, options));
        sendSelectionList(context.player, "Provide", options);
    }

    /**
     * Returns a fresh list. A null entity, or any exception while reading learned skills, gives an
     * empty list instead of an error.
     */
    private static List<ManasSkillInstance> listSkills(LivingEntity entity) {
        List<ManasSkillInstance> out = new ArrayList<>();
        if (entity == null) {
            return out;
        }
        try {
            out.addAll(SkillAPI.getSkillsFrom(entity).getLearnedSkills());
        } catch (Exception ignored) {
        }
        return out;
    }

    /**
     * Uses the same reflective helper lookup as the possession copy test. Any failure or
     * non-living result returns null.
     */
    @Nullable
    private static LivingEntity findTarget(ServerPlayer player) {
        try {
            Method m = Class.forName("io.github.manasmods.tensura.util.TargetHelper").getMethod("targetLiving", LivingEntity.class, double.class);
            Object o = m.invoke(null, player, 16.0D);
            if (!(o instanceof LivingEntity)) {
                return null;
            }
            return (LivingEntity) o;
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Round-trips the instance through NBT, so the receiver gets a separate instance rather than
     * the giver's object. Any exception returns null.
     */
    @Nullable
    private static ManasSkillInstance cloneInstance(@Nullable ManasSkillInstance source) {
        if (source == null) {
            return null;
        }
        try {
            return ManasSkillInstance.fromNBT(source.toNBT());
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * One pending selection per player UUID. A ConcurrentHashMap allows reads and writes from
     * different threads.
     */
    private static final Map<UUID, PendingMenuSelection> PENDING = new ConcurrentHashMap<>();

    /**
     * Snapshot of a menu result: the direction, both parties, and the ordered option list that
     * choose indexes into.
     */
    private static final class PendingMenuSelection {
        private final boolean receiveMode;
        private final ServerPlayer player;
        @Nullable
        private final LivingEntity target;
        private final List<ManasSkillInstance> options;

        private PendingMenuSelection(boolean receiveMode, ServerPlayer player, @Nullable LivingEntity target, List<ManasSkillInstance> options) {
            this.receiveMode = receiveMode;
            this.player = player;
            this.target = target;
            this.options = options;
        }
    }

    /**
     * Drops null instances, instances without a skill, and skills whose registry name the receiver
     * already has. The receiver's skills are read again for each candidate.
     */
    private static List<ManasSkillInstance> transferable(List<ManasSkillInstance> pool, LivingEntity receiver) {
        List<ManasSkillInstance> out = new ArrayList<>();
        for (ManasSkillInstance candidate : pool) {
            if (candidate == null || candidate.getSkill() == null) {
                continue;
            }
            if (hasSkill(receiver, candidate.getSkill().getRegistryName())) {
                continue;
            }
            out.add(candidate);
        }
        // Sorts by descending mastery, so masteries 10, 40 and 25 list as 40, 25, 10.
        out.sort((a, b) -> Double.compare(b.getMastery(), a.getMastery()));
        return out;
    }

    private static boolean hasSkill(LivingEntity receiver, ResourceLocation skillId) {
        for (ManasSkillInstance inst : listSkills(receiver)) {
            if (inst.getSkill() != null && skillId.equals(inst.getSkill().getRegistryName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns 1 on success and 0 otherwise. On any failure the pending entry stays, so the player
     * can retry.
     */
    public static int choose(ServerPlayer player, int index) {
        PendingMenuSelection pending = PENDING.get(player.getUUID());
        if (pending == null) {
            player.displayClientMessage(Component.literal("No pending programmable menu selection."), true);
            return 0;
        }
        // The index is 1-based and checked against the full list. With 3 options, index 3 picks
        // element 2, while 0 and 4 are rejected.
        if (index < 1 || index > pending.options.size()) {
            player.displayClientMessage(Component.literal("Selection out of range. Use 1.." + pending.options.size()), true);
            return 0;
        }

        ManasSkillInstance chosen = pending.options.get(index - 1);
        ManasSkillInstance cloned = cloneInstance(chosen);
        if (cloned == null) {
            player.displayClientMessage(Component.literal("Selection clone failed."), true);
            return 0;
        }

        // Only the receiver learns the cloned skill, and nothing is removed from the giver in this
        // method.
        if (pending.receiveMode) {
            SkillAPI.getSkillsFrom(player).learnSkill(cloned);
            player.displayClientMessage(Component.literal("Receive mode: took skill " + String.valueOf(cloned.getSkill().getRegistryName())), true);
        } else {
            // In provide mode, the target is re-checked, since it may have died or gone after the
            // list was sent.
            if (pending.target == null || !pending.target.isAlive()) {
                player.displayClientMessage(Component.literal("Target no longer valid."), true);
                return 0;
            }
            SkillAPI.getSkillsFrom(pending.target).learnSkill(cloned);
            player.displayClientMessage(Component.literal("Provide mode: gave skill " + String.valueOf(cloned.getSkill().getRegistryName())), true);
        }

        PENDING.remove(player.getUUID());
        return 1;
    }

    /**
     * Resends the stored list and returns its size, or 0 when nothing is pending.
     */
    public static int listPending(ServerPlayer player) {
        PendingMenuSelection pending = PENDING.get(player.getUUID());
        if (pending == null) {
            player.displayClientMessage(Component.literal("No pending programmable menu selection."), true);
            return 0;
        }
        sendSelectionList(player, pending.receiveMode ? "Receive" : "Provide", pending.options);
        return pending.options.size();
    }

    public static void clearPending(ServerPlayer player) {
        PENDING.remove(player.getUUID());
        player.displayClientMessage(Component.literal("Cleared programmable menu pending selection."), true);
    }

    /**
     * Prints to chat rather than the action bar, and shows at most 8 entries. With 11 options, [1]
     * to [8] appear followed by "... and 3 more", yet choose still accepts 9 to 11.
     */
    private static void sendSelectionList(ServerPlayer player, String mode, List<ManasSkillInstance> options) {
        player.displayClientMessage(Component.literal(mode + " menu: choose with /nightmareutils programmable choose <index>"), false);
        int max = Math.min(8, options.size());
        for (int i = 0; i < max; i++) {
            ManasSkillInstance option = options.get(i);
            player.displayClientMessage(Component.literal("[" + (i + 1) + "] " + option.getSkill().getRegistryName() + " mastery=" + option.getMastery()), false);
        }
        if (options.size() > max) {
            player.displayClientMessage(Component.literal("... and " + (options.size() - max) + " more"), false);
        }
    }

    @Override
    @Nullable
    public MutableComponent getName() {
        return Component.translatable("skill.nightmareutils.programmable_menu_test");
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("skill.nightmareutils.programmable_menu_test.desc");
    }

    @Override
    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("nightmareutils", "textures/skill/programmable_menu_test.png");
    }
}
