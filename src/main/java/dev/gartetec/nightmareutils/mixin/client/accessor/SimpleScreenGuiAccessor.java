/*
 * Static accessors for SimpleScreen's static guiLeft and guiTop fields. Mixin replaces the
 * AssertionError bodies with field reads at runtime, so those bodies never run.
 */
package dev.gartetec.nightmareutils.mixin.client.accessor;

import io.github.manasmods.tensura.client.screen.templates.SimpleScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes Tensura GUI left/top. */
@Mixin(SimpleScreen.class)
public interface SimpleScreenGuiAccessor {

    @Accessor("guiLeft")
    static int nightmareutils$guiLeft() {
        throw new AssertionError();
    }

    @Accessor("guiTop")
    static int nightmareutils$guiTop() {
        throw new AssertionError();
    }
}
