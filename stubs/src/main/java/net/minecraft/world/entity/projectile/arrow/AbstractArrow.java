// Stand-in for Minecraft's AbstractArrow: not the game, only what syrevel-relics calls.
package net.minecraft.world.entity.projectile.arrow;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Flies by its motion with gravity and drag, hurts the first entity it reaches, sticks in the first
 * block it reaches, can be picked up from the ground and despawns after a minute there.
 */
public abstract class AbstractArrow extends Projectile {
    private static final ResourceKey<DamageType> ARROW_DAMAGE = ResourceKey.create(Registries.DAMAGE_TYPE, Identifier.withDefaultNamespace("arrow"));
    public Pickup pickup = Pickup.DISALLOWED;
    public int shakeTime;
    protected boolean inGround;
    protected int inGroundTime;
    private int life;
    private double baseDamage = 2.0;
    private ItemStack pickupItemStack;
    private ItemStack firedFromWeapon;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
        this.pickupItemStack = getDefaultPickupItem();
    }

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, double x, double y, double z, Level level,
                            ItemStack pickupItemStack, ItemStack firedFromWeapon) {
        this(type, level);
        this.pickupItemStack = pickupItemStack.copy();
        this.firedFromWeapon = firedFromWeapon == null ? null : firedFromWeapon.copy();
        setPos(x, y, z);
    }

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, LivingEntity owner, Level level,
                            ItemStack pickupItemStack, ItemStack firedFromWeapon) {
        this(type, owner.getX(), owner.getEyeY() - 0.1, owner.getZ(), level, pickupItemStack, firedFromWeapon);
        setOwner(owner);
    }

    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    protected abstract ItemStack getDefaultPickupItem();

    public void setPickupItemStack(ItemStack stack) {
        this.pickupItemStack = stack.isEmpty() ? getDefaultPickupItem() : stack;
    }

    protected ItemStack getPickupItem() {
        return pickupItemStack.copy();
    }

    public ItemStack getPickupItemStackOrigin() {
        return pickupItemStack;
    }

    public ItemStack getWeaponItem() {
        return firedFromWeapon;
    }

    public void setBaseDamage(double baseDamage) { this.baseDamage = baseDamage; }

    public void setNoPhysics(boolean noPhysics) { this.noPhysics = noPhysics; }

    public boolean isNoPhysics() { return noPhysics; }

    @Override
    public void tick() {
        super.tick();
        if (shakeTime > 0) shakeTime--;
        if (!level().isClientSide() && (inGround || noPhysics)) touchPlayers();
        if (isRemoved()) return;
        // The game makes a stuck arrow start falling once the block space holding it no longer
        // does; this stub keeps it in the ground until it despawns or is picked up.
        if (inGround && !noPhysics) {
            inGroundTime++;
            if (!level().isClientSide()) tickDespawn();
            return;
        }
        inGroundTime = 0;
        if (noPhysics) setPos(position().add(getDeltaMovement()));
        else moveAndHit();
        if (isRemoved() || inGround) return;
        updateRotation();
        // The game uses the arrow's water inertia in place of 0.99 while it is in water; here drag
        // is 0.99 everywhere.
        setDeltaMovement(getDeltaMovement().scale(0.99).add(0.0, noPhysics ? 0.0 : -getGravity(), 0.0));
    }

    @Override
    protected double getDefaultGravity() {
        return 0.05;
    }

    public void tickDespawn() {
        if (++life >= 1200) discard();
    }

    @Override
    protected void onHitEntity(EntityHitResult hit) {
        Entity target = hit.getEntity();
        // The game adds a random bonus to this when the arrow is critical; this stub has no
        // critical state.
        int damage = (int) Math.ceil(Math.clamp(getDeltaMovement().length() * baseDamage, 0.0, Integer.MAX_VALUE));
        Entity shooter = getOwner();
        DamageSource source = damageSources().source(ARROW_DAMAGE, this, shooter != null ? shooter : this);
        if (!(level() instanceof ServerLevel level)) return;
        if (target.hurtServer(level, source, damage)) {
            if (target instanceof LivingEntity living) {
                doKnockback(living, source);
                doPostHurtEffects(living);
            }
            discard();
        } else {
            setDeltaMovement(getDeltaMovement().scale(-0.1));
        }
    }

    @Override
    protected void onHitBlock(BlockHitResult hit) {
        Vec3 motion = getDeltaMovement();
        Vec3 back = motion.normalize().scale(0.05);
        // The game also plays the arrow's ground-hit sound here; this stub is silent.
        setPos(hit.getLocation().subtract(back));
        setDeltaMovement(Vec3.ZERO);
        inGround = true;
        shakeTime = 7;
    }

    /** Knockback enchantments on the weapon are not modelled: no extra push. */
    protected void doKnockback(LivingEntity target, DamageSource source) {
    }

    protected void doPostHurtEffects(LivingEntity target) {
    }

    /** Players whose reach box (grown by 1, 0.5, 1) overlaps the arrow touch it, as the game's player tick does. */
    private void touchPlayers() {
        for (Player player : level().getEntitiesOfClass(Player.class, getBoundingBox().inflate(1.0, 0.5, 1.0), p -> !p.isSpectator())) {
            if (isRemoved()) return;
            playerTouch(player);
        }
    }

    public void playerTouch(Player player) {
        if (level().isClientSide() || (!inGround && !noPhysics) || shakeTime > 0) return;
        // On pickup the game also calls player.take, so clients show the item flying to the
        // player; this stub only discards.
        if (tryPickup(player)) discard();
    }

    protected boolean tryPickup(Player player) {
        return switch (pickup) {
            case DISALLOWED -> false;
            case ALLOWED -> player.getInventory().add(getPickupItem());
            case CREATIVE_ONLY -> player.hasInfiniteMaterials();
        };
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putInt("life", life);
        output.putBoolean("inGround", inGround);
        output.putInt("pickup", pickup.ordinal());
        output.putDouble("damage", baseDamage);
        output.store("item", ItemStack.CODEC, pickupItemStack);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        life = input.getIntOr("life", 0);
        inGround = input.getBooleanOr("inGround", false);
        pickup = Pickup.values()[Math.clamp(input.getIntOr("pickup", 0), 0, Pickup.values().length - 1)];
        baseDamage = input.getDoubleOr("damage", 2.0);
        setPickupItemStack(input.read("item", ItemStack.CODEC).orElse(getDefaultPickupItem()));
    }

    public enum Pickup { DISALLOWED, ALLOWED, CREATIVE_ONLY }
}
