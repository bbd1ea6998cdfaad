/*
 * Gives the spear its melee stats and three charged actions. use only starts charging, and it
 * refuses when the next point of damage would break the stack. After at least 3 ticks of charge,
 * releaseUsing acts. An off-hand release launches the player along their look direction with a
 * spin attack and records 20 ticks in RIPTIDE_ACTIVE under their UUID. A sneaking main-hand
 * release damages the stack and throws one item as a GungnirEntity. A plain main-hand release
 * throws a GungnirShadowEntity holding a copy, and the held stack stays unchanged. Melee hits add
 * a separate thunder hit, and dispensers build a GungnirEntity through asProjectile.
 */
package com.syrevel.relics.item;

import com.syrevel.relics.SyrevelRelics;
import com.syrevel.relics.entity.GungnirEntity;
import com.syrevel.relics.entity.GungnirShadowEntity;

import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.Direction;
import net.minecraft.core.Position;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.ProjectileItem;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Gungnir：投擲槍。
 * 主手投出槍影，Shift 投出本體；副手使用則發動激流突進。
 */
public class GungnirItem extends Item implements ProjectileItem {

    /** 激流突進剩餘刻數（按玩家 UUID） */
    public static final Map<UUID, Integer> RIPTIDE_ACTIVE = new ConcurrentHashMap<>();
    /**
     * Speed, in blocks per tick, added to the player's motion along the normalised look vector on
     * an off-hand release.
     */
    private static final float OFF_HAND_RIPTIDE_STRENGTH = 2.0F;

    public GungnirItem(Item.Properties settings) {
        super(settings);
    }

    /**
     * All three modifiers apply to the main hand only. With player bases of 1 damage, 4 attack
     * speed and 3 reach, this gives 24 damage, 1.2 attacks per second and 7 blocks of reach.
     */
    public static ItemAttributeModifiers createAttributeModifiers() {
        return ItemAttributeModifiers.builder()
                .add(
                        Attributes.ATTACK_DAMAGE,
                        new AttributeModifier(
                                BASE_ATTACK_DAMAGE_ID, 23.0, AttributeModifier.Operation.ADD_VALUE
                        ),
                        EquipmentSlotGroup.MAINHAND
                )
                .add(
                        Attributes.ATTACK_SPEED,
                        new AttributeModifier(
                                BASE_ATTACK_SPEED_ID, -2.8F, AttributeModifier.Operation.ADD_VALUE
                        ),
                        EquipmentSlotGroup.MAINHAND
                )
                .add(
                        Attributes.ENTITY_INTERACTION_RANGE,
                        new AttributeModifier(
                                Identifier.withDefaultNamespace("attack_reach_modifier"), 4.0, AttributeModifier.Operation.ADD_VALUE
                        ),
                        EquipmentSlotGroup.MAINHAND
                )
                .build();
    }


