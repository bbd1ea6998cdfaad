/*
 * Takes over the locate command for the sky altar structure and the sky_eye_located tag, handing
 * the search to SkyAltarLocator rather than the normal search. The command returns at once with a
 * searching or busy message. When the locator calls back, the source gets either a not-found
 * failure or the standard locate success text with coordinates and distance. Any other structure
 * falls through to the normal command.
 */
package com.syrevel.relics.mixin;

import com.syrevel.relics.worldgen.SkyAltarLocator;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.ResourceOrTagKeyArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.commands.LocateCommand;
import net.minecraft.world.level.levelgen.structure.Structure;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LocateCommand.class)
public abstract class SkyAltarLocateCommandMixin {
    @Inject(method = "locateStructure", at = @At("HEAD"), cancellable = true)
    private static void locateWithoutBlocking(CommandSourceStack source, ResourceOrTagKeyArgument.Result<Structure> predicate, CallbackInfoReturnable<Integer> cir) {
        if (!predicate.asPrintable().equals("syrevel-relics:sky_altar") && !predicate.asPrintable().equals("#syrevel-relics:sky_eye_located")) return;
        boolean queued = SkyAltarLocator.request(source.getLevel(), BlockPos.containing(source.getPosition()), () -> true,
            target -> {
                if (target == null) {
                    source.sendFailure(Component.translatable("message.syrevel-relics.sky_eye.not_found"));
                } else {
                    source.sendSuccess(() -> Component.translatable("commands.locate.structure.success", "syrevel-relics:sky_altar",
                        Component.literal("[" + target.getX() + ", " + target.getY() + ", " + target.getZ() + "]"),
                        (int) Math.hypot(target.getX() - source.getPosition().x, target.getZ() - source.getPosition().z)), false);
                }
            });
        source.sendSuccess(() -> Component.translatable(queued ? "message.syrevel-relics.sky_eye.searching" : "message.syrevel-relics.sky_eye.busy"), false);
        // The command result is 1 when the request was queued and 0 when the locator refused it.
        cir.setReturnValue(queued ? 1 : 0);
    }
}
