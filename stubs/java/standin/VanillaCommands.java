// Stand-in host part: the vanilla commands the host provides (/gamerule, /summon, /kill, /give, /tp, /enchant, /op,
// /setblock, /fill, /effect give, /data get entity): only what starting and reading the mod's jobs needs.
package standin;

import java.util.Collection;
import java.util.List;
import java.util.Locale;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.Dynamic2CommandExceptionType;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;

import static net.minecraft.commands.Commands.argument;
import static net.minecraft.commands.Commands.literal;

public final class VanillaCommands {
    private static final SimpleCommandExceptionType ERROR_SUMMON_FAILED =
            new SimpleCommandExceptionType(tr("commands.summon.failed", "Unable to summon entity"));
    private static final DynamicCommandExceptionType ERROR_UNKNOWN_ITEM =
            new DynamicCommandExceptionType(id -> tr("argument.item.id.invalid", "Unknown item '%s'", id));
    private static final DynamicCommandExceptionType ERROR_UNKNOWN_BLOCK =
            new DynamicCommandExceptionType(id -> tr("argument.block.id.invalid", "Unknown block type '%s'", id));
    private static final DynamicCommandExceptionType ERROR_UNKNOWN_EFFECT = new DynamicCommandExceptionType(
            id -> tr("argument.resource.not_found", "Can't find element '%s' of type '%s'", id, "minecraft:mob_effect"));
    private static final SimpleCommandExceptionType ERROR_OP_FAILED = new SimpleCommandExceptionType(
            tr("commands.op.failed", "Nothing changed. The player already is an operator"));
    private static final SimpleCommandExceptionType ERROR_SETBLOCK_FAILED =
            new SimpleCommandExceptionType(tr("commands.setblock.failed", "Could not set the block"));
    private static final SimpleCommandExceptionType ERROR_FILL_FAILED =
            new SimpleCommandExceptionType(tr("commands.fill.failed", "No blocks were filled"));
    private static final SimpleCommandExceptionType ERROR_EFFECT_FAILED = new SimpleCommandExceptionType(tr(
            "commands.effect.give.failed", "Unable to apply this effect (target is either immune to effects, or has something stronger)"));
    private static final DynamicCommandExceptionType ERROR_NOTHING_FOUND =
            new DynamicCommandExceptionType(path -> tr("arguments.nbtpath.nothing_found", "Found no elements matching %s", path));
    /** The game rule commandModificationBlockLimit's default. */
    private static final int FILL_LIMIT = 32768;
    private static final SuggestionProvider<CommandSourceStack> ENTITY_IDS =
            (context, builder) -> SharedSuggestionProvider.suggestResource(BuiltInRegistries.ENTITY_TYPE.keySet(), builder);
    private static final SuggestionProvider<CommandSourceStack> ITEM_IDS =
            (context, builder) -> SharedSuggestionProvider.suggestResource(BuiltInRegistries.ITEM.keySet(), builder);
    private static final SuggestionProvider<CommandSourceStack> ENCHANTMENT_IDS =
            (context, builder) -> SharedSuggestionProvider.suggestResource(enchantments(context.getSource()).keySet(), builder);
    private static final DynamicCommandExceptionType ERROR_UNKNOWN_ENCHANTMENT = new DynamicCommandExceptionType(
            id -> tr("argument.resource.not_found", "Can't find element '%s' of type '%s'", id, Registries.ENCHANTMENT.location()));
    private static final Dynamic2CommandExceptionType ERROR_LEVEL_TOO_HIGH = new Dynamic2CommandExceptionType((level, max) ->
            tr("commands.enchant.failed.level", "%s is higher than the maximum level of %s supported by that enchantment", level, max));
    private static final DynamicCommandExceptionType ERROR_NOT_LIVING_ENTITY = new DynamicCommandExceptionType(
            name -> tr("commands.enchant.failed.entity", "%s is not a valid entity for this command", name));
    private static final DynamicCommandExceptionType ERROR_NO_ITEM = new DynamicCommandExceptionType(
            name -> tr("commands.enchant.failed.itemless", "%s is not holding any item", name));
    private static final DynamicCommandExceptionType ERROR_INCOMPATIBLE = new DynamicCommandExceptionType(
            name -> tr("commands.enchant.failed.incompatible", "%s cannot support that enchantment", name));
    private static final SimpleCommandExceptionType ERROR_NOTHING_HAPPENED = new SimpleCommandExceptionType(tr("commands.enchant.failed",
            "Nothing changed. Targets either have no item in their hands or the enchantment could not be applied"));
    private static final SuggestionProvider<CommandSourceStack> BLOCK_IDS =
            (context, builder) -> SharedSuggestionProvider.suggestResource(BuiltInRegistries.BLOCK.keySet(), builder);
    private static final SuggestionProvider<CommandSourceStack> EFFECT_IDS =
            (context, builder) -> SharedSuggestionProvider.suggestResource(BuiltInRegistries.MOB_EFFECT.keySet(), builder);

