// Stand-in for Tensura's OwnerCommand: /tensura edit <targets> owner (permanent|temporary) <owner>.
package io.github.manasmods.tensura.command.edit;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import io.github.manasmods.tensura.command.TensuraCommands;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class OwnerCommand {
    public LiteralArgumentBuilder<CommandSourceStack> build() {
        return Commands.literal("edit")
                .then(Commands.argument("targets", EntityArgument.entities())
                        .then(Commands.literal("owner")
                                .then(Commands.literal("permanent")
                                        .then(Commands.argument("owner", EntityArgument.entity())
                                                .executes(ctx -> setPermanentOwner(ctx.getSource(),
                                                        ctx.getArgument("targets", EntitySelector.class), "owner", "permanent",
                                                        ctx.getArgument("owner", EntitySelector.class)) ? 1 : 0)))
                                .then(Commands.literal("temporary")
                                        .then(Commands.argument("owner", EntityArgument.entity())
                                                .executes(ctx -> setTemporaryOwner(ctx.getSource(),
                                                        ctx.getArgument("targets", EntitySelector.class), "owner", "temporary",
                                                        ctx.getArgument("owner", EntitySelector.class)) ? 1 : 0)))));
    }

    private boolean setPermanentOwner(CommandSourceStack stack, EntitySelector selector, String dimension, String setting,
                                      EntitySelector ownerSelector) throws CommandSyntaxException {
        return setOwner(stack, selector, dimension, setting, ownerSelector, true);
    }

    private boolean setTemporaryOwner(CommandSourceStack stack, EntitySelector selector, String dimension, String setting,
                                      EntitySelector ownerSelector) throws CommandSyntaxException {
        return setOwner(stack, selector, dimension, setting, ownerSelector, false);
    }

    private static boolean setOwner(CommandSourceStack stack, EntitySelector selector, String dimension, String setting,
                                    EntitySelector ownerSelector, boolean permanent) throws CommandSyntaxException {
        Entity owner = ownerSelector.findSingleEntity(stack);
        for (Entity target : selector.findEntities(stack)) {
            if (!(target instanceof LivingEntity living)) continue;
            IExistence existence = TensuraStorages.getExistenceFrom(living);
            if (permanent) {
                existence.setPermanentOwner(owner.getUUID());
            } else {
                existence.setTemporaryOwner(owner.getUUID());
            }
            existence.markDirty();
            TensuraCommands.sendSuccess(stack, target, Component.literal("Set the " + setting + " " + dimension + " of "
                    + living.getName().getString() + " to " + owner.getName().getString()));
        }
        return true;
    }
}
