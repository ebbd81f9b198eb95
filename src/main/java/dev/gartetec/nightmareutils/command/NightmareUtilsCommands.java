/*
 * Builds the operator-only /nightmareutils command tree and the helpers it calls by method
 * reference. Each executor reads its Brigadier arguments and rejects bad or missing input, either
 * with a chat failure or with a silent result of 0. It then hands the work to the mod's skill,
 * item, mimicry, otherworlder and awakening services and reports back. Most item branches follow
 * one order on the target's held stack: check it is not empty, change it, archive it through
 * ItemArchiveUtil, then push the change with ItemEditSync. The race parser and the race suggestion
 * provider accept the same input forms, so a suggested spaced tensura race can be typed back and
 * parsed.
 */
package dev.gartetec.nightmareutils.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import dev.gartetec.nightmareutils.api.EntitySkillUsePolicy;
import dev.gartetec.nightmareutils.api.MimicryUtil;
import dev.gartetec.nightmareutils.api.awakening.AwakeningCompatUtil;
import dev.gartetec.nightmareutils.api.awakening.CustomAwakeningPlayerData;
import dev.gartetec.nightmareutils.api.awakening.CustomAwakeningRegistry;
import dev.gartetec.nightmareutils.api.weapon.ItemArchiveUtil;
import dev.gartetec.nightmareutils.api.weapon.NightmareWeaponUtil;
import dev.gartetec.nightmareutils.api.weapon.WeaponArmorMode;
import dev.gartetec.nightmareutils.api.weapon.WeaponDeepStorageHelper;
import dev.gartetec.nightmareutils.api.weapon.WeaponSkillCompat;
import dev.gartetec.nightmareutils.mimicry.MimicryService;
import dev.gartetec.nightmareutils.network.WeaponPresetPackets;
import dev.gartetec.nightmareutils.registry.NightmareUtilsEntities;
import dev.gartetec.nightmareutils.service.ItemEditSync;
import dev.gartetec.nightmareutils.service.ItemSkillBridgeService;
import dev.gartetec.nightmareutils.service.OtherworlderProfileService;
import dev.gartetec.nightmareutils.service.SkillUseChatLogService;
import dev.gartetec.nightmareutils.service.ownership.NameTreeService;
import dev.gartetec.nightmareutils.skill.ProgrammableMenuTestSkill;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Holds only static members; the private constructor below keeps it from being instantiated.
 */
public final class NightmareUtilsCommands {
    private NightmareUtilsCommands() {
    }

