/*
 * Replaces the body of Tensura's set-permanent-owner and set-temporary-owner commands: for each
 * living target picked by the selector, it adds the single owner entity through the ownership
 * extension service and reports success per target. When the owner selector resolves to something
 * that is not a living entity, the injection returns without cancelling, so the original handler
 * still runs. Non-living targets are skipped silently, and the command returns true once the loop
 * ends, even when no target was living. The dimension and setting arguments are accepted but not
 * read here.
 */
package dev.gartetec.nightmareutils.mixin;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.gartetec.nightmareutils.service.ownership.OwnershipExtensionService;

import io.github.manasmods.tensura.command.TensuraCommands;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Routes Tensura's permanent/temporary owner commands to {@link OwnershipExtensionService}, adding owners
 * instead of replacing them.
 */
@Mixin(targets = "io.github.manasmods.tensura.command.edit.OwnerCommand", remap = false)
public class OwnerCommandMixin {

    @Inject(method = "setPermanentOwner(Lnet/minecraft/commands/CommandSourceStack;Lnet/minecraft/commands/arguments/selector/EntitySelector;Ljava/lang/String;Ljava/lang/String;Lnet/minecraft/commands/arguments/selector/EntitySelector;)Z",
            at = @At("HEAD"), cancellable = true, remap = false)
    private void nightmareutils$addPermanent(CommandSourceStack stack, EntitySelector selector,
                                             String dimension, String setting,
                                             EntitySelector ownerSelector,
                                             CallbackInfoReturnable<Boolean> cir) throws CommandSyntaxException {
        // findSingleEntity throws a CommandSyntaxException when the selector matches no entity or
        // more than one, and that exception leaves the command instead of falling back to the
        // original.
        Entity ownerEntity = ownerSelector.findSingleEntity(stack);
        if (!(ownerEntity instanceof LivingEntity owner)) {
            return;
        }
        // Each target is handled on its own, and the same owner is added to every living target
        // the selector returns.
        for (Entity target : selector.findEntities(stack)) {
            if (!(target instanceof LivingEntity living)) {
                continue;
            }
            IExistence existence = TensuraStorages.getExistenceFrom(living);
            // The target's own UUID is passed alongside its existence data, with the owner's UUID
            // as the value to add.
            OwnershipExtensionService.addPermanentOwner(existence, living.getUUID(), owner.getUUID());
            TensuraCommands.sendSuccess(stack, target,
                    Component.literal("Added permanent owner " + owner.getName().getString() +
                            " for " + living.getName().getString()));
        }
        // Setting a return value and cancelling skips the original method, so the original
        // owner-setting logic never runs after the add.
        cir.setReturnValue(true);
        cir.cancel();
    }

    @Inject(method = "setTemporaryOwner(Lnet/minecraft/commands/CommandSourceStack;Lnet/minecraft/commands/arguments/selector/EntitySelector;Ljava/lang/String;Ljava/lang/String;Lnet/minecraft/commands/arguments/selector/EntitySelector;)Z",
            at = @At("HEAD"), cancellable = true, remap = false)
    private void nightmareutils$addTemporary(CommandSourceStack stack, EntitySelector selector,
                                             String dimension, String setting,
                                             EntitySelector ownerSelector,
                                             CallbackInfoReturnable<Boolean> cir) throws CommandSyntaxException {
        Entity ownerEntity = ownerSelector.findSingleEntity(stack);
        if (!(ownerEntity instanceof LivingEntity owner)) {
            return;
        }
        for (Entity target : selector.findEntities(stack)) {
            if (!(target instanceof LivingEntity living)) {
                continue;
            }
            IExistence existence = TensuraStorages.getExistenceFrom(living);
            OwnershipExtensionService.addTemporaryOwner(existence, living.getUUID(), owner.getUUID());
            // Unlike the permanent path, the temporary path marks the existence data dirty itself
            // after each add.
            existence.markDirty();
            TensuraCommands.sendSuccess(stack, target,
                    Component.literal("Added temporary owner " + owner.getName().getString() +
                            " for " + living.getName().getString()));
        }
        cir.setReturnValue(true);
        cir.cancel();
    }
}
