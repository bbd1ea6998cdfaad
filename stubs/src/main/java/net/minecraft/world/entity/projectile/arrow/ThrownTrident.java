// Stand-in for Minecraft's ThrownTrident: not the game, only what syrevel-relics calls.
package net.minecraft.world.entity.projectile.arrow;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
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
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A thrown trident: hits one entity for 8, then drops; with loyalty (synched ID_LOYALTY) it flies back to its
 * owner through blocks once it has dealt damage or lain in the ground for a few ticks. Concrete tridents
 * supply their pickup item (the mod's spears do).
 */
public abstract class ThrownTrident extends AbstractArrow {
    private static final ResourceKey<DamageType> TRIDENT_DAMAGE = ResourceKey.create(Registries.DAMAGE_TYPE, Identifier.withDefaultNamespace("trident"));
    private static final EntityDataAccessor<Byte> ID_LOYALTY = SynchedEntityData.defineId(ThrownTrident.class, EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Boolean> ID_FOIL = SynchedEntityData.defineId(ThrownTrident.class, EntityDataSerializers.BOOLEAN);
    private boolean dealtDamage;
    public int clientSideReturnTridentTickCount;

    public ThrownTrident(EntityType<? extends ThrownTrident> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(ID_LOYALTY, (byte) 0);
        builder.define(ID_FOIL, false);
    }

    @Override
    public void tick() {
        if (inGroundTime > 4) dealtDamage = true;
        Entity owner = getOwner();
        // In the game, loyalty is set from the trident item's enchantments when the trident is
        // thrown and when it is loaded. This stub's only constructor and its load code set
        // nothing, so loyalty reads its defined 0 and the return branch is not entered.
        int loyalty = getEntityData().get(ID_LOYALTY);
        if (loyalty > 0 && (dealtDamage || isNoPhysics()) && owner != null) {
            if (!isAcceptibleReturnOwner()) {
                if (level() instanceof ServerLevel level && pickup == Pickup.ALLOWED) spawnAtLocation(level, getPickupItem());
                discard();
            } else {
                setNoPhysics(true);
                inGround = false;
                Vec3 toOwner = owner.getEyePosition().subtract(position());
                setPos(getX(), getY() + toOwner.y * 0.015 * loyalty, getZ());
                setDeltaMovement(getDeltaMovement().scale(0.95).add(toOwner.normalize().scale(0.05 * loyalty)));
                clientSideReturnTridentTickCount++;
            }
        }
        super.tick();
    }

    private boolean isAcceptibleReturnOwner() {
        Entity owner = getOwner();
        return owner != null && owner.isAlive() && !(owner instanceof Player player && player.isSpectator());
    }

    public boolean isFoil() {
        return getEntityData().get(ID_FOIL);
    }

    @Override
    public ItemStack getWeaponItem() {
        return getPickupItemStackOrigin();
    }

    @Override
    protected void onHitEntity(EntityHitResult hit) {
        Entity target = hit.getEntity();
        Entity owner = getOwner();
        DamageSource source = damageSources().source(TRIDENT_DAMAGE, this, owner == null ? this : owner);
        dealtDamage = true;
        // The game adds the weapon's enchantment damage bonuses to the 8 and plays the trident hit
        // sound; this stub deals a flat 8 without sound.
        if (level() instanceof ServerLevel level && target.hurtServer(level, source, 8.0F) && target instanceof LivingEntity living) {
            doKnockback(living, source);
            doPostHurtEffects(living);
        }
        setDeltaMovement(getDeltaMovement().multiply(-0.01, -0.1, -0.01));
    }

    @Override
    protected boolean tryPickup(Player player) {
        return super.tryPickup(player) || (isNoPhysics() && ownedBy(player) && player.getInventory().add(getPickupItem()));
    }

    @Override
    public void playerTouch(Player player) {
        if (ownedBy(player) || getOwner() == null) super.playerTouch(player);
    }

    @Override
    public void tickDespawn() {
        if (pickup != Pickup.ALLOWED || getEntityData().get(ID_LOYALTY) <= 0) super.tickDespawn();
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putBoolean("DealtDamage", dealtDamage);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        dealtDamage = input.getBooleanOr("DealtDamage", false);
    }
}