    private VanillaCommands() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        LiteralArgumentBuilder<CommandSourceStack> gamerule = literal("gamerule").requires(s -> s.hasPermission(2));
        // Every value is read as one word and parsed by the rule itself, not by typed boolean or
        // integer arguments as in vanilla, so a bad value fails when the command runs rather than
        // while it is parsed.
        GameRules.standinKeys().forEach((name, key) -> gamerule.then(literal(name)
                .executes(c -> queryRule(c.getSource(), key))
                .then(argument("value", StringArgumentType.word())
                        .suggests((c, b) -> SharedSuggestionProvider.suggest(
                                c.getSource().getServer().getGameRules().getRule(key) instanceof GameRules.BooleanValue
                                        ? List.of("true", "false") : List.<String>of(), b))
                        .executes(c -> setRule(c.getSource(), key, StringArgumentType.getString(c, "value"))))));
        dispatcher.register(gamerule);

        // Only an entity id and an optional position are taken; vanilla also accepts an NBT
        // compound for the new entity.
        dispatcher.register(literal("summon").requires(s -> s.hasPermission(2))
                .then(argument("entity", ResourceLocationArgument.id()).suggests(ENTITY_IDS)
                        .executes(c -> summon(c.getSource(), ResourceLocationArgument.getId(c, "entity"), c.getSource().getPosition()))
                        .then(argument("pos", Vec3Argument.vec3())
                                .executes(c -> summon(c.getSource(), ResourceLocationArgument.getId(c, "entity"),
                                        Vec3Argument.getVec3(c, "pos"))))));

        dispatcher.register(literal("kill").requires(s -> s.hasPermission(2))
                .executes(c -> kill(c.getSource(), List.of(c.getSource().getEntityOrException())))
                .then(argument("targets", EntityArgument.entities())
                        .executes(c -> kill(c.getSource(), EntityArgument.getEntities(c, "targets")))));

        // The item is a bare id, so no item components can be given as they can in vanilla.
        dispatcher.register(literal("give").requires(s -> s.hasPermission(2))
                .then(argument("targets", EntityArgument.players())
                        .then(argument("item", ResourceLocationArgument.id()).suggests(ITEM_IDS)
                                .executes(c -> give(c.getSource(), EntityArgument.getPlayers(c, "targets"), item(c), 1))
                                .then(argument("count", IntegerArgumentType.integer(1))
                                        .executes(c -> give(c.getSource(), EntityArgument.getPlayers(c, "targets"), item(c),
                                                IntegerArgumentType.getInteger(c, "count")))))));

