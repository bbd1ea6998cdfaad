/*
 * Grants a cooldown-gated revival to an entity whose chest slot item carries broken divinity. On
 * success, tryProtect sets health to half of max, plays the totem sound, sends star particles, and
 * returns true. Otherwise it returns false and changes nothing. The time of the next allowed use
 * lives in a persistent attachment that is copied on death.
 */
package com.syrevel.relics.enchantment;

import com.syrevel.relics.SyrevelRelics;
import com.syrevel.relics.particle.DivinityParticles;
import com.mojang.serialization.Codec;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;

public final class DivineDeathProtection {
    /**
     * Holds the overworld game time before which protection cannot fire again. copyOnDeath carries
     * it to the respawned entity, so dying does not reset the cooldown.
     */
    public static final AttachmentType<Long> READY_AT = AttachmentRegistry.create(SyrevelRelics.id("death_protection_ready_at"), builder -> builder
            .persistent(Codec.LONG).copyOnDeath());

    public static void initialize() {
        // Loads the class so the attachment above gets registered.
    }

    public static boolean tryProtect(LivingEntity entity) {
        // Client-side calls and entities without the enchantment in the chest slot never trigger.
        if (!(entity.level() instanceof ServerLevel world)
                || !BrokenDivinityHelper.hasBrokenDivinity(entity.getItemBySlot(EquipmentSlot.CHEST))) {
            return false;
        }
        // Overworld time gives every dimension the same clock for the cooldown.
        long now = world.getServer().overworld().getGameTime();
        // A missing attachment defaults to 0, so an entity's first trigger is never blocked.
        if (now < entity.getAttachedOrElse(READY_AT, 0L)) {
            return false;
        }
        // 3600 ticks is three minutes at 20 ticks per second. For example, firing at tick 10000
        // blocks further use until tick 13600.
        entity.setAttached(READY_AT, now + 3600L);
        entity.setHealth(entity.getMaxHealth() * 0.5F);
        world.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.TOTEM_USE, SoundSource.PLAYERS, 1.0F, 1.0F);
        for (SimpleParticleType particle : DivinityParticles.STARS) {
            // Sends 80 particles of each star type, centered at half the entity's bounding-box
            // height.
            world.sendParticles(particle, entity.getX(), entity.getY() + entity.getBbHeight() * 0.5,
                    entity.getZ(), 80, 0.65, 0.9, 0.65, 0.18);
        }
        return true;
    }
}
