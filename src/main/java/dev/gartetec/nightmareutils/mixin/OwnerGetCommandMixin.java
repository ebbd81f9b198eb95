/*
 * Replaces Tensura's owner-query commands, in both their selector and self forms and for both
 * permanent and temporary owners, with a listing built from the ownership extension service. Each
 * of the four injections resolves one living entity and hands it to a shared formatter with a flag
 * that picks which owner list to read. It then returns true and cancels the original. If the
 * selector picks a non-living entity, or the self form runs without a player source, the injection
 * returns early and the original command runs instead.
 */
package dev.gartetec.nightmareutils.mixin;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.gartetec.nightmareutils.service.ownership.OwnershipExtensionService;

import io.github.manasmods.tensura.command.TensuraCommands;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** get owner info for nightmareutils' owner extensions */
@Mixin(targets = "io.github.manasmods.tensura.command.get.OwnerGetCommand", remap = false)
public class OwnerGetCommandMixin {

    @Inject(method = "getPermanentOwner(Lnet/minecraft/commands/CommandSourceStack;Lnet/minecraft/commands/arguments/selector/EntitySelector;Ljava/lang/String;)Z",
            at = @At("HEAD"), cancellable = true, remap = false)
    private void nightmareutils$listPermanent(CommandSourceStack stack, EntitySelector selector,
                                             String dimension, CallbackInfoReturnable<Boolean> cir)
            throws CommandSyntaxException {
        // findSingleEntity throws if the selector does not match exactly one entity; that
        // exception leaves the command instead of falling back to the original.
        Entity selected = selector.findSingleEntity(stack);
        if (!(selected instanceof LivingEntity entity)) {
            return;
        }
        sendOwnerList(stack, entity, true);
        cir.setReturnValue(true);
        cir.cancel();
    }

    @Inject(method = "getPermanentOwner(Lnet/minecraft/commands/CommandSourceStack;Ljava/lang/String;Ljava/lang/String;)Z",
            at = @At("HEAD"), cancellable = true, remap = false)
    private void nightmareutils$listPermanentSelf(CommandSourceStack stack, String selfLiteral,
                                                  String dimension, CallbackInfoReturnable<Boolean> cir) {
        // A source that is not a player, such as the server console, yields null here, so the
        // original command handles it.
        if (stack.getPlayer() == null) {
            return;
        }
        sendOwnerList(stack, stack.getPlayer(), true);
        cir.setReturnValue(true);
        cir.cancel();
    }

    @Inject(method = "getTemporaryOwner(Lnet/minecraft/commands/CommandSourceStack;Lnet/minecraft/commands/arguments/selector/EntitySelector;Ljava/lang/String;)Z",
            at = @At("HEAD"), cancellable = true, remap = false)
    private void nightmareutils$listTemporary(CommandSourceStack stack, EntitySelector selector,
                                              String dimension, CallbackInfoReturnable<Boolean> cir)
            throws CommandSyntaxException {
        Entity selected = selector.findSingleEntity(stack);
        if (!(selected instanceof LivingEntity entity)) {
            return;
        }
        sendOwnerList(stack, entity, false);
        cir.setReturnValue(true);
        cir.cancel();
    }

    @Inject(method = "getTemporaryOwner(Lnet/minecraft/commands/CommandSourceStack;Ljava/lang/String;Ljava/lang/String;)Z",
            at = @At("HEAD"), cancellable = true, remap = false)
    private void nightmareutils$listTemporarySelf(CommandSourceStack stack, String selfLiteral,
                                                  String dimension, CallbackInfoReturnable<Boolean> cir) {
        if (stack.getPlayer() == null) {
            return;
        }
        sendOwnerList(stack, stack.getPlayer(), false);
        cir.setReturnValue(true);
        cir.cancel();
    }

    /**
     * Builds one chat line of owner names for the entity, or sends a failure when the chosen list
     * is empty. Names are looked up in the source's current level, so an owner not loaded there
     * shows as its UUID string. For a loaded owner A and an unloaded owner B, the line reads like
     * "Wolf permanent owners: A, " followed by B's UUID.
     */
    private static void sendOwnerList(CommandSourceStack stack, LivingEntity entity, boolean permanent) {
        IExistence existence = TensuraStorages.getExistenceFrom(entity);
        List<UUID> owners = permanent
                ? OwnershipExtensionService.getPermanentOwners(existence, entity.getUUID())
                : OwnershipExtensionService.getTemporaryOwners(existence, entity.getUUID());
        if (owners.isEmpty()) {
            stack.sendFailure(Component.literal("No " + (permanent ? "permanent" : "temporary") +
                    " owners for " + entity.getName().getString()));
            return;
        }
        MutableComponent line = Component.literal(entity.getName().getString() + " " +
                (permanent ? "permanent" : "temporary") + " owners: ");
        // first suppresses the separator before the first name, giving "A, B, C" with no leading
        // comma.
        boolean first = true;
        for (UUID uuid : owners) {
            Entity owner = stack.getLevel().getEntity(uuid);
            Component name = owner != null ? owner.getName() : Component.literal(uuid.toString());
            if (!first) {
                line.append(Component.literal(", ").withStyle(ChatFormatting.WHITE));
            }
            line.append(name);
            first = false;
        }
        // The whole line goes out as one success message styled aqua, while the separators keep
        // their own white style.
        TensuraCommands.sendSuccess(stack, line, ChatFormatting.AQUA);
    }
}