        dispatcher.register(literal("enchant").requires(s -> s.hasPermission(2))
                .then(argument("targets", EntityArgument.entities())
                        .then(argument("enchantment", ResourceLocationArgument.id()).suggests(ENCHANTMENT_IDS)
                                .executes(c -> enchant(c.getSource(), EntityArgument.getEntities(c, "targets"), enchantment(c), 1))
                                .then(argument("level", IntegerArgumentType.integer(0))
                                        .executes(c -> enchant(c.getSource(), EntityArgument.getEntities(c, "targets"), enchantment(c),
                                                IntegerArgumentType.getInteger(c, "level")))))));

        // Vanilla's /tp redirects to /teleport; this dispatcher has no redirects, so both get the same tree.
        for (String name : List.of("teleport", "tp")) {
            // Vanilla's rotation and facing forms of /teleport are not offered here.
            dispatcher.register(literal(name).requires(s -> s.hasPermission(2))
                    .then(argument("location", Vec3Argument.vec3())
                            .executes(c -> teleportTo(c.getSource(), List.of(c.getSource().getEntityOrException()),
                                    Vec3Argument.getVec3(c, "location"))))
                    .then(argument("destination", EntityArgument.entity())
                            .executes(c -> teleportTo(c.getSource(), List.of(c.getSource().getEntityOrException()),
                                    EntityArgument.getEntity(c, "destination"))))
                    .then(argument("targets", EntityArgument.entities())
                            .then(argument("location", Vec3Argument.vec3())
                                    .executes(c -> teleportTo(c.getSource(), EntityArgument.getEntities(c, "targets"),
                                            Vec3Argument.getVec3(c, "location"))))
                            .then(argument("destination", EntityArgument.entity())
                                    .executes(c -> teleportTo(c.getSource(), EntityArgument.getEntities(c, "targets"),
                                            EntityArgument.getEntity(c, "destination"))))));
        }

        dispatcher.register(literal("op").requires(s -> s.hasPermission(3))
                .then(argument("targets", EntityArgument.players())
                        .executes(c -> op(c.getSource(), EntityArgument.getPlayers(c, "targets")))));

        // Block positions are typed as in vanilla; the whole numbers name the block.
        dispatcher.register(literal("setblock").requires(s -> s.hasPermission(2))
                .then(argument("pos", new Vec3Argument(false))
                        .then(argument("block", ResourceLocationArgument.id()).suggests(BLOCK_IDS)
                                .executes(c -> setBlock(c.getSource(), blockPos(c, "pos"), block(c))))));

        dispatcher.register(literal("fill").requires(s -> s.hasPermission(2))
                .then(argument("from", new Vec3Argument(false))
                        .then(argument("to", new Vec3Argument(false))
                                .then(argument("block", ResourceLocationArgument.id()).suggests(BLOCK_IDS)
                                        .executes(c -> fill(c.getSource(), blockPos(c, "from"), blockPos(c, "to"), block(c)))))));

        // The default of 600 ticks and the seconds × 20 conversion also apply to instant effects,
        // where vanilla gives them 1 tick by default and takes their seconds as ticks; the
        // infinite duration and the hideParticles argument are not offered.
        dispatcher.register(literal("effect").requires(s -> s.hasPermission(2))
                .then(literal("give").then(argument("targets", EntityArgument.entities())
                        .then(argument("effect", ResourceLocationArgument.id()).suggests(EFFECT_IDS)
                                .executes(c -> giveEffect(c, 600, 0))
                                .then(argument("seconds", IntegerArgumentType.integer(1, 1000000))
                                        .executes(c -> giveEffect(c, IntegerArgumentType.getInteger(c, "seconds") * 20, 0))
                                        .then(argument("amplifier", IntegerArgumentType.integer(0, 255))
                                                .executes(c -> giveEffect(c, IntegerArgumentType.getInteger(c, "seconds") * 20,
                                                        IntegerArgumentType.getInteger(c, "amplifier")))))))));

