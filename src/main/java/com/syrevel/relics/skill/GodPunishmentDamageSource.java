/*
 * A damage source of the registered origin-thunder type, with the caster as both the direct and
 * the causing entity. Its death message comes from a second, ordinary origin-thunder source built
 * for the same caster.
 */
package com.syrevel.relics.skill;

import com.syrevel.relics.SyrevelRelics;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

/** Origin-thunder damage whose death message comes from the ordinary origin-thunder source. */
public final class GodPunishmentDamageSource extends DamageSource {
    private final DamageSource ordinary;

    public GodPunishmentDamageSource(ServerLevel world, LivingEntity caster) {
        // getOrThrow throws if the ORIGIN_THUNDER key is missing from the damage type registry.
        super(world.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE)
                .getOrThrow(SyrevelRelics.ORIGIN_THUNDER), caster, caster);
        this.ordinary = SyrevelRelics.originThunder(world, caster, caster);
    }

    @Override
    public Component getLocalizedDeathMessage(LivingEntity killed) {
        return this.ordinary.getLocalizedDeathMessage(killed);
    }
}
