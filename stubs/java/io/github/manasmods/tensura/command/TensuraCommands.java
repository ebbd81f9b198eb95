// Stand-in for Tensura's TensuraCommands: the /tensura tree (owner edit/get, existence reset, naming) and its reply helpers.
package io.github.manasmods.tensura.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import io.github.manasmods.tensura.command.edit.OwnerCommand;
import io.github.manasmods.tensura.command.get.OwnerGetCommand;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class TensuraCommands {
    private TensuraCommands() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("tensura")
                .requires(source -> source.hasPermission(2))
                .then(new OwnerCommand().build())
                .then(new OwnerGetCommand().build())
                .then(Commands.literal("reset")
                        .then(Commands.argument("targets", EntityArgument.entities())
                                .executes(ctx -> {
                                    int count = 0;
                                    for (Entity target : EntityArgument.getEntities(ctx, "targets")) {
                                        if (target instanceof LivingEntity living) {
                                            TensuraStorages.resetExistence(living, true, true, true);
                                            sendSuccess(ctx.getSource(), target,
                                                    Component.literal("Reset the existence of " + living.getName().getString()));
                                            count++;
                                        }
                                    }
                                    return count;
                                })))
                .then(Commands.literal("name")
                        .then(Commands.argument("targets", EntityArgument.entities())
                                .then(Commands.argument("name", StringArgumentType.greedyString())
                                        .executes(ctx -> {
                                            int count = 0;
                                            String name = StringArgumentType.getString(ctx, "name");
                                            for (Entity target : EntityArgument.getEntities(ctx, "targets")) {
                                                if (target instanceof LivingEntity living) {
                                                    IExistence existence = TensuraStorages.getExistenceFrom(living);
                                                    existence.setName(name);
                                                    existence.markDirty();
                                                    sendSuccess(ctx.getSource(), target, Component.literal("Named " + name));
                                                    count++;
                                                }
                                            }
                                            return count;
                                        })))));
    }

    /** Reports to the source (and the operators), and to the target player when it is someone else. */
    public static void sendSuccess(CommandSourceStack stack, Entity target, Component message) {
        stack.sendSuccess(() -> message, true);
        if (target instanceof ServerPlayer player && player != stack.getEntity()) {
            player.sendSystemMessage(message);
        }
    }

    public static void sendSuccess(CommandSourceStack stack, MutableComponent message, ChatFormatting color) {
        stack.sendSuccess(() -> message.withStyle(color), false);
    }
}
