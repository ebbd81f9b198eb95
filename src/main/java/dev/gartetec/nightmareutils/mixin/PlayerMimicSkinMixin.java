/*
 * Holds the skin a player mimics, behind the skin access interface: the skin owner's UUID, a name
 * and a texture tag, each null until set. The setter replaces all three at once, and passing null
 * clears any of them.
 */
package dev.gartetec.nightmareutils.mixin;

import dev.gartetec.nightmareutils.morph.MimicSkinAccess;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/** adds mimic skin host state */
@Mixin(Player.class)
public abstract class PlayerMimicSkinMixin implements MimicSkinAccess {
    @Unique
    @Nullable
    private UUID nightmareutils$mimicSkinUuid;

    @Unique
    @Nullable
    private String nightmareutils$mimicSkinName;

    @Unique
    @Nullable
    private CompoundTag nightmareutils$mimicSkinTextures;

    @Override
    @Unique
    public UUID nightmareutils$getMimicSkinUuid() {
        return this.nightmareutils$mimicSkinUuid;
    }

    @Override
    @Unique
    public String nightmareutils$getMimicSkinName() {
        return this.nightmareutils$mimicSkinName;
    }

    @Override
    @Unique
    public CompoundTag nightmareutils$getMimicSkinTextures() {
        return this.nightmareutils$mimicSkinTextures;
    }

    @Override
    @Unique
    public void nightmareutils$setMimicSkinHost(@Nullable UUID skinUuid, @Nullable String skinName,
                                                @Nullable CompoundTag skinTextures) {
        this.nightmareutils$mimicSkinUuid = skinUuid;
        this.nightmareutils$mimicSkinName = skinName;
        // The texture tag is stored as a copy, so later edits to the caller's tag do not change
        // the stored skin; a null tag stays null.
        this.nightmareutils$mimicSkinTextures = skinTextures == null ? null : skinTextures.copy();
    }
}
