/*
 * Replaces the weather cycle in celestial-realm levels. The rain level rises by 0.01 per tick
 * while the temple has an unfinished battle and falls otherwise, thunder stays at zero, and the
 * values are sent to that level's players. Precipitation ticks are cancelled there so nothing
 * accumulates, and other levels run the normal cycle.
 */
package com.syrevel.relics.mixin;

import com.syrevel.relics.worldgen.CelestialRealm;
import com.syrevel.relics.worldgen.CelestialTempleState;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundGameEventPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerLevel.class)
public abstract class CelestialWeatherMixin {
    @Inject(method = "advanceWeatherCycle", at = @At("HEAD"), cancellable = true)
    private void cloudSnow(CallbackInfo ci) {
        ServerLevel world = (ServerLevel)(Object)this;
        if (!CelestialRealm.isCelestial(world))
            return;
        ci.cancel();
        boolean snow = CelestialTempleState.get(world.getServer()).hasUnfinishedBattle();
        float previous = world.getRainLevel(1F);
        // From 0.5 with a battle open this gives 0.51. At 1.0 the clamp keeps it at 1.0, so
        // previous equals next.
        float next = Math.clamp(previous + (snow ? 0.01F : -0.01F), 0F, 1F);
        world.setRainLevel(next);
        world.setThunderLevel(0F);
        // Sends on any change and, when steady, every 20 game ticks, so players who joined in the
        // meantime still get the current values.
        if (previous != next || world.getGameTime() % 20L == 0L) {
            for (ServerPlayer player : world.players()) {
                player.connection.send(new ClientboundGameEventPacket(ClientboundGameEventPacket.RAIN_LEVEL_CHANGE, next));
                player.connection.send(new ClientboundGameEventPacket(ClientboundGameEventPacket.THUNDER_LEVEL_CHANGE, 0F));
            }
        }
    }

    @Inject(method = "tickPrecipitation", at = @At("HEAD"), cancellable = true)
    private void preventAccumulation(BlockPos pos, CallbackInfo ci) {
        if (CelestialRealm.isCelestial((ServerLevel)(Object)this))
            ci.cancel();
    }
}