    @Override
    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        return ItemUseAnimation.TRIDENT;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity user) {
        // The long maximum lets the player hold the charge freely; releaseUsing measures the
        // charge from the ticks remaining.
        return 18000;
    }

    @Override
    public InteractionResult use(Level world, Player user, InteractionHand hand) {
        ItemStack stack = user.getItemInHand(hand);
        // 即將損壞：禁止投出
        if (stack.nextDamageWillBreak()) {
            return InteractionResult.FAIL;
        }
        // 右鍵開始蓄力
        user.startUsingItem(hand);
        // CONSUME keeps the use going so that releaseUsing later receives the remaining ticks.
        return InteractionResult.CONSUME;
    }

    @Override
    public boolean releaseUsing(ItemStack stack, Level world, LivingEntity user, int remainingUseTicks) {
        if (!(user instanceof Player player)) return false;
        // Example: releasing with 17995 ticks left gives 5 charged ticks, which passes the 3-tick
        // minimum.
        int useTicks = this.getUseDuration(stack, user) - remainingUseTicks;
        if (useTicks < 3) return false; // 蓄力不足，不發射
        // Checked again at release, so a stack that reached its last durability point while
        // charging is not thrown.
        if (stack.nextDamageWillBreak()) return false;

        // The stat is counted before branching, so riptide and both kinds of throw are all
        // counted.
        player.awardStat(Stats.ITEM_USED.get(this));

        // 副手 → 激流突進
        if (player.getUsedItemHand() == InteractionHand.OFF_HAND) {
            float strength = OFF_HAND_RIPTIDE_STRENGTH;
            float yaw = player.getYRot();
            float pitch = player.getXRot();
            // The look vector comes from yaw and pitch in degrees. With yaw 0 and pitch 0, it is
            // (0, 0, 1), facing +Z.
            float dx = -Mth.sin(yaw * (float) (Math.PI / 180.0)) * Mth.cos(pitch * (float) (Math.PI / 180.0));
            float dy = -Mth.sin(pitch * (float) (Math.PI / 180.0));
            float dz = Mth.cos(yaw * (float) (Math.PI / 180.0)) * Mth.cos(pitch * (float) (Math.PI / 180.0));
            // The length is 1 up to rounding. Dividing by it and multiplying by strength turns (0,
            // 0, 1) into a push of (0, 0, 2).
            float length = Mth.sqrt(dx * dx + dy * dy + dz * dz);
            dx *= strength / length;
            dy *= strength / length;
            dz *= strength / length;
            Vec3 velocity = player.getDeltaMovement();
            player.setDeltaMovement(velocity.x + dx, velocity.y + dy, velocity.z + dz);
            // The spin lasts 20 ticks, matching the count recorded in RIPTIDE_ACTIVE below.
            player.startAutoSpinAttack(20, 0.0F, stack);
            // A grounded player is first moved up about 1.2 blocks, so the launch begins off the
            // ground.
            if (player.onGround()) {
                float lift = 1.1999999F;
                player.move(MoverType.SELF, new Vec3(0.0, lift, 0.0));
            }
            world.playSound(null, player, SoundEvents.TRIDENT_RIPTIDE_3.value(), SoundSource.PLAYERS, 1.0F, 1.0F);
            // 記錄激流持續 20 刻
            RIPTIDE_ACTIVE.put(player.getUUID(), 20);
            return true;
        }

        // 主手 → 投擲
        if (world instanceof ServerLevel serverWorld) {
            if (player.isShiftKeyDown()) {
                // Shift：投出槍本體（消耗物品）
                stack.hurtWithoutBreaking(1, player);
                // Takes one item off the held stack to become the thrown spear; if nothing comes
                // back, nothing is thrown.
                ItemStack consumed = stack.consumeAndReturn(1, player);
                if (consumed.isEmpty()) return false;
                GungnirEntity gungnir = new GungnirEntity(serverWorld, player, consumed);
                // Both projectiles start 0.1 below eye height at the player's horizontal position.
                gungnir.setPosRaw(player.getX(), player.getEyeY() - 0.1, player.getZ());
                // Speed 5.0 with no spread. The shadow below flies at 8.5.
                gungnir.shootFromRotation(player, player.getXRot(), player.getYRot(), 0.0F, 5.0F, 0.0F);
                if (player.hasInfiniteMaterials()) {
                    // A spear thrown by a player with infinite materials can only be picked up in
                    // creative mode.
                    gungnir.pickup = AbstractArrow.Pickup.CREATIVE_ONLY;
                }
                serverWorld.addFreshEntity(gungnir);
                world.playSound(null, gungnir, SoundEvents.TRIDENT_THROW.value(), SoundSource.PLAYERS, 1.0F, 1.0F);
            } else {
                // The shadow gets a copy, so the held spear keeps its count and durability on this
                // throw.
                ItemStack shadowStack = stack.copy();
                GungnirShadowEntity shadow = new GungnirShadowEntity(serverWorld, player, shadowStack);
                shadow.setPosRaw(player.getX(), player.getEyeY() - 0.1, player.getZ());
                shadow.shootFromRotation(player, player.getXRot(), player.getYRot(), 0.0F, 8.5F, 0.0F);
                if (player.hasInfiniteMaterials()) {
                    shadow.pickup = AbstractArrow.Pickup.CREATIVE_ONLY;
                }
                serverWorld.addFreshEntity(shadow);
                world.playSound(null, shadow, SoundEvents.TRIDENT_THROW.value(), SoundSource.PLAYERS, 1.0F, 1.0F);
            }
            return true;
        }
        // On the client, a main-hand release reports false; the throw itself happens only on the
        // server.
        return false;
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        return true;
    }

    @Override
    public Projectile asProjectile(Level world,
                                   Position pos,
                                   ItemStack stack,
                                   Direction direction) {
        // A dispensed spear always carries a one-item copy of the dispensed stack.
        return new GungnirEntity(world, pos.x(), pos.y(), pos.z(), stack.copyWithCount(1));
    }

    @Override
    public void hurtEnemy(ItemStack stack, LivingEntity target,
                          LivingEntity attacker) {
        // 附加雷擊傷害
        if (target.level() instanceof ServerLevel serverWorld) {
            DamageSource source =
                    SyrevelRelics.originThunder(serverWorld, attacker, attacker);
            // The attacker is both the direct and the causing entity. The extra hit deals 11 plus
            // 3% of the target's maximum health: 11.6 against 20 health, or 20 against 300.
            target.hurtServer(serverWorld, source, 11.0F + 0.03F * target.getMaxHealth());
        }
    }
}
