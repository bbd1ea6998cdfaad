// Stand-in for Fabric API's ServerLivingEntityEvents: not Fabric, only what syrevel-relics calls.
// LivingEntity fires them from its damage and death paths.
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

public final class ServerLivingEntityEvents {
    public static final Event<AllowDamage> ALLOW_DAMAGE = EventFactory.createArrayBacked(AllowDamage.class,
            listeners -> (entity, source, amount) -> {
                for (var l : listeners) if (!l.allowDamage(entity, source, amount)) return false;
                return true;
            });
    public static final Event<AfterDamage> AFTER_DAMAGE = EventFactory.createArrayBacked(AfterDamage.class,
            listeners -> (entity, source, base, taken, blocked) -> {
                for (var l : listeners) l.afterDamage(entity, source, base, taken, blocked);
            });
    public static final Event<AllowDeath> ALLOW_DEATH = EventFactory.createArrayBacked(AllowDeath.class,
            listeners -> (entity, source, amount) -> {
                for (var l : listeners) if (!l.allowDeath(entity, source, amount)) return false;
                return true;
            });
    public static final Event<AfterDeath> AFTER_DEATH = EventFactory.createArrayBacked(AfterDeath.class,
            listeners -> (entity, source) -> { for (var l : listeners) l.afterDeath(entity, source); });

    private ServerLivingEntityEvents() {}

    @FunctionalInterface public interface AllowDamage { boolean allowDamage(LivingEntity entity, DamageSource source, float amount); }
    @FunctionalInterface public interface AfterDamage {
        void afterDamage(LivingEntity entity, DamageSource source, float baseDamageTaken, float damageTaken, boolean blocked);
    }
    @FunctionalInterface public interface AllowDeath { boolean allowDeath(LivingEntity entity, DamageSource source, float damageAmount); }
    @FunctionalInterface public interface AfterDeath { void afterDeath(LivingEntity entity, DamageSource source); }
}