    /**
     * Receives the NeoForge command registration event and registers the whole tree in one
     * dispatcher.register call, so every branch sits below the single root literal and shares its
     * permission check. Executors return 1 on success and 0 on refusal. Brigadier passes that int
     * on as the command result, which is what command blocks and execute store read.
     */
    public static void register(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        // hasPermission(2) on the root applies to every child, so no branch below repeats the
        // check, and a source below level 2 cannot use any part of the tree.
        dispatcher.register(Commands.literal("nightmareutils")
                .requires(s -> s.hasPermission(2))
                .then(Commands.literal("chatlogging")
                        .executes(ctx -> {
                            // toggle flips the chat-logging state and returns its new value. That
                            // value is both printed and used as the result, so the command yields
                            // 1 when logging is now on and 0 when it was just switched off.
                            boolean enabled = SkillUseChatLogService.toggle();
                            // The true flag also sends the message to other operators as command
                            // feedback; every success message below with true does the same, while
                            // those with false go to the sender only.
                            ctx.getSource().sendSuccess(() -> Component.literal("NightmareUtils chat logging: " + enabled), true);
                            return enabled ? 1 : 0;
                        }))
                .then(Commands.literal("spawnotherworlder")
                        .then(Commands.argument("id", StringArgumentType.word())
                                .suggests(NightmareUtilsCommands::suggestDatapackOtherworlders)
                                .executes(ctx -> {
                                    // Profiles are reloaded from the world's datapacks folder on
                                    // every run, the same call suggestDatapackOtherworlders makes,
                                    // so the lookup follows the same reload as the tab
                                    // suggestions.
                                    OtherworlderProfileService.reloadFromWorldDatapacks(ctx.getSource().getServer().getWorldPath(LevelResource.DATAPACK_DIR));
                                    // word() reads one unquoted token, so the id stops at the
                                    // first space and may only contain Brigadier's unquoted
                                    // characters: letters, digits, underscore, hyphen, dot and
                                    // plus.
                                    var id = StringArgumentType.getString(ctx, "id");
                                    var profile = OtherworlderProfileService.get(id);
                                    // A profile that exists but was not supplied by a datapack
                                    // gets the same not-found message as an unknown id, so only
                                    // datapack profiles can be spawned here.
                                    if (profile == null || !profile.datapackProvided) {
                                        ctx.getSource().sendFailure(Component.literal("Datapack otherworlder not found: " + id));
                                        return 0;
                                    }
                                    var source = ctx.getSource();
                                    var level = source.getLevel();
                                    // EntityType.create can return null, in which case the command
                                    // ends with 0 and no message.
                                    var entity = NightmareUtilsEntities.OTHERWORLDER.get().create(level);
                                    if (entity == null) return 0;
                                    // The entity is placed at the source's position and given its
                                    // profile id before addFreshEntity, so it joins the level
                                    // already carrying that id.
                                    entity.moveTo(source.getPosition());
                                    entity.setProfileId(profile.id);
                                    level.addFreshEntity(entity);
                                    source.sendSuccess(() -> Component.literal("Spawned otherworlder profile " + profile.id), true);
                                    return 1;
                                })))
                .then(Commands.literal("givetestskill")
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.argument("skill", StringArgumentType.string())
                                        .executes(ctx -> {
                                            // EntityArgument.getPlayer throws a command syntax
                                            // error when the selector matches no player, which
                                            // ends this executor and is shown to the sender.
                                            ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
                                            // string() accepts a quoted string, and an unquoted
                                            // string stops at a colon. A full namespaced id
                                            // therefore has to be typed inside quotes to reach the
                                            // generic parse below.
                                            String key = StringArgumentType.getString(ctx, "skill");
                                            ResourceLocation id;
                                            // Known short keys map to fixed ids in the
                                            // nightmareutils namespace; for example charm resolves
                                            // to nightmareutils:charm_test and sentient to
                                            // nightmareutils:sentient. Matching is exact and
                                            // case-sensitive, so Charm falls through to the
                                            // generic parse.
                                            if ("charm".equals(key)) {
                                                id = ResourceLocation.fromNamespaceAndPath("nightmareutils", "charm_test");
                                            } else if ("possession".equals(key)) {
                                                id = ResourceLocation.fromNamespaceAndPath("nightmareutils", "possession_test");
                                            } else if ("possessioncopy".equals(key)) {
                                                id = ResourceLocation.fromNamespaceAndPath("nightmareutils", "possession_copy_test");
                                            } else if ("blockplace".equals(key)) {
                                                id = ResourceLocation.fromNamespaceAndPath("nightmareutils", "block_place_test");
                                            } else if ("blockbreak".equals(key)) {
                                                id = ResourceLocation.fromNamespaceAndPath("nightmareutils", "block_break_test");
                                            } else if ("particleshape".equals(key)) {
                                                id = ResourceLocation.fromNamespaceAndPath("nightmareutils", "particle_shape_test");
                                            } else if ("mimicry".equals(key)) {
                                                id = ResourceLocation.fromNamespaceAndPath("nightmareutils", "mimicry_test");
                                            } else if ("programmablemenu".equals(key)) {
                                                id = ResourceLocation.fromNamespaceAndPath("nightmareutils", "programmable_menu_test");
                                            } else if ("spectator".equals(key)) {
                                                id = ResourceLocation.fromNamespaceAndPath("nightmareutils", "spectator_test");
                                            } else if ("sentient".equals(key)) {
                                                id = ResourceLocation.fromNamespaceAndPath("nightmareutils", "sentient");
                                            } else {
                                                // Anything else is parsed as a resource location. A
                                                // bare path without a colon lands in the minecraft
                                                // namespace, so fireball becomes minecraft:fireball.
                                                // Text with characters a resource location rejects,
                                                // such as uppercase letters or quoted spaces, makes
                                                // tryParse return null.
                                                id = ResourceLocation.tryParse(key);
                                            }
                                            // A null id can only come from the tryParse branch,
                                            // since every short key builds a valid id.
                                            if (id == null) {
                                                ctx.getSource().sendFailure(Component.literal("Invalid skill id."));
                                                return 0;
                                            }
                                            // The registry lookup returns null for ids that parse
                                            // but name no registered skill, and this is reported
                                            // separately from a malformed id.
                                            ManasSkill skill = SkillAPI.getSkillRegistry().get(id);
                                            if (skill == null) {
                                                ctx.getSource().sendFailure(Component.literal("Skill not found: " + id));
                                                return 0;
                                            }
                                            // The learn-policy check runs after the skill is known
                                            // and before anything is learned, so a refused grant
                                            // leaves the target's skills untouched; a refusal is
                                            // always reported with the npc-only message.
                                            if (EntitySkillUsePolicy.shouldBlockLearn(target, skill)) {
                                                ctx.getSource().sendFailure(Component.literal("Sentient skills are npc-only."));
                                                return 0;
                                            }
                                            var skills = SkillAPI.getSkillsFrom(target);
                                            // A new default instance is created for each grant, so
                                            // each learnSkill call receives its own instance
                                            // rather than a shared one.
                                            skills.learnSkill(skill.createDefaultInstance());
                                            ctx.getSource().sendSuccess(() -> Component.literal("Granted " + id + " to " + target.getGameProfile().getName()), true);
                                            return 1;
                                        }))))
                .then(Commands.literal("give_test_sword")
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(ctx -> {
                                    ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
                                    // Builds the test sword in the same order the itemedit
                                    // branches use: mark it, make the target its owner, store
                                    // skills, archive, then sync. Unlike itemedit grant, the three
                                    // ids are not checked against the skill registry and the
                                    // upsert results are not read, so one failed store does not
                                    // stop the others.
                                    ItemStack sword = new ItemStack(Items.DIAMOND_SWORD);
                                    NightmareWeaponUtil.markAsNightmareWeapon(sword);
                                    NightmareWeaponUtil.setTensuraOwner(target, sword);
                                    WeaponSkillCompat.upsertDefaultSkill(sword, ResourceLocation.fromNamespaceAndPath("minecraft", "fireball"));
                                    WeaponSkillCompat.upsertDefaultSkill(sword, ResourceLocation.fromNamespaceAndPath("nightmareutils", "particle_shape_test"));
                                    WeaponSkillCompat.upsertDefaultSkill(sword, ResourceLocation.fromNamespaceAndPath("nightmareutils", "block_break_test"));
                                    // The archive call comes after all three skills are stored, so
                                    // it sees the finished sword; the stack reaches the inventory
                                    // before ItemEditSync runs.
                                    ItemArchiveUtil.archive(target, sword);
                                    target.getInventory().add(sword);
                                    ItemEditSync.afterItemChanged(target, sword);
                                    ctx.getSource().sendSuccess(() -> Component.literal("Gave nightmare test sword to " + target.getGameProfile().getName()), true);
                                    return 1;
                                })))
                .then(Commands.literal("itemrestore")
                        .then(Commands.argument("uuid", StringArgumentType.word())
                                .executes(ctx -> {
                                    // getPlayer returns null when the source is not a player, such
                                    // as the console or a command block, and the branch then ends
                                    // with 0 and no message.
                                    ServerPlayer self = ctx.getSource().getPlayer();
                                    if (self == null) return 0;
                                    // word() permits hyphens, so a standard dashed UUID arrives as
                                    // one token. UUID.fromString throws IllegalArgumentException
                                    // on malformed text, which is turned into a chat failure
                                    // instead of an error.
                                    UUID uuid;
                                    try {
                                        uuid = UUID.fromString(StringArgumentType.getString(ctx, "uuid"));
                                    } catch (IllegalArgumentException ex) {
                                        ctx.getSource().sendFailure(Component.literal("Invalid UUID format."));
                                        return 0;
                                    }
                                    // An empty stack is the restore helper's not-found signal;
                                    // only a non-empty result is added to an inventory.
                                    ItemStack restored = ItemArchiveUtil.restore(self, uuid);
                                    if (restored.isEmpty()) {
                                        ctx.getSource().sendFailure(Component.literal("No archived item found for UUID " + uuid));
                                        return 0;
                                    }
                                    // The restored item always goes to the sender's own inventory,
                                    // since no target player argument exists on this branch.
                                    self.getInventory().add(restored);
                                    ctx.getSource().sendSuccess(() -> Component.literal("Restored item " + uuid), true);
                                    return 1;
                                }))
                        .then(Commands.literal("recent")
                                .executes(ctx -> {
                                    ServerPlayer self = ctx.getSource().getPlayer();
                                    if (self == null) return 0;
                                    // Asks for at most 20 archived UUIDs and prints the list
                                    // through its toString, in the form [a, b]. The false flag
                                    // keeps this listing out of the operator feedback.
                                    List<String> recent = ItemArchiveUtil.recent(self, 20);
                                    ctx.getSource().sendSuccess(() -> Component.literal("Recent archived item UUIDs: " + recent), false);
                                    return 1;
                                })))
                .then(Commands.literal("programmable")
                        .then(Commands.literal("choose")
                                .then(Commands.argument("index", IntegerArgumentType.integer(1, 256))
                                        .executes(ctx -> {
                                            ServerPlayer self = ctx.getSource().getPlayer();
                                            if (self == null) return 0;
                                            return ProgrammableMenuTestSkill.choose(self, IntegerArgumentType.getInteger(ctx, "index"));
                                        })))
                        .then(Commands.literal("list")
                                .executes(ctx -> {
                                    ServerPlayer self = ctx.getSource().getPlayer();
                                    if (self == null) return 0;
                                    // listPending's return value becomes the command result
                                    // directly.
                                    return ProgrammableMenuTestSkill.listPending(self);
                                }))
                        .then(Commands.literal("clear")
                                .executes(ctx -> {
                                    ServerPlayer self = ctx.getSource().getPlayer();
                                    if (self == null) return 0;
                                    // clear reports 1 whatever number of pending entries existed,
                                    // including none.
                                    ProgrammableMenuTestSkill.clearPending(self);
                                    return 1;
                                })))
                .then(Commands.literal("nametree")
                        .executes(ctx -> {
                            // This branch checks the source entity with instanceof instead of
                            // getPlayer. Unlike the other player-only branches, it tells a
                            // non-player sender why it failed.
                            var entity = ctx.getSource().getEntity();
                            if (!(entity instanceof ServerPlayer player)) {
                                ctx.getSource().sendFailure(Component.literal("Players only."));
                                return 0;
                            }
                            NameTreeService.sendTreeReport(player);
                            return 1;
                        }))
                .then(Commands.literal("mimicry")
                        .then(Commands.literal("restore")
                                .executes(NightmareUtilsCommands::executeMimicryRevert))
                        .then(Commands.literal("revert")
                                .executes(NightmareUtilsCommands::executeMimicryRevert))
                        .then(Commands.literal("add")
                                .then(Commands.argument("username", StringArgumentType.string())
                                        .executes(NightmareUtilsCommands::executeMimicryAddPlayer)))
                        .then(Commands.literal("addrace")
                                .then(Commands.argument("race", StringArgumentType.greedyString())
                                        .suggests(NightmareUtilsCommands::suggestTensuraRaces)
                                        .executes(NightmareUtilsCommands::executeMimicryAddRace))))
                .then(Commands.literal("weaponskillpreset")
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().getPlayer();
                            if (player == null) return 0;
                            // The stack comes from the hand WeaponDeepStorageHelper reports as the
                            // editing hand. That same hand is passed to openFor, so the editor is
                            // opened for the hand whose item was checked.
                            var hand = WeaponDeepStorageHelper.getEditingHand(player);
                            ItemStack stack = player.getItemInHand(hand);
                            if (!NightmareWeaponUtil.isNightmareWeapon(stack)) {
                                ctx.getSource().sendFailure(Component.literal("Hold a nightmare weapon with stored skills."));
                                return 0;
                            }
                            // Both checks must pass before the editor opens; the weapon check runs
                            // first, so a non-weapon gets the hold-a-weapon message rather than
                            // the owner-lock one.
                            if (!NightmareWeaponUtil.canUseSpecialFunctions(player, stack)) {
                                ctx.getSource().sendFailure(Component.literal("Tsukumogami owner lock blocks this weapon."));
                                return 0;
                            }
                            // Unlike the item-editing branches, no archive or sync call follows
                            // here.
                            WeaponPresetPackets.openFor(player, hand);
                            ctx.getSource().sendSuccess(() -> Component.literal("Opened weapon skill preset editor."), true);
                            return 1;
                        }))
                .then(Commands.literal("weapon")
                        .then(Commands.literal("snapshot")
                                .then(Commands.argument("player", EntityArgument.player())
                                        .then(Commands.argument("max", IntegerArgumentType.integer(1, 64))
                                                .executes(ctx -> {
                                                    // Snapshot and grant both read the named player's
                                                    // main hand, not the editing hand that
                                                    // weaponskillpreset uses.
                                                    ServerPlayer player = EntityArgument.getPlayer(ctx, "player");
                                                    // The 1 to 64 range is checked by Brigadier, and the
                                                    // value is passed unchanged as the limit argument of
                                                    // the compat call.
                                                    int max = IntegerArgumentType.getInteger(ctx, "max");
                                                    ItemStack stack = player.getMainHandItem();
                                                    if (!NightmareWeaponUtil.isNightmareWeapon(stack)) {
                                                        ctx.getSource().sendFailure(Component.literal("Player must hold nightmare weapon in main hand."));
                                                        return 0;
                                                    }
                                                    if (!NightmareWeaponUtil.canUseSpecialFunctions(player, stack)) {
                                                        ctx.getSource().sendFailure(Component.literal("Tsukumogami owner lock: only owner can use special weapon/armor functions."));
                                                        return 0;
                                                    }
                                                    // Archive and sync run even when nothing was copied,
                                                    // and the success message is sent in every case, but
                                                    // the result is 1 only when the returned count is
                                                    // above 0. When 0 comes back, the sender sees
                                                    // Snapshotted 0 skills while the command returns 0.
                                                    int copied = WeaponSkillCompat.snapshotSkillsFromEntity(stack, player, max);
                                                    ItemArchiveUtil.archive(player, stack);
                                                    ItemEditSync.afterItemChanged(player, stack);
                                                    ctx.getSource().sendSuccess(() -> Component.literal("Snapshotted " + copied + " skills into held weapon."), true);
                                                    return copied > 0 ? 1 : 0;
                                                }))))
                        .then(Commands.literal("grant")
                                .then(Commands.argument("player", EntityArgument.player())
                                        .then(Commands.argument("max", IntegerArgumentType.integer(1, 64))
                                                .executes(ctx -> {
                                                    ServerPlayer player = EntityArgument.getPlayer(ctx, "player");
                                                    int max = IntegerArgumentType.getInteger(ctx, "max");
                                                    ItemStack stack = player.getMainHandItem();
                                                    if (!NightmareWeaponUtil.isNightmareWeapon(stack)) {
                                                        ctx.getSource().sendFailure(Component.literal("Player must hold nightmare weapon in main hand."));
                                                        return 0;
                                                    }
                                                    if (!NightmareWeaponUtil.canUseSpecialFunctions(player, stack)) {
                                                        ctx.getSource().sendFailure(Component.literal("Tsukumogami owner lock: only owner can use special weapon/armor functions."));
                                                        return 0;
                                                    }
                                                    // Passes the same stack, player and limit to
                                                    // grantSkillsToEntity, with the same rules as
                                                    // snapshot: archive and sync always run, the message
                                                    // is always sent, and only a count above 0 gives
                                                    // result 1.
                                                    int granted = WeaponSkillCompat.grantSkillsToEntity(stack, player, max);
                                                    ItemArchiveUtil.archive(player, stack);
                                                    ItemEditSync.afterItemChanged(player, stack);
                                                    ctx.getSource().sendSuccess(() -> Component.literal("Granted " + granted + " weapon skills to player."), true);
                                                    return granted > 0 ? 1 : 0;
                                                })))))
                .then(Commands.literal("itemedit")
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.literal("enable")
                                        .executes(ctx -> {
                                            // "player" is resolved at the itemedit level, so this
                                            // and every sibling branch below work on that player's
                                            // main-hand item rather than the sender's.
                                            ServerPlayer player = EntityArgument.getPlayer(ctx, "player");
                                            ItemStack stack = player.getMainHandItem();
                                            if (stack.isEmpty()) {
                                                ctx.getSource().sendFailure(Component.literal("Target has no held item."));
                                                return 0;
                                            }
                                            // Marking and setting the holder as owner come before
                                            // the archive, so the archived stack already carries
                                            // both.
                                            NightmareWeaponUtil.markAsNightmareWeapon(stack);
                                            NightmareWeaponUtil.setTensuraOwner(player, stack);
                                            ItemArchiveUtil.archive(player, stack);
                                            ItemEditSync.afterItemChanged(player, stack);
                                            ctx.getSource().sendSuccess(() -> Component.literal("Enabled held item for nightmare item functions."), true);
                                            return 1;
                                        }))
                                .then(Commands.literal("setowner")
                                        .then(Commands.argument("owner", EntityArgument.player())
                                                .executes(ctx -> {
                                                    // The holder and the owner can differ here: the
                                                    // owner argument is written onto the stack, while
                                                    // archive and sync are still run against the holder
                                                    // who carries it.
                                                    ServerPlayer player = EntityArgument.getPlayer(ctx, "player");
                                                    ServerPlayer owner = EntityArgument.getPlayer(ctx, "owner");
                                                    ItemStack stack = player.getMainHandItem();
                                                    if (stack.isEmpty()) {
                                                        ctx.getSource().sendFailure(Component.literal("Target has no held item."));
                                                        return 0;
                                                    }
                                                    NightmareWeaponUtil.markAsNightmareWeapon(stack);
                                                    NightmareWeaponUtil.setTensuraOwner(owner, stack);
                                                    ItemArchiveUtil.archive(player, stack);
                                                    ItemEditSync.afterItemChanged(player, stack);
                                                    ctx.getSource().sendSuccess(() -> Component.literal("Set held item owner to " + owner.getGameProfile().getName()), true);
                                                    return 1;
                                                })))
                                .then(Commands.literal("grant")
                                        .then(Commands.argument("skill", StringArgumentType.greedyString())
                                                .suggests(SkillIdArgument::suggest)
                                                .executes(ctx -> {
                                                    ServerPlayer player = EntityArgument.getPlayer(ctx, "player");
                                                    // The greedy skill argument can only be last on this
                                                    // path; SkillIdArgument.get turns its text into the
                                                    // id used below.
                                                    ResourceLocation id = SkillIdArgument.get(ctx, "skill");
                                                    ItemStack stack = player.getMainHandItem();
                                                    if (stack.isEmpty()) {
                                                        ctx.getSource().sendFailure(Component.literal("Target has no held item."));
                                                        return 0;
                                                    }
                                                    // The registry check runs before the stack is marked
                                                    // or given an owner, so an unknown id leaves the
                                                    // item as it was.
                                                    if (SkillAPI.getSkillRegistry().get(id) == null) {
                                                        ctx.getSource().sendFailure(Component.literal("Skill not found in registry: " + id));
                                                        return 0;
                                                    }
                                                    NightmareWeaponUtil.markAsNightmareWeapon(stack);
                                                    NightmareWeaponUtil.setTensuraOwner(player, stack);
                                                    boolean ok = WeaponSkillCompat.upsertDefaultSkill(stack, id);
                                                    // A failed upsert returns after the mark and owner
                                                    // have already been written to the stack, but before
                                                    // archive and sync.
                                                    if (!ok) {
                                                        ctx.getSource().sendFailure(Component.literal("Failed to store skill on item: " + id));
                                                        return 0;
                                                    }
                                                    ItemArchiveUtil.archive(player, stack);
                                                    ItemEditSync.afterItemChanged(player, stack);
                                                    // count is read after the upsert, so the message
                                                    // shows the stored total including this store.
                                                    ctx.getSource().sendSuccess(() -> Component.literal("Granted " + id + " to held item (" + WeaponSkillCompat.count(stack) + " skills stored)."), true);
                                                    return 1;
                                                })))
                                .then(Commands.literal("grantfrom")
                                        .then(Commands.argument("source", EntityArgument.player())
                                                .then(Commands.argument("skill", StringArgumentType.greedyString())
                                                        .suggests(SkillIdArgument::suggest)
                                                        .executes(ctx -> {
                                                            ServerPlayer player = EntityArgument.getPlayer(ctx, "player");
                                                            // The source player is only read from; the stack is
                                                            // still marked, owned and synced for the holder, not
                                                            // for the source.
                                                            ServerPlayer source = EntityArgument.getPlayer(ctx, "source");
                                                            ResourceLocation id = SkillIdArgument.get(ctx, "skill");
                                                            ItemStack stack = player.getMainHandItem();
                                                            if (stack.isEmpty()) {
                                                                ctx.getSource().sendFailure(Component.literal("Target has no held item."));
                                                                return 0;
                                                            }
                                                            NightmareWeaponUtil.markAsNightmareWeapon(stack);
                                                            NightmareWeaponUtil.setTensuraOwner(player, stack);
                                                            // No registry lookup happens on this path, so
                                                            // upsertFromEntitySkill alone decides. Its false
                                                            // result covers both a source that lacks the skill
                                                            // and a failed copy, as the message says.
                                                            boolean ok = WeaponSkillCompat.upsertFromEntitySkill(stack, source, id);
                                                            if (!ok) {
                                                                ctx.getSource().sendFailure(Component.literal("Source does not have skill or copy failed: " + id));
                                                                return 0;
                                                            }
                                                            ItemArchiveUtil.archive(player, stack);
                                                            ItemEditSync.afterItemChanged(player, stack);
                                                            ctx.getSource().sendSuccess(() -> Component.literal("Copied " + id + " from source onto held item."), true);
                                                            return 1;
                                                        }))))
                                .then(Commands.literal("revoke")
                                        .then(Commands.argument("skill", StringArgumentType.greedyString())
                                                .suggests(SkillIdArgument::suggest)
                                                .executes(ctx -> {
                                                    ServerPlayer player = EntityArgument.getPlayer(ctx, "player");
                                                    ResourceLocation id = SkillIdArgument.get(ctx, "skill");
                                                    ItemStack stack = player.getMainHandItem();
                                                    // An empty hand ends this branch, and every branch
                                                    // below that reads the stack, with 0 and no message.
                                                    // None of them mark the stack or change its owner.
                                                    if (stack.isEmpty()) return 0;
                                                    // A false result is reported as the skill not being
                                                    // on the item, and nothing is archived or synced in
                                                    // that case.
                                                    boolean ok = WeaponSkillCompat.removeSkill(stack, id);
                                                    if (!ok) {
                                                        ctx.getSource().sendFailure(Component.literal("Skill not on held item: " + id));
                                                        return 0;
                                                    }
                                                    ItemArchiveUtil.archive(player, stack);
                                                    ItemEditSync.afterItemChanged(player, stack);
                                                    ctx.getSource().sendSuccess(() -> Component.literal("Revoked " + id + " from held item."), true);
                                                    return 1;
                                                })))
                                .then(Commands.literal("mastery")
                                        .then(Commands.argument("skill", StringArgumentType.string())
                                                .suggests(SkillIdArgument::suggest)
                                                .then(Commands.argument("amount", IntegerArgumentType.integer(-1024, 100_000))
                                                        .executes(ctx -> {
                                                            ServerPlayer player = EntityArgument.getPlayer(ctx, "player");
                                                            // The skill id here is read through string() rather
                                                            // than greedyString because another argument follows
                                                            // it, so a namespaced id has to be quoted; amount
                                                            // may range from -1024 to 100000.
                                                            ResourceLocation id = SkillIdArgument.get(ctx, "skill");
                                                            ItemStack stack = player.getMainHandItem();
                                                            if (stack.isEmpty()) return 0;
                                                            int amount = IntegerArgumentType.getInteger(ctx, "amount");
                                                            // Archive and sync only follow a successful
                                                            // setMastery. No chat message is sent either way, so
                                                            // the result value is the only feedback.
                                                            boolean ok = WeaponSkillCompat.setMastery(stack, id, amount);
                                                            if (ok) {
                                                                ItemArchiveUtil.archive(player, stack);
                                                                ItemEditSync.afterItemChanged(player, stack);
                                                            }
                                                            return ok ? 1 : 0;
                                                        }))))
                                .then(Commands.literal("cooldown")
                                        .then(Commands.argument("skill", StringArgumentType.string())
                                                .suggests(SkillIdArgument::suggest)
                                                .then(Commands.argument("mode", IntegerArgumentType.integer(0, 20))
                                                        .then(Commands.argument("ticks", IntegerArgumentType.integer(0, 240_000))
                                                                .executes(ctx -> {
                                                                    ServerPlayer player = EntityArgument.getPlayer(ctx, "player");
                                                                    // As with mastery, the skill uses string() because
                                                                    // mode and ticks follow. Brigadier checks mode
                                                                    // against 0 to 20 and ticks against 0 to 240000,
                                                                    // which is 12000 seconds or 200 minutes at the
                                                                    // standard 20 ticks per second.
                                                                    ResourceLocation id = SkillIdArgument.get(ctx, "skill");
                                                                    ItemStack stack = player.getMainHandItem();
                                                                    if (stack.isEmpty()) return 0;
                                                                    int mode = IntegerArgumentType.getInteger(ctx, "mode");
                                                                    int ticks = IntegerArgumentType.getInteger(ctx, "ticks");
                                                                    boolean ok = WeaponSkillCompat.setCooldown(stack, id, mode, ticks);
                                                                    if (ok) {
                                                                        ItemArchiveUtil.archive(player, stack);
                                                                        // Only this branch runs the sync inside
                                                                        // ItemSkillBridgeService.withItemCoolDowns; the
                                                                        // archive still happens first and outside that
                                                                        // wrapper.
                                                                        ItemSkillBridgeService.withItemCoolDowns(() -> ItemEditSync.afterItemChanged(player, stack));
                                                                    }
                                                                    return ok ? 1 : 0;
                                                                })))))
                                .then(Commands.literal("removetime")
                                        .then(Commands.argument("skill", StringArgumentType.string())
                                                .suggests(SkillIdArgument::suggest)
                                                .then(Commands.argument("ticks", IntegerArgumentType.integer(-1, 240_000))
                                                        .executes(ctx -> {
                                                            ServerPlayer player = EntityArgument.getPlayer(ctx, "player");
                                                            ResourceLocation id = SkillIdArgument.get(ctx, "skill");
                                                            ItemStack stack = player.getMainHandItem();
                                                            if (stack.isEmpty()) return 0;
                                                            // The ticks range starts at -1, one below the
                                                            // cooldown branch's floor of 0; what each value does
                                                            // is left to setRemoveTime.
                                                            int ticks = IntegerArgumentType.getInteger(ctx, "ticks");
                                                            boolean ok = WeaponSkillCompat.setRemoveTime(stack, id, ticks);
                                                            if (ok) {
                                                                ItemArchiveUtil.archive(player, stack);
                                                                ItemEditSync.afterItemChanged(player, stack);
                                                            }
                                                            return ok ? 1 : 0;
                                                        }))))
                                .then(Commands.literal("toggle")
                                        .then(Commands.argument("skill", StringArgumentType.string())
                                                .suggests(SkillIdArgument::suggest)
                                                .then(Commands.argument("value", BoolArgumentType.bool())
                                                        .executes(ctx -> {
                                                            ServerPlayer player = EntityArgument.getPlayer(ctx, "player");
                                                            ResourceLocation id = SkillIdArgument.get(ctx, "skill");
                                                            ItemStack stack = player.getMainHandItem();
                                                            if (stack.isEmpty()) return 0;
                                                            // BoolArgumentType accepts only true or false; as
                                                            // with mastery, archive and sync only follow success
                                                            // and no chat message is sent.
                                                            boolean value = BoolArgumentType.getBool(ctx, "value");
                                                            boolean ok = WeaponSkillCompat.setToggled(stack, id, value);
                                                            if (ok) {
                                                                ItemArchiveUtil.archive(player, stack);
                                                                ItemEditSync.afterItemChanged(player, stack);
                                                            }
                                                            return ok ? 1 : 0;
                                                        }))))
                                .then(Commands.literal("clear")
                                        .executes(ctx -> {
                                            ServerPlayer player = EntityArgument.getPlayer(ctx, "player");
                                            ItemStack stack = player.getMainHandItem();
                                            if (stack.isEmpty()) return 0;
                                            // clear returns the number of skills removed, and
                                            // archive and sync are skipped when that is 0. The
                                            // message is still sent, so an item with no stored
                                            // skills reports Cleared 0 while the command returns
                                            // 0.
                                            int removed = WeaponSkillCompat.clear(stack);
                                            if (removed > 0) {
                                                ItemArchiveUtil.archive(player, stack);
                                                ItemEditSync.afterItemChanged(player, stack);
                                            }
                                            ctx.getSource().sendSuccess(() -> Component.literal("Cleared " + removed + " stored skills from held item."), true);
                                            return removed > 0 ? 1 : 0;
                                        }))
                                .then(Commands.literal("weaponarmor")
                                        .then(Commands.argument("enabled", BoolArgumentType.bool())
                                                .executes(ctx -> {
                                                    ServerPlayer player = EntityArgument.getPlayer(ctx, "player");
                                                    boolean enabled = BoolArgumentType.getBool(ctx, "enabled");
                                                    // The mode is set on the player, not on a stack, so
                                                    // this branch needs no held item; forceResync then
                                                    // runs for that player.
                                                    WeaponArmorMode.setEnabled(player, enabled);
                                                    ItemSkillBridgeService.forceResync(player);
                                                    ctx.getSource().sendSuccess(() -> Component.literal("Weapon armor mode for " + player.getGameProfile().getName() + ": " + enabled), true);
                                                    return 1;
                                                })))
                                .then(Commands.literal("list")
                                        .executes(ctx -> {
                                            ServerPlayer player = EntityArgument.getPlayer(ctx, "player");
                                            ItemStack stack = player.getMainHandItem();
                                            if (stack.isEmpty()) return 0;
                                            // Read-only: no archive or sync. The false flag keeps
                                            // the output out of the operator feedback, and the
                                            // owner is shown through string conversion of whatever
                                            // getTensuraOwner returns.
                                            int count = WeaponSkillCompat.count(stack);
                                            ctx.getSource().sendSuccess(() -> Component.literal("Held item stored skills: " + count + " owner=" + NightmareWeaponUtil.getTensuraOwner(stack)), false);
                                            return 1;
                                        }))))
                .then(Commands.literal("awakening")
                        .then(Commands.literal("start")
                                .then(Commands.argument("player", EntityArgument.player())
                                        .then(Commands.argument("id", StringArgumentType.string())
                                                .executes(ctx -> {
                                                    ServerPlayer player = EntityArgument.getPlayer(ctx, "player");
                                                    // tryParse yields null for text a resource location
                                                    // rejects, and the branch then returns 0 with no
                                                    // message; a bare path lands in the minecraft
                                                    // namespace. As with givetestskill, an id containing
                                                    // a colon must be quoted for string().
                                                    ResourceLocation id = ResourceLocation.tryParse(StringArgumentType.getString(ctx, "id"));
                                                    if (id == null) return 0;
                                                    // A refused start also returns 0 silently; only a
                                                    // successful start is announced.
                                                    boolean ok = CustomAwakeningRegistry.tryStart(player, id);
                                                    if (!ok) return 0;
                                                    ctx.getSource().sendSuccess(() -> Component.literal("Started awakening " + id), true);
                                                    return 1;
                                                }))))
                        .then(Commands.literal("progress")
                                .then(Commands.argument("player", EntityArgument.player())
                                        .then(Commands.argument("id", StringArgumentType.string())
                                                .then(Commands.argument("amount", IntegerArgumentType.integer())
                                                        .executes(ctx -> {
                                                            ServerPlayer player = EntityArgument.getPlayer(ctx, "player");
                                                            ResourceLocation id = ResourceLocation.tryParse(StringArgumentType.getString(ctx, "id"));
                                                            if (id == null) return 0;
                                                            // The amount argument has no bounds, so any int,
                                                            // negative values included, reaches addProgress
                                                            // unchanged.
                                                            int amount = IntegerArgumentType.getInteger(ctx, "amount");
                                                            // No message is sent, and once the id parses the
                                                            // result is 1 whatever addProgress does.
                                                            CustomAwakeningPlayerData.addProgress(player, id, amount);
                                                            return 1;
                                                        })))))
                        .then(Commands.literal("trigger")
                                .then(Commands.argument("player", EntityArgument.player())
                                        .then(Commands.argument("id", StringArgumentType.string())
                                                .executes(ctx -> {
                                                    ServerPlayer player = EntityArgument.getPlayer(ctx, "player");
                                                    ResourceLocation id = ResourceLocation.tryParse(StringArgumentType.getString(ctx, "id"));
                                                    if (id == null) return 0;
                                                    // The boolean from tryTrigger is the only outcome;
                                                    // no chat message is sent on either path.
                                                    return CustomAwakeningRegistry.tryTrigger(player, id) ? 1 : 0;
                                                }))))
                        .then(Commands.literal("status")
                                .then(Commands.argument("player", EntityArgument.player())
                                        .then(Commands.argument("id", StringArgumentType.string())
                                                .executes(ctx -> {
                                                    ServerPlayer player = EntityArgument.getPlayer(ctx, "player");
                                                    ResourceLocation id = ResourceLocation.tryParse(StringArgumentType.getString(ctx, "id"));
                                                    if (id == null) return 0;
                                                    // Every value is read into a local first because the
                                                    // sendSuccess supplier can only capture effectively
                                                    // final locals. The report covers this id's started,
                                                    // awakened, progress, ready and trigger state, plus
                                                    // four flags that take only the player, not the id.
                                                    boolean started = CustomAwakeningPlayerData.hasStarted(player, id);
                                                    boolean awakened = CustomAwakeningPlayerData.hasAwakened(player, id);
                                                    int progress = CustomAwakeningPlayerData.getProgress(player, id);
                                                    boolean ready = CustomAwakeningRegistry.isReady(player, id);
                                                    boolean canTrigger = CustomAwakeningRegistry.canTrigger(player, id);
                                                    boolean heroEgg = AwakeningCompatUtil.isHeroEgg(player);
                                                    boolean demonLordSeed = AwakeningCompatUtil.isDemonLordSeed(player);
                                                    boolean trueHero = AwakeningCompatUtil.isTrueHero(player);
                                                    boolean trueDemonLord = AwakeningCompatUtil.isTrueDemonLord(player);
                                                    // The report goes to the sender only, and the
                                                    // command returns 1 whenever the id parses.
                                                    ctx.getSource().sendSuccess(() -> Component.literal(
                                                            "Awakening " + id + " started=" + started +
                                                                    " awakened=" + awakened +
                                                                    " progress=" + progress +
                                                                    " ready=" + ready +
                                                                    " canTrigger=" + canTrigger +
                                                                    " heroEgg=" + heroEgg +
                                                                    " demonLordSeed=" + demonLordSeed +
                                                                    " trueHero=" + trueHero +
                                                                    " trueDemonLord=" + trueDemonLord), false);
                                                    return 1;
                                                }))))));
    }

    /**
     * Runs addrace: it needs a player sender, a parseable race and the mimicry test skill on that
     * player, then returns 1 or 0 from MimicryService.addRaceById. Failures use translation keys,
     * with the raw input as the argument for a bad race; the missing-skill case reuses the
     * addplayer key.
     */
    private static int executeMimicryAddRace(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer self = ctx.getSource().getPlayer();
        if (self == null) return 0;
        String raw = StringArgumentType.getString(ctx, "race");
        net.minecraft.resources.ResourceLocation raceId = parseRaceInput(raw);
        if (raceId == null) {
            ctx.getSource().sendFailure(Component.translatable("nightmareutils.mimicry.addrace.invalid", raw));
            return 0;
        }
        // The skill is looked up after parsing, so a malformed race is reported even to a player
        // without the skill.
        var skill = mimicrySkill(self);
        if (skill.isEmpty()) {
            ctx.getSource().sendFailure(Component.translatable("nightmareutils.mimicry.addplayer.no_skill"));
            return 0;
        }
        // This method sends no success message of its own.
        return MimicryService.addRaceById(self, skill.get(), raceId) ? 1 : 0;
    }

    /**
     * Tries progressively looser readings of the typed race and returns null only for blank input
     * or when every reading fails to parse. Order matters: an exact id with a colon wins first, then a
     * namespaced form with spaces turned into underscores, then a bare path placed in the tensura
     * namespace. For example, "tensura: high orc" fails the direct parse because of the spaces,
     * then splits at the colon into "tensura" and "high_orc". "high orc" has no colon, so it
     * becomes "tensura:high_orc".
     */
    private static net.minecraft.resources.ResourceLocation parseRaceInput(String raw) {
        if (raw == null || raw.isBlank()) {
            return null;
        }
        // Trimming first means outer spaces never become underscores: " high orc " becomes
        // tensura:high_orc, not tensura:_high_orc_.
        String trimmed = raw.trim();
        // The direct parse is only tried when a colon is present. tryParse on a bare path would
        // succeed in the minecraft namespace, reading high_orc as minecraft:high_orc, and the
        // tensura default below would never be reached.
        net.minecraft.resources.ResourceLocation direct = trimmed.contains(":") ? net.minecraft.resources.ResourceLocation.tryParse(trimmed) : null;
        if (direct != null) {
            return direct;
        }
        int colon = trimmed.indexOf(':');
        // The split needs at least one character before the colon. Namespace and path are trimmed
        // separately and only the path gets underscores, so a space inside the namespace still
        // makes this attempt fail.
        if (colon > 0) {
            String namespace = trimmed.substring(0, colon).trim();
            String path = trimmed.substring(colon + 1).trim().replace(' ', '_');
            net.minecraft.resources.ResourceLocation namespaced =
                    net.minecraft.resources.ResourceLocation.tryParse(namespace + ":" + path);
            if (namespaced != null) {
                return namespaced;
            }
        }
        // Reached for input without a colon, since the direct and split attempts both need one.
        if (!trimmed.contains(":")) {
            return net.minecraft.resources.ResourceLocation.tryParse("tensura:" + trimmed.replace(' ', '_'));
        }
        // Last attempt for input with a colon whose split failed, for example when the namespace
        // contains a space: "my mod: orc" becomes my_mod:_orc. Input that still fails, such as
        // text with uppercase letters, returns null.
        return net.minecraft.resources.ResourceLocation.tryParse(trimmed.replace(' ', '_'));
    }

    /**
     * Needs a player sender holding the mimicry test skill. The username is not validated here but
     * passed to addPlayerByUsername, whose boolean becomes the result, and no success message is
     * sent from this method.
     */
    private static int executeMimicryAddPlayer(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer self = ctx.getSource().getPlayer();
        if (self == null) return 0;
        String username = StringArgumentType.getString(ctx, "username");
        var skill = mimicrySkill(self);
        if (skill.isEmpty()) {
            ctx.getSource().sendFailure(Component.translatable("nightmareutils.mimicry.addplayer.no_skill"));
            return 0;
        }
        return MimicryService.addPlayerByUsername(self, skill.get(), username) ? 1 : 0;
    }

    /**
     * Both mimicry add commands look up the fixed id nightmareutils:mimicry_test. The Optional is
     * empty when that skill is not registered or when getSkill finds no instance on the player,
     * and callers treat both cases alike.
     */
    private static Optional<ManasSkillInstance> mimicrySkill(ServerPlayer player) {
        ManasSkill skill = SkillAPI.getSkillRegistry().get(ResourceLocation.fromNamespaceAndPath("nightmareutils", "mimicry_test"));
        if (skill == null) {
            return Optional.empty();
        }
        return SkillAPI.getSkillsFrom(player).getSkill(skill);
    }

    /**
     * Needs a player sender; revert's boolean picks between the translated failure and the success
     * message sent with operator feedback.
     */
    private static int executeMimicryRevert(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer self = ctx.getSource().getPlayer();
        if (self == null) return 0;
        boolean ok = MimicryService.revert(self);
        if (!ok) {
            ctx.getSource().sendFailure(Component.translatable("nightmareutils.mimicry.revert_failed"));
            return 0;
        }
        ctx.getSource().sendSuccess(() -> Component.translatable("nightmareutils.mimicry.reverted"), true);
        return 1;
    }

    /**
     * Every known race is offered by its canonical id, and tensura races are also offered in a
     * spaced form, so tensura:high_orc also yields "tensura: high orc". Both forms are filtered by
     * a case-insensitive prefix match against the typed text, and empty input lists everything.
     * Because the argument is greedy, typed text with spaces can still match the spaced form,
     * which parseRaceInput splits at the colon back into the same id.
     */
    private static CompletableFuture<Suggestions> suggestTensuraRaces(CommandContext<CommandSourceStack> context,
                                                                       SuggestionsBuilder builder) {
        String remaining = builder.getRemaining().toLowerCase();
        for (net.minecraft.resources.ResourceLocation id : MimicryUtil.listAllRaces()) {
            String canonical = id.toString();
            if (remaining.isEmpty() || canonical.toLowerCase().startsWith(remaining)) {
                builder.suggest(canonical);
            }
            if ("tensura".equals(id.getNamespace())) {
                String spaced = id.getNamespace() + ": " + id.getPath().replace('_', ' ');
                if (remaining.isEmpty() || spaced.toLowerCase().startsWith(remaining)) {
                    builder.suggest(spaced);
                }
            }
        }
        return builder.buildFuture();
    }

    /**
     * Unlike the race provider, every datapack profile id is offered with no prefix filter. The
     * profiles are reloaded from the world's datapacks folder each time suggestions are requested
     * for this argument.
     */
    private static CompletableFuture<Suggestions> suggestDatapackOtherworlders(CommandContext<CommandSourceStack> context,
                                                                                SuggestionsBuilder builder) {
        OtherworlderProfileService.reloadFromWorldDatapacks(context.getSource().getServer().getWorldPath(LevelResource.DATAPACK_DIR));
        for (String id : OtherworlderProfileService.datapackProfileIds()) {
            builder.suggest(id);
        }
        return builder.buildFuture();
    }
}
