// Stand-in for Tensura's OwnerGetCommand: /tensura get (self|<target>) owner (permanent|temporary).
package io.github.manasmods.tensura.command.get;

import java.util.UUID;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import io.github.manasmods.tensura.command.TensuraCommands;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class OwnerGetCommand {
    public LiteralArgumentBuilder<CommandSourceStack> build() {
        return Commands.literal("get")
                .then(Commands.literal("self")
                        .then(Commands.literal("owner")
                                .then(Commands.literal("permanent")
                                        .executes(ctx -> getPermanentOwner(ctx.getSource(), "self", "owner") ? 1 : 0))
                                .then(Commands.literal("temporary")
                                        .executes(ctx -> getTemporaryOwner(ctx.getSource(), "self", "owner") ? 1 : 0))))
                .then(Commands.argument("target", EntityArgument.entity())
                        .then(Commands.literal("owner")
                                .then(Commands.literal("permanent")
                                        .executes(ctx -> getPermanentOwner(ctx.getSource(),
                                                ctx.getArgument("target", EntitySelector.class), "owner") ? 1 : 0))
                                .then(Commands.literal("temporary")
                                        .executes(ctx -> getTemporaryOwner(ctx.getSource(),
                                                ctx.getArgument("target", EntitySelector.class), "owner") ? 1 : 0))));
    }

    private boolean getPermanentOwner(CommandSourceStack stack, EntitySelector selector, String dimension) throws CommandSyntaxException {
        return showOwner(stack, selector.findSingleEntity(stack), dimension, true);
    }

    private boolean getPermanentOwner(CommandSourceStack stack, String self, String dimension) {
        return showOwner(stack, stack.getEntity(), dimension, true);
    }

    private boolean getTemporaryOwner(CommandSourceStack stack, EntitySelector selector, String dimension) throws CommandSyntaxException {
        return showOwner(stack, selector.findSingleEntity(stack), dimension, false);
    }

    private boolean getTemporaryOwner(CommandSourceStack stack, String self, String dimension) {
        return showOwner(stack, stack.getEntity(), dimension, false);
    }

    private static boolean showOwner(CommandSourceStack stack, Entity entity, String dimension, boolean permanent) {
        String kind = permanent ? "permanent" : "temporary";
        if (!(entity instanceof LivingEntity living)) {
            stack.sendFailure(Component.literal("The " + kind + " " + dimension + " needs a living entity"));
            return false;
        }
        IExistence existence = TensuraStorages.getExistenceFrom(living);
        UUID owner = permanent ? existence.getPermanentOwner() : existence.getTemporaryOwner();
        if (owner == null) {
            stack.sendFailure(Component.literal(living.getName().getString() + " has no " + kind + " " + dimension));
            return false;
        }
        Entity ownerEntity = stack.getLevel().getEntity(owner);
        String name = ownerEntity != null ? ownerEntity.getName().getString() : owner.toString();
        TensuraCommands.sendSuccess(stack, Component.literal(living.getName().getString() + " " + kind + " " + dimension + ": " + name),
                ChatFormatting.AQUA);
        return true;
    }
}
