// Stand-in for Minecraft's KineticWeapon (spears): not the game, only what syrevel-relics calls.
package net.minecraft.world.item.component;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A weapon held ready: after delayTicks of use, until its damage use duration, it hits each living
 * entity its user reaches along the look, once per use, harder the faster the user closes in.
 */
public record KineticWeapon(int delayTicks, int damageTicks, float damageMultiplier) {
    /** Who each user has hit in its current use. */
    private static final Map<LivingEntity, Set<UUID>> HITS = new WeakHashMap<>();

    /** Ticks of use after which the raised weapon stops dealing its charge damage. */
    public int computeDamageUseDuration() {
        return delayTicks + damageTicks;
    }

    /** One tick of use: a use starts with no one hit; inside the damage window the reach along the look is swept. */
    public void damageEntities(ItemStack stack, int ticksUsed, LivingEntity user) {
        if (!(user.level() instanceof ServerLevel level)) return;
        if (ticksUsed == 0) HITS.remove(user);
        if (ticksUsed < delayTicks || ticksUsed > computeDamageUseDuration()) return;
        AttackRange range = user.getAttackRangeWith(stack);
        Vec3 look = user.getLookAngle();
        Vec3 eye = user.getEyePosition();
        Vec3 end = eye.add(look.scale(range.effectiveMaxRange(user)));
        Set<UUID> hit = HITS.computeIfAbsent(user, u -> new HashSet<>());
        AABB area = new AABB(eye, end).inflate(range.hitboxMargin() + 1.0);
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, area,
                e -> e != user && e.isAlive() && !e.isSpectator() && !user.isPassengerOfSameVehicle(e))) {
            AABB box = target.getBoundingBox().inflate(range.hitboxMargin());
            if (hit.contains(target.getUUID()) || !box.contains(eye) && box.clip(eye, end).isEmpty()) continue;
            // The closing speed along the look, in blocks per tick: the user's (or its mount's) motion less the target's.
            Vec3 closing = user.getRootVehicle().getDeltaMovement().subtract(target.getDeltaMovement());
            double speed = Math.max(0.0, closing.dot(look));
            DamageSource source = user instanceof Player player ? user.damageSources().playerAttack(player) : user.damageSources().mobAttack(user);
            float damage = (float) (weaponDamage(stack, user) * (1.0 + damageMultiplier * speed));
            damage = EnchantmentHelper.modifyDamage(level, stack, target, source, damage);
            if (target.hurtServer(level, source, damage)) {
                hit.add(target.getUUID());
                user.setLastHurtMob(target);
            }
        }
    }

    /** The user's own attack damage with the weapon's modifiers, as if the weapon were in the main hand. */
    private static double weaponDamage(ItemStack stack, LivingEntity user) {
        double base = user.getAttributes().hasAttribute(Attributes.ATTACK_DAMAGE) ? user.getAttributeBaseValue(Attributes.ATTACK_DAMAGE) : 1.0;
        return stack.getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY).compute(Attributes.ATTACK_DAMAGE, base, EquipmentSlot.MAINHAND);
    }
}
