/*
 * Spawns star-wave entities on the firing ticks that the star rules mark, and decides which living
 * entities those waves may damage.
 */
package com.syrevel.relics.skill;

import com.syrevel.relics.entity.HakkeroStarWaveEntity;
import com.syrevel.relics.entity.ModEntities;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.decoration.ArmorStand;

public final class HakkeroStarBarrage {
    private HakkeroStarBarrage(){}
    /**
     * The mode is read from the item currently in use. Emission is null for mode 0, for ticks at
     * or below 0, and for off-beat or pause ticks, so most ticks spawn nothing.
     */
    public static void tick(ServerPlayer caster,int firingTick){int mode=HakkeroModes.mode(caster.getUseItem());HakkeroStarRules.Emission emission=HakkeroStarRules.emission(mode,firingTick);if(emission==null)return;HakkeroStarWaveEntity wave=new HakkeroStarWaveEntity(ModEntities.HAKKERO_STAR_WAVE,caster.level());wave.configure(caster,mode,firingTick,emission);caster.level().addFreshEntity(wave);}
    /**
     * Excludes the caster, dead entities, spectators, allies and armor stands. It also excludes
     * pets owned by the caster, and players the caster cannot harm under canHarmPlayer().
     */
    public static boolean canHit(ServerPlayer caster,LivingEntity target){return target!=caster&&target.isAlive()&&!target.isSpectator()&&!caster.isAlliedTo(target)&&!(target instanceof ArmorStand)&&!(target instanceof TamableAnimal pet&&pet.isOwnedBy(caster))&&(!(target instanceof ServerPlayer other)||caster.canHarmPlayer(other));}
}