        dispatcher.register(literal("data").requires(s -> s.hasPermission(2))
                .then(literal("get").then(literal("entity").then(argument("target", EntityArgument.entity())
                        .executes(c -> getData(c.getSource(), EntityArgument.getEntity(c, "target"), null))
                        .then(argument("path", StringArgumentType.greedyString())
                                .executes(c -> getData(c.getSource(), EntityArgument.getEntity(c, "target"),
                                        StringArgumentType.getString(c, "path"))))))));
    }

    /** Vanilla's key, with vanilla's English text as the fallback (the stand-in language table lacks these keys). */
    private static MutableComponent tr(String key, String fallback, Object... args) {
        return MutableComponent.create(new TranslatableContents(key, fallback, args));
    }

    // ---- /gamerule ----

    private static int queryRule(CommandSourceStack source, GameRules.Key<?> key) {
        GameRules.Value<?> rule = source.getServer().getGameRules().getRule(key);
        source.sendSuccess(() -> tr("commands.gamerule.query", "Gamerule %s is currently set to: %s", key.getId(),
                rule.serialize()), false);
        return 1;
    }

    private static int setRule(CommandSourceStack source, GameRules.Key<?> key, String value) {
        GameRules.Value<?> rule = source.getServer().getGameRules().getRule(key);
        try {
            rule.deserialize(value);
        } catch (NumberFormatException e) {
            source.sendFailure(Component.literal("Invalid integer '" + value + "'"));
            return 0;
        } catch (IllegalArgumentException e) {
            source.sendFailure(Component.literal(e.getMessage()));
            return 0;
        }
        source.sendSuccess(() -> tr("commands.gamerule.set", "Gamerule %s is now set to: %s", key.getId(),
                rule.serialize()), true);
        return 1;
    }

    // ---- /summon ----

    private static int summon(CommandSourceStack source, ResourceLocation id, Vec3 pos) throws CommandSyntaxException {
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getOptional(id).orElse(null);
        Entity entity = type == null ? null : type.create(source.getLevel());
        if (entity == null) {
            throw ERROR_SUMMON_FAILED.create();
        }
        entity.moveTo(pos.x, pos.y, pos.z, entity.getYRot(), entity.getXRot());
        if (!Spawning.spawn(source.getLevel(), entity, MobSpawnType.COMMAND)) {
            throw ERROR_SUMMON_FAILED.create();
        }
        source.sendSuccess(() -> tr("commands.summon.success", "Summoned new %s", entity.getDisplayName()), true);
        return 1;
    }

    // ---- /kill ----

    private static int kill(CommandSourceStack source, Collection<? extends Entity> targets) {
        for (Entity entity : targets) {
            entity.kill();
        }
        if (targets.size() == 1) {
            Component name = targets.iterator().next().getDisplayName();
            source.sendSuccess(() -> tr("commands.kill.success.single", "Killed %s", name), true);
        } else {
            source.sendSuccess(() -> tr("commands.kill.success.multiple", "Killed %s entities", targets.size()), true);
        }
        return targets.size();
    }

    // ---- /give ----

    private static Item item(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ResourceLocation id = ResourceLocationArgument.getId(context, "item");
        return BuiltInRegistries.ITEM.getOptional(id).orElseThrow(() -> ERROR_UNKNOWN_ITEM.create(id));
    }

    private static int give(CommandSourceStack source, Collection<ServerPlayer> targets, Item item, int count) {
        Component shown = Component.literal("[").append(new ItemStack(item, count).getHoverName()).append("]");
        int max = item.getMaxStackSize() * 100;
        if (count > max) {
            source.sendFailure(tr("commands.give.failed.toomanyitems", "Can't give more than %s of %s", max, shown));
            return 0;
        }
        for (ServerPlayer player : targets) {
            int remaining = count;
            while (remaining > 0) {
                int n = Math.min(item.getMaxStackSize(), remaining);
                remaining -= n;
                ItemStack stack = new ItemStack(item, n);
                player.getInventory().add(stack);
                if (!stack.isEmpty()) {
                    // What did not fit lands at the player's feet, ready to be picked up.
                    ItemEntity drop = player.drop(stack, false);
                    if (drop != null) {
                        // The drop has no pick-up delay but, unlike vanilla, no target player, so
                        // any player nearby may take it; vanilla also plays the pick-up sound for
                        // items that did fit, which is not done here.
                        drop.setPickUpDelay(0);
                    }
                }
            }
        }
        if (targets.size() == 1) {
            Component name = targets.iterator().next().getDisplayName();
            source.sendSuccess(() -> tr("commands.give.success.single", "Gave %s %s to %s", count, shown, name), true);
        } else {
            source.sendSuccess(() -> tr("commands.give.success.multiple", "Gave %s %s to %s players", count, shown,
                    targets.size()), true);
        }
        return targets.size();
    }

    // ---- /enchant ----

    private static Registry<Enchantment> enchantments(CommandSourceStack source) {
        return source.getLevel().registryAccess().<Enchantment>registry(Registries.ENCHANTMENT).orElseThrow();
    }

    private static Holder<Enchantment> enchantment(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ResourceLocation id = ResourceLocationArgument.getId(context, "enchantment");
        return enchantments(context.getSource()).getHolder(id).orElseThrow(() -> ERROR_UNKNOWN_ENCHANTMENT.create(id));
    }

    /** Enchants each target's main-hand item; an item that has the enchantment already can't take it again. */
    private static int enchant(CommandSourceStack source, Collection<? extends Entity> targets, Holder<Enchantment> enchantment,
                               int level) throws CommandSyntaxException {
        if (level > enchantment.value().getMaxLevel()) {
            throw ERROR_LEVEL_TOO_HIGH.create(level, enchantment.value().getMaxLevel());
        }
        int enchanted = 0;
        for (Entity entity : targets) {
            if (!(entity instanceof LivingEntity living)) {
                if (targets.size() == 1) {
                    throw ERROR_NOT_LIVING_ENTITY.create(entity.getName().getString());
                }
            } else if (living.getMainHandItem().isEmpty()) {
                if (targets.size() == 1) {
                    throw ERROR_NO_ITEM.create(living.getName().getString());
                }
            } else if (living.getMainHandItem().getEnchantments().getLevel(enchantment) > 0) {
                if (targets.size() == 1) {
                    throw ERROR_INCOMPATIBLE.create(living.getMainHandItem().getHoverName().getString());
                }
            } else {
                living.getMainHandItem().enchant(enchantment, level);
                enchanted++;
            }
        }
        if (enchanted == 0) {
            throw ERROR_NOTHING_HAPPENED.create();
        }
        Component name = Enchantment.getFullname(enchantment, level);
        if (targets.size() == 1) {
            Component target = targets.iterator().next().getDisplayName();
            source.sendSuccess(() -> tr("commands.enchant.success.single", "Applied enchantment %s to %s's item", name, target), true);
        } else {
            source.sendSuccess(() -> tr("commands.enchant.success.multiple", "Applied enchantment %s to %s entities", name,
                    targets.size()), true);
        }
        return enchanted;
    }

    // ---- /tp, /teleport ----

    private static void move(Entity entity, double x, double y, double z) {
        // The entity stays in its own level, so a destination entity in another dimension only
        // lends its coordinates, where vanilla moves the target across; the vertical stop and
        // on-ground flag are also applied to entities flying with elytra, which vanilla skips.
        entity.teleportTo(x, y, z);
        Vec3 motion = entity.getDeltaMovement();
        entity.setDeltaMovement(motion.x, 0, motion.z);
        entity.setOnGround(true);
    }

    private static String format(double d) {
        return String.format(Locale.ROOT, "%f", d);
    }

    private static int teleportTo(CommandSourceStack source, Collection<? extends Entity> targets, Vec3 pos) {
        for (Entity entity : targets) {
            move(entity, pos.x, pos.y, pos.z);
        }
        if (targets.size() == 1) {
            Component name = targets.iterator().next().getDisplayName();
            source.sendSuccess(() -> tr("commands.teleport.success.location.single", "Teleported %s to %s, %s, %s", name,
                    format(pos.x), format(pos.y), format(pos.z)), true);
        } else {
            source.sendSuccess(() -> tr("commands.teleport.success.location.multiple", "Teleported %s entities to %s, %s, %s",
                    targets.size(), format(pos.x), format(pos.y), format(pos.z)), true);
        }
        return targets.size();
    }

    private static int teleportTo(CommandSourceStack source, Collection<? extends Entity> targets, Entity destination) {
        for (Entity entity : targets) {
            move(entity, destination.getX(), destination.getY(), destination.getZ());
        }
        if (targets.size() == 1) {
            Component name = targets.iterator().next().getDisplayName();
            source.sendSuccess(() -> tr("commands.teleport.success.entity.single", "Teleported %s to %s", name,
                    destination.getDisplayName()), true);
        } else {
            source.sendSuccess(() -> tr("commands.teleport.success.entity.multiple", "Teleported %s entities to %s",
                    targets.size(), destination.getDisplayName()), true);
        }
        return targets.size();
    }

    // ---- /op ----

    private static int op(CommandSourceStack source, Collection<ServerPlayer> targets) throws CommandSyntaxException {
        int count = 0;
        for (ServerPlayer player : targets) {
            if (!source.getServer().getPlayerList().isOp(player.getGameProfile())) {
                source.getServer().getPlayerList().op(player.getGameProfile());
                count++;
                source.sendSuccess(() -> tr("commands.op.success", "Made %s a server operator", player.getGameProfile().getName()), true);
            }
        }
        if (count == 0) {
            throw ERROR_OP_FAILED.create();
        }
        return count;
    }

    // ---- /setblock, /fill ----

    private static BlockPos blockPos(CommandContext<CommandSourceStack> context, String name) {
        Vec3 pos = Vec3Argument.getVec3(context, name);
        return BlockPos.containing(pos.x, pos.y, pos.z);
    }

    private static Block block(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ResourceLocation id = ResourceLocationArgument.getId(context, "block");
        return BuiltInRegistries.BLOCK.getOptional(id).orElseThrow(() -> ERROR_UNKNOWN_BLOCK.create(id));
    }

    private static int setBlock(CommandSourceStack source, BlockPos pos, Block block) throws CommandSyntaxException {
        // Only the default state is placed, with flag 2 and no neighbour update afterwards;
        // vanilla also takes block states and data and calls blockUpdated after placing, so
        // neighbours react there but not here.
        if (!source.getLevel().setBlock(pos, block.defaultBlockState(), 2)) {
            throw ERROR_SETBLOCK_FAILED.create();
        }
        source.sendSuccess(() -> tr("commands.setblock.success", "Changed the block at %s, %s, %s", pos.getX(), pos.getY(),
                pos.getZ()), true);
        return 1;
    }

    private static int fill(CommandSourceStack source, BlockPos from, BlockPos to, Block block) throws CommandSyntaxException {
        BlockPos min = new BlockPos(Math.min(from.getX(), to.getX()), Math.min(from.getY(), to.getY()), Math.min(from.getZ(), to.getZ()));
        BlockPos max = new BlockPos(Math.max(from.getX(), to.getX()), Math.max(from.getY(), to.getY()), Math.max(from.getZ(), to.getZ()));
        long volume = (long) (max.getX() - min.getX() + 1) * (max.getY() - min.getY() + 1) * (max.getZ() - min.getZ() + 1);
        // The limit is fixed at the rule's default, while vanilla reads
        // commandModificationBlockLimit, so changing that rule does not affect this /fill; for
        // example 0 0 0 to 31 31 32 is 32 × 32 × 33 = 33792 blocks and is refused.
        if (volume > FILL_LIMIT) {
            source.sendFailure(tr("commands.fill.toobig", "Too many blocks in the specified area (maximum %s, specified %s)",
                    FILL_LIMIT, volume));
            return 0;
        }
        int count = 0;
        for (int x = min.getX(); x <= max.getX(); x++) {
            for (int y = min.getY(); y <= max.getY(); y++) {
                for (int z = min.getZ(); z <= max.getZ(); z++) {
                    // Each block is set on its own with no neighbour update, unlike vanilla's
                    // fill, which updates the changed positions once placing is done.
                    if (source.getLevel().setBlock(new BlockPos(x, y, z), block.defaultBlockState(), 2)) {
                        count++;
                    }
                }
            }
        }
        if (count == 0) {
            throw ERROR_FILL_FAILED.create();
        }
        int filled = count;
        source.sendSuccess(() -> tr("commands.fill.success", "Successfully filled %s block(s)", filled), true);
        return count;
    }

    // ---- /effect give ----

    private static int giveEffect(CommandContext<CommandSourceStack> context, int ticks, int amplifier) throws CommandSyntaxException {
        ResourceLocation id = ResourceLocationArgument.getId(context, "effect");
        Holder<MobEffect> effect = BuiltInRegistries.MOB_EFFECT.getHolder(id).orElseThrow(() -> ERROR_UNKNOWN_EFFECT.create(id));
        Collection<? extends Entity> targets = EntityArgument.getEntities(context, "targets");
        int count = 0;
        for (Entity entity : targets) {
            if (entity instanceof LivingEntity living && living.addEffect(new MobEffectInstance(effect, ticks, amplifier, false, true))) {
                count++;
            }
        }
        if (count == 0) {
            throw ERROR_EFFECT_FAILED.create();
        }
        Component name = Component.translatable(effect.value().getDescriptionId());
        if (targets.size() == 1) {
            Component target = targets.iterator().next().getDisplayName();
            context.getSource().sendSuccess(() -> tr("commands.effect.give.success.single", "Applied effect %s to %s", name, target), true);
        } else {
            context.getSource().sendSuccess(() -> tr("commands.effect.give.success.multiple", "Applied effect %s to %s targets", name,
                    targets.size()), true);
        }
        return count;
    }

    // ---- /data get entity ----

    /**
     * The entity's NBT as the host saves it (with the storages saved beside it), or the value at a path of keys
     * (plain or quoted) and list indices, e.g. {@code Attributes[0].base}.
     */
    private static int getData(CommandSourceStack source, Entity entity, String path) throws CommandSyntaxException {
        Tag tag = Host.saveExtras(entity, entity.saveWithoutId(new CompoundTag()));
        if (path != null) {
            // Paths here are only keys and non-negative list indices; vanilla's compound filters,
            // wildcards and negative indices counting from the end are not understood.
            for (String part : path.split("\\.|(?=\\[)")) {
                Tag next = null;
                if (part.startsWith("[") && part.endsWith("]") && tag instanceof ListTag list) {
                    int index = Integer.parseInt(part.substring(1, part.length() - 1));
                    next = index >= 0 && index < list.size() ? list.get(index) : null;
                } else if (tag instanceof CompoundTag compound) {
                    next = compound.get(part.startsWith("\"") && part.endsWith("\"") ? part.substring(1, part.length() - 1) : part);
                }
                if (next == null) {
                    throw ERROR_NOTHING_FOUND.create(path);
                }
                tag = next;
            }
        }
        Tag shown = tag;
        source.sendSuccess(() -> tr("commands.data.entity.query", "%s has the following entity data: %s", entity.getDisplayName(),
                shown.toString()), false);
        // The result is always 1, where vanilla returns the numeric value at a path, or the size
        // of a list, compound or string found there.
        return 1;
    }
}
