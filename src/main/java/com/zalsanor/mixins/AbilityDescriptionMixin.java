/*
 * Injects at the head of the cursedfate ability description procedure so the Mei Mei helper can
 * supply the text first. A non-null helper result becomes the return value and skips the original
 * body; null lets the original run unchanged.
 */
package com.zalsanor.mixins;

import com.zalsanor.helpers.MeimeiAbilityDescriptionHelper;

import cursedfate.procedures.AbilityReturnDescrisionProcedure;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = AbilityReturnDescrisionProcedure.class, remap = false)
public class AbilityDescriptionMixin {

    @Inject(method = "execute", at = @At("HEAD"), cancellable = true)
    private static void cursedfateRoslonMeimei$injectDescription(Entity sourceentity, double returntextline, CallbackInfoReturnable<String> cir) {
        String description = MeimeiAbilityDescriptionHelper.getDescription(sourceentity, returntextline);
        // Only null falls through, so an empty string from the helper still overrides and yields
        // blank text.
        if (description != null) {
            cir.setReturnValue(description);
        }
    }
}
